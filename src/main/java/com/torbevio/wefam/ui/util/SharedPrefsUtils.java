/*
 * Opens per-user device preferences and deletes a preferences file by name, choosing the API by
 * SDK level.
 */
package com.torbevio.wefam.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.bean.User;

import java.io.File;

public final class SharedPrefsUtils {

    /**
     * 获取程序配置参数
     */
    public static SharedPreferences getDevicePrefs() {
        // The name is "device" followed by the current user's mobile, so each user gets separate
        // preferences.
        return BaseApp.instance.getSharedPreferences("device" + User.getUser().mobile, Context.MODE_PRIVATE);
    }

    public static void deleteSharedPrefs(String prefsName){
        if(Build.VERSION.SDK_INT >= 24){//版本区分
            BaseApp.instance.deleteSharedPreferences(prefsName);
        }else {
            // Below API 24 deleteSharedPreferences does not exist, so the XML file is removed from
            // the app's shared_prefs directory directly.
            final String prefsPath = "/data/data/" + BaseApp.instance.getPackageName() + "/shared_prefs";
            File file = new File(prefsPath, prefsName + ".xml");
            if(file.exists()){
                file.delete();
            }
        }
    }
}
