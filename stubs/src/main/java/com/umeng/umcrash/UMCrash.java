package com.umeng.umcrash;

import android.util.Log;

/**
 * Stand-in for Umeng's UMCrash (crash and error reporting). A custom error log is written to
 * logcat under its type instead of being uploaded.
 */
public class UMCrash {

    public static void generateCustomLog(String msg, String type) {
        Log.e("UMCrash", type + ": " + msg);
    }
}
