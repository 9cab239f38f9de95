/*
 * Provides static logging helpers that write to android.util.Log only while DEBUG_ENABLED is true.
 * Each message is prefixed with the class and method that called the helper, and the caller either
 * uses TAG or passes a tag.
 */
package com.torbevio.wefam.ui.util;

import android.util.Log;

/**
 * 
 * 日志管理工具
 * 
 */
public class AppLog {
    /**
     * Default tag for the helpers that take no tag; it takes its value from
     * FamilyFolder.familyDir.
     */
    public static final String TAG = FamilyFolder.familyDir;
    /**
     * Gate checked by every public method; while it is false, no helper builds a message or writes
     * anything.
     */
    private static boolean DEBUG_ENABLED = false;

    /**
     * Frame 0 is buildMessage and frame 1 is the logging helper, so frame 2 is that helper's
     * caller. This only holds when a helper calls it directly; any other call path would name the
     * wrong method.
     */
    protected static String buildMessage(final String message) {
        StackTraceElement caller = new Throwable().fillInStackTrace()
            .getStackTrace()[2];
        return new StringBuilder().append(caller.getClassName()).append(".")
            .append(caller.getMethodName()).append("(): ")
            .append(message).toString();
    }

    public static void logDebug(final String message) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, buildMessage(message));
        }
    }

    public static void logDebugWithTag(final String tag, final String message) {
        if (DEBUG_ENABLED) {
            Log.d(tag, buildMessage(message));
        }
    }

    public static void logError(final String message) {
        if (DEBUG_ENABLED) {
            Log.e(TAG, buildMessage(message));
        }
    }

    public static void logErrorWithTag(final String tag, final String message) {
        if (DEBUG_ENABLED) {
            Log.e(tag, buildMessage(message));
        }
    }

    public static void logInfo(final String message) {
        if (DEBUG_ENABLED) {
            Log.i(TAG, buildMessage(message));
        }
    }

    public static void logInfoWithTag(final String tag, final String message) {
        if (DEBUG_ENABLED) {
            Log.i(tag, buildMessage(message));
        }
    }

    public static void logWarnWithTag(String tag, final String message) {
        if (DEBUG_ENABLED) {
            Log.w(tag, buildMessage(message));
        }
    }
}
