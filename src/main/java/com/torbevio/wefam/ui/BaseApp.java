/*
 * Application class that prepares process-wide state in onCreate. Every process records the
 * language, version and screen metrics, but only the process named after the package goes on to
 * configure analytics and register the activity lifecycle listener. That listener keeps the
 * counters that isAppInForeground reads. It also schedules JobWakeUpService polling when the top
 * activity stops and cancels it on the next start. logout clears notifications, the push service,
 * stored user data, polling and the ":impush" process, then routes to LoginActivity, and the
 * static helpers find or kill processes through ActivityManager.
 */
package com.torbevio.wefam.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.torbevio.wefam.mina.service.IMPushService;
import com.torbevio.wefam.mina.service.JobWakeUpService;
import com.torbevio.wefam.ui.activity.LoginActivity;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.interfaces.ActivityLifecycleListener;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CrashHandler;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.umeng.umcrash.UMCrash;

import app.notify.NotificationHelper;

import java.util.List;
import java.util.Locale;

public class BaseApp extends Application {
    /**
     * Assigned first thing in onCreate, so it stays null until the application object exists; the
     * lifecycle listener passes it to JobWakeUpService.
     */
    public static BaseApp instance;
    /**
     * Both are filled by initLanguage from the default locale. Only the language part is compared,
     * so zh-CN and zh-TW both make isChinese true.
     */
    public static String language;
    public static boolean isChinese;

    /**
     * Goes up on every activity start and down on every pause, and is clamped so it never drops
     * below zero; unregisterActivityCallbacks resets it.
     */
    private int startedActivityCount = 0;

    /**
     * Set when a stop of the top activity schedules polling, and cleared by the next activity
     * start, so only the first start after a schedule cancels polling.
     */
    private boolean wakeUpPending;
    private ActivityLifecycleListener activityCallbacks;

    /**
     * Set true on any activity create or start and false on any pause; the latest event wins,
     * whichever activity sent it.
     */
    private boolean isResumed;

    /**
     * Matches this process's pid against the running-process list. It returns null when
     * ActivityManager or the list is unavailable, or when no named entry has this pid, and
     * onCreate then treats the process as a secondary one.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if (appProcessList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.pid == android.os.Process.myPid()) {
                String awesomeapp = appProcess.processName;
                if (awesomeapp != null) {
                    return awesomeapp;
                }
            }
        }
        return null;
    }

    public static void initLanguage(){
        language = Locale.getDefault().getLanguage();
        isChinese = language.equals(Locale.CHINESE.getLanguage());

    }

    /**
     * Kills every running process whose name is the package name plus ":impush", so package "a.b"
     * gives "a.b:impush". Process.killProcess only reaches processes the app may signal, such as
     * its own.
     */
    public static void killImPushProcess(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if (appProcessList == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            String appProcessName = appProcess.processName ;
            if(TextUtils.equals(appProcessName, context.getPackageName() + ":impush")){
                AppLog.logInfo("杀掉进程：" + appProcessName);
                android.os.Process.killProcess(appProcess.pid);
            }

        }

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is set; secondary dex files must be installed
        // before any class from them is loaded.
        MultiDex.install(this);
    }


    /**
     * 退出登陆，清除自动登陆信息
     */
    public void logout() {
        // All cleanup runs before any navigation, so it happens even when the login screen is
        // already on top.
        AppLog.logInfo("==================== 退出登录 ====================");
        NotificationHelper.getInstance().cancelAll();
        stopService(new Intent(this, IMPushService.class));
        User.getUser().cleanUser();
        JobWakeUpService.cancelPolling(this);
        killImPushProcess(this);
        Activity topActivity = ActivityStack.getTopActivity();
        if (topActivity != null) {
            // With the login screen already on top the method ends here, so finishAllExcept and
            // the group session reset do not run.
            if (topActivity instanceof LoginActivity){
                return;
            }
            topActivity.startActivity(new Intent(this, LoginActivity.class));
        } else {
            // With no activity to start from, the application context launches the login screen,
            // and Android requires such a launch to carry FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Finishes the activities tracked by ActivityStack, except those of class LoginActivity.
        ActivityStack.finishAllExcept(LoginActivity.class);

        GroupSession.getInstance().reset(true);

    }

    /**
     * True when the last lifecycle event was a create or a start, or when more than one start has
     * no matching pause. For example, two starts and then one pause give a count of 1 with
     * isResumed false, so the result is false.
     */
    public boolean isAppInForeground() {
        boolean result = isResumed || startedActivityCount > 1;
        AppLog.logInfo("app 运行在栈顶 ： " + result);
        return result;
    }

    /**
     * Registers the listener only once; while activityCallbacks is set, later calls return early,
     * so events are never counted twice.
     */
    public void registerActivityCallbacks() {
        if (activityCallbacks != null) {
            return;
        }

        activityCallbacks = new ActivityLifecycleListener() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (wakeUpPending) {
                    wakeUpPending = false;
                    JobWakeUpService.cancelPolling(instance);
                }
                isResumed = true;
                startedActivityCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isResumed = false;
                --startedActivityCount;
                if (startedActivityCount < 0) {
                    startedActivityCount = 0;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppLog.logInfo("onActivityStopped: activity = " + activity.getClass().getSimpleName());
                // Only the activity at the top of ActivityStack triggers polling, so stopping a
                // screen that lies under another does not schedule anything.
                if (ActivityStack.getTopActivity() == activity) {
                    wakeUpPending = true;
                    JobWakeUpService.schedulePolling(instance);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                isResumed = true;
            }
        };
        registerActivityLifecycleCallbacks(activityCallbacks);
    }
    
    /**
     * Writes the message to the local log and sends the same text to the UMCrash SDK as a custom
     * log of type "custom_error".
     */
    public void reportError(String message) {
        AppLog.logError(message);
        UMCrash.generateCustomLog(message, "custom_error");
    }


    /**
     * The counter is zeroed before the listener is detached, so a later registerActivityCallbacks
     * counts from zero; with no listener registered, the call only resets the counter.
     */
    public void unregisterActivityCallbacks() {
        startedActivityCount = 0;
        if (activityCallbacks != null) {
            unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
        activityCallbacks = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else because the lifecycle listener and other code reach the
        // application through this static.
        instance = this;
        AppLog.logInfo("BaseApp：onCreate()");
        initLanguage();
        SystemUtils.loadVersionInfo(this);
        DisplayUtils.initScreenInfo(this);

        // Secondary processes such as the one ending in ":impush" also run onCreate and stop here
        // after the shared setup above, so analytics and lifecycle tracking exist only in the main
        // process. A null name also fails this comparison and returns.
        String currentProcessName = getCurrentProcessName(this);
        AppLog.logInfo("当前进程名：" + currentProcessName);
        if (!TextUtils.equals(getPackageName(), currentProcessName)) {
            CrashHandler.writeLog(BaseApp.class.getSimpleName(), "重启进程 ： " + currentProcessName, null);
            return;
        }

        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        // Manual page mode matches the MobclickAgent onResume and onPause calls made by the base
        // activities.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        MobclickAgent.setCatchUncaughtExceptions(true);

        AppLog.logInfo("deviceId = " + DeviceConfig.getDeviceIdForGeneral(this) + "\n mac = " + DeviceConfig.getMac(this));

        registerActivityCallbacks();
    }



}
