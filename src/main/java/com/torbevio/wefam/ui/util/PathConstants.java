/*
 * Holds the app's storage layout, location constants, alert-sound resources and shared date
 * formats. StoragePaths derives every directory from externalRoot, which is chosen once from the
 * storage state and SDK level; appRoot adds the family folder before Android 10. The interface
 * fields are computed when the interface is first initialized, so defaultPadding takes whatever
 * density DisplayUtils holds at that moment.
 */
package com.torbevio.wefam.ui.util;

import android.os.Build;
import android.os.Environment;

import com.torbevio.wefam.ui.BaseApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 文件路径
 */
public interface PathConstants {

    /**
     * 存储目录
     *
     */
    class StoragePaths {
        //应用根目录
        public static String externalRoot = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)//外部存储卡
                ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? BaseApp.instance.getExternalFilesDir("")//Android10选取App自己根目录
                : Environment.getExternalStorageDirectory()//旧版本选取外部存储卡根目录
                : BaseApp.instance.getCacheDir()).getAbsolutePath();//无外部存储卡，使用内部存储APP缓存目录

        /**
         * Before Android 10 this is externalRoot/samplesoft/4_Family/; from Android 10 it is just
         * externalRoot/, which is then already the app's own files directory.
         */
        public static final String appRoot = externalRoot + File.separator +//斜杠分割
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? "" : FamilyFolder.familyDir + File.separator);//兼容父目录

        public static final String logDir = appRoot + "logs" + File.separator;//存放日志信息
        public static final String imageDir = appRoot + "images" + File.separator;//下载的图片资源
        public static final String mediaDir = appRoot + "media" + File.separator;//下载的视频资源
        public static final String apkDir = appRoot + "apks" + File.separator;//下载的apk资源
        public static final String cacheDir = appRoot + "cache" + File.separator;//缓存路径
        /**
         * Nested inside imageDir rather than directly under appRoot.
         */
        public static final String tempDir = imageDir + "temp" + File.separator;//存放图片的临时路径
        public static final String voicePath = mediaDir;//下载和录制的语音(.amr)，与提醒语音同目录
    }

    /**
     * 定位相关参数
     *
     */
    class LocationConstants {
        public static int requestCode;
        public static int flag = 1;

        public static String packageName = "com.google.android.gms.location.sample.locationaddress";
        public static String receiverAction = packageName + ".RECEIVER";
        public static String resultDataKey = packageName + ".RESULT_DATA_KEY";
        public static String locationDataExtra = packageName + ".LOCATION_DATA_EXTRA";
    }

    /**
     * The message alert sounds (res/raw) that the user picks from; pref ring_type holds the index.
     */
    static int[] createColorResIds() {
        int borderDpi = DisplayUtils.dpToPx(20);
        int radius = DisplayUtils.dpToPx(90);
        // Raw sound resources in a fixed order; each position matches the name string at the same
        // index in iconResIds, so both arrays must be edited together.
        return new int[]{
                com.torbevio.wefam.R.raw.ring_chime,
                com.torbevio.wefam.R.raw.ring_bell,
                com.torbevio.wefam.R.raw.ring_beep,
        };
    }

    /**
     * The names of the alert sounds, in the order of colorResIds.
     */
    static int[] iconResIds = new int[]{
            com.torbevio.wefam.R.string.ring_name_chime,
            com.torbevio.wefam.R.string.ring_name_bell,
            com.torbevio.wefam.R.string.ring_name_beep,
    };

    /**
     * If DisplayUtils.initScreenInfo has not run when the interface initializes, density is 0 and
     * this value is 0 px.
     */
    static int defaultPadding = DisplayUtils.dpToPx(10);

    static int[] colorResIds = createColorResIds();

    /**
     * Interface fields are implicitly public static final, so each of these formats is a single
     * shared instance.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    // dates in server responses, e.g. a version's release_date
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
}
