/*
 * Writes error logs under the tag OkHttp and info logs under a given tag, but only while enable is
 * true.
 */
package app.net.helper;

import android.util.Log;

public class DebugLog {

    private static boolean enable;

    public static void logError(String msg) {
        if (enable) {
            Log.e("OkHttp", msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enable) {
            Log.i(tag, msg);
        }
    }
}
