package com.torbevio.wefam.ui.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Checks runtime permissions and requests only the ones not yet granted.
 */
public class PermissionUtils {

    /**
     * request the permissions that are not granted yet
     * @param code request code which will pass to onRequestPermissionsResult
     * @param permissions permissions to check
     * @return true if some permissions were missing and have been requested
     */
    public static boolean requestMissingPermissions(Activity act, int code, String ... permissions) {
        if (permissions == null) {
            return false;
        }
        int len = permissions.length;
        ArrayList<String> list = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            boolean granted = ContextCompat.checkSelfPermission(act, permissions[i])
                    == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                list.add(permissions[i]);
            }
        }

        // A false return means every permission is already granted, so the caller can go ahead
        // without waiting for a result.
        if (list.isEmpty()) {
            return false;
        }
        // A true return means the answer arrives later in onRequestPermissionsResult with this
        // code.
        requestPermissions(act, code, list);
        return true;
    }

    private static void requestPermissions(Activity act, int code, ArrayList<String> list) {
        String[] permissions = new String[list.size()];
        list.toArray(permissions);
        AppLog.logDebug("没有权限：" + Arrays.toString(permissions));
        ActivityCompat.requestPermissions(act, permissions, code);
    }
}
