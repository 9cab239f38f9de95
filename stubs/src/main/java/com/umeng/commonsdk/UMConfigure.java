package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's UMConfigure (analytics SDK set-up). Nothing is sent anywhere: init only
 * remembers the application and device type, and the log switch decides whether the analytics
 * calls are written to logcat.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private static volatile boolean logEnabled;
    private static volatile Context appContext;
    private static volatile int deviceType;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, int type, String pushSecret) {
        appContext = context.getApplicationContext();
        deviceType = type;
        log("init " + appContext.getPackageName() + ", device type " + deviceType);
    }

    /**
     * Writes an analytics message to logcat when logging is enabled.
     */
    public static void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }
}
