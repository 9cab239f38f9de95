/*
 * Static helpers for app and device tasks: exiting the process, reading manifest metadata and
 * version info, launching intents, checking services, handling the keyboard and focus, and setting
 * status-bar layout flags. versionName and versionCode are shared caches that stay unset (-1 and
 * null) until loadVersionInfo fills them. Most methods need a live Context or View and start
 * activities directly.
 */
package com.torbevio.wefam.ui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.List;

@SuppressWarnings("deprecation")
public class SystemUtils {
    public static String versionName;
    /**
     * -1 marks "not loaded yet". Any value of 0 or below makes loadVersionInfo query the package
     * manager again.
     */
    public static int versionCode = -1;
    public static final int sdkInt = Build.VERSION.SDK_INT;

    /**
     * Activities are finished first, then the process is killed. System.exit is only reached if
     * killProcess returns before the process dies.
     */
    public static void exitApp() {
        ActivityStack.finishAllExcept(null);
        int pId = Process.myPid();
        Process.killProcess(pId);
        System.exit(0);
    }

    /**
     * Returns null for a null context or key, for a package lookup failure, or when the manifest
     * has no metadata bundle or no such key.
     */
    public static String getMetaData(Context context, String key) {
        if (context != null && key != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
                Bundle metaData = appInfo != null ? appInfo.metaData : null;
                return metaData != null ? metaData.getString(key) : null;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getDeviceInfo() {
        StringBuilder info = new StringBuilder();
        try {
            // Each field of android.os.Build becomes one "NAME=value" line. The first exception,
            // including a null value reaching toString, ends the loop, so the output holds only
            // the lines built before it.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String name = field.getName();
                String value = field.get(null).toString();
                info.append(name).append("=").append(value).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info.toString();
    }

    public static void goHome(Context context) {
        // The default home activity is resolved first, then launched directly by its package and
        // class name.
        Intent mHomeIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
        ActivityInfo ai = context.getPackageManager().resolveActivity(mHomeIntent, 0).activityInfo;
        Intent startIntent = new Intent("android.intent.action.MAIN");
        startIntent.addCategory("android.intent.category.LAUNCHER");
        startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
        startIntent.addFlags(268435456);
        try {
            context.startActivity(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * There is no catch here, so a URL that no app can handle throws back to the caller.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void loadVersionInfo(Context context) {
        // The query runs only while either cached value is missing. If it fails, the fields keep
        // their previous values.
        if (versionCode <= 0 || TextUtils.isEmpty(versionName)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                versionCode = pi.versionCode;
                versionName = pi.versionName;
            } catch (Exception e) {
                AppLog.logError("获取版本信息失败" + e.getCause());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> serviceList = null;
        try {
            // Only the first 100 running services are checked. A match needs both this app's
            // package name and the exact class name. A SecurityException leads to false.
            serviceList = am.getRunningServices(100);
            for (ActivityManager.RunningServiceInfo info : serviceList) {
                if (TextUtils.equals(info.service.getPackageName(), context.getPackageName())
                        && info.service.getClassName().equals(serviceClass.getName())) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (serviceList != null) {
                serviceList.clear();
            }
        }
        return false;
    }

    public static void focusView(View view) {
        // Both focusable flags are set first, because requestFocus does nothing on a view that is
        // not focusable.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.requestFocusFromTouch();
    }

    /**
     * Opens the messaging app with the number and body filled in; nothing is sent automatically.
     * An empty number or message only logs a message.
     */
    public static void sendSms(Context context, String number, String message) {
        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(message)) {
            Uri uri = Uri.parse("smsto:" + number);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", message);
            context.startActivity(intent);
        } else {
            AppLog.logInfo("短信发送失败：电话或短信内容为空");
        }
    }

    // lays the content out behind the status bar, optionally with dark status bar icons
    public static void setFullScreen(Activity act, boolean lightStatusBar) {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        final int flags;
        final View decorView = act.getWindow().getDecorView();
        // Dark status-bar icons need API 23 (M), and the plain layout flags need API 16. On older
        // versions the method returns without changing the window.
        if (lightStatusBar) {
            if (currentApiVersion < android.os.Build.VERSION_CODES.M) {
                return;
            }
            flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            if (currentApiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                return;
            }
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // Replaces all system UI visibility flags on the decor view, not just the ones set here.
        decorView.setSystemUiVisibility(flags);
    }
}
