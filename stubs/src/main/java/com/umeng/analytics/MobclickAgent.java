package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's MobclickAgent (usage analytics). Nothing is recorded remotely: events,
 * sessions and page visits (with their durations) go to logcat through UMConfigure.log, and the
 * crash catcher logs an uncaught exception to logcat before handing it to the previous handler.
 */
public class MobclickAgent {

    public enum PageMode {
        LEGACY_MANUAL
    }

    private static volatile PageMode pageMode = PageMode.LEGACY_MANUAL;
    /** Start times (elapsed ms) of the open sessions and pages, by name. */
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void onEvent(Context context, String eventId) {
        UMConfigure.log("event " + eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        UMConfigure.log("event " + eventId + " " + map);
    }

    public static void onResume(Context context) {
        start("session " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        end("session " + context.getClass().getName());
    }

    public static void onPageStart(String viewName) {
        start("page " + viewName);
    }

    public static void onPageEnd(String viewName) {
        end("page " + viewName);
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
        UMConfigure.log("page collection mode " + pageMode);
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        if (!enabled) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Log.e("MobclickAgent", "uncaught exception in " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    private static synchronized void start(String name) {
        startTimes.put(name, SystemClock.elapsedRealtime());
        UMConfigure.log(name + " start");
    }

    private static synchronized void end(String name) {
        Long start = startTimes.remove(name);
        UMConfigure.log(name + " end" + (start == null ? "" : ", " + (SystemClock.elapsedRealtime() - start) + " ms"));
    }
}
