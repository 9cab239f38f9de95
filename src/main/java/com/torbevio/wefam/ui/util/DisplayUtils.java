/*
 * Caches the display's density, DPI and pixel size in static fields through initScreenInfo, and
 * converts dp to pixels with the cached density.
 */
package com.torbevio.wefam.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 获取屏幕信息工具类
 */
public class DisplayUtils {

    /**
     * Stays 0 until initScreenInfo runs, and until then dpToPx returns 0 for every input.
     */
    public static float density;
    public static int densityDpi;
    /**
     * 屏幕宽
     */
    public static int screenWidth;
    /**
     * 屏幕高
     */
    public static int screenHeight;

    /**
     * dp转像素
     */
    public static int dpToPx(float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
        // is 27.5 + 0.5 = 28 px.
        return (int) ((dpValue * density) + 0.5f);
    }

    /**
     * 初始化屏幕相关参数，特别是分辨率和密度
     */
    public static void initScreenInfo(Context context) {
        // Metrics are read only while a value is still 0, so later calls keep the first width and
        // height, even after rotation.
        if (screenHeight == 0 || screenWidth == 0 || density == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
            densityDpi = metrics.densityDpi;
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            AppLog.logInfo("屏幕宽：" + screenWidth + "屏幕高：" + screenHeight + "密度："
                    + density + " DPI：" + densityDpi);
        }
    }
}
