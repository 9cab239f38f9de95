/*
 * Converts time strings between the server's clock, fixed to Asia/Shanghai, and the device's time
 * zone, and reports the device's offset. One shared dateFormat in the Shanghai zone does all
 * server-side parsing and formatting. The conversion methods borrow it by swapping in the caller's
 * pattern, then restore "yyyy-MM-dd HH:mm:ss" in a finally block so formatDefault and parseDefault
 * keep their layout. Both conversions return their input unchanged when the device offset is
 * already +8 hours. On a parse error they report it and also return the input.
 */
package com.torbevio.wefam.ui.util;

import android.text.TextUtils;

import com.torbevio.wefam.ui.BaseApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static final TimeZone shanghaiZone = TimeZone.getTimeZone("Asia/Shanghai");

    static {
        dateFormat.setTimeZone(shanghaiZone);
    }

    /**
     * 获取与中国时区的小时偏差, 中国是0
     *
     * @return 时区
     */
    public static int getTimezoneOffsetHours() {
        // Gives whole hours relative to UTC+8, truncated. UTC+9 (32400000 ms) gives 1, UTC gives
        // -8, and UTC+5:30 (19800000 ms) gives 5 - 8 = -3.
        return getTimezoneOffsetMillis() / (60 * 60 * 1000) - 8;
    }

    /**
     * 返回时区ID
     *
     * @return 时区ID
     */
    public static String getTimezoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 将服务器时间转换成当前时区的时间
     *
     * @param sessionTime 服务器时间
     * @param sdf         格式
     * @return 当前时区时间
     */
    public static String convertToCurrentFormat(SimpleDateFormat sdf, String sessionTime) {
        if (isChinaTimeZone()) {
            return sessionTime;
        }
        try {
            // The pattern is applied before parsing so the server string is read with the caller's
            // layout but in Shanghai time. sdf then formats that instant in its own time zone.
            dateFormat.applyPattern(sdf.toPattern());

            Date date = dateFormat.parse(sessionTime);

            AppLog.logInfo(date.toString());

            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            BaseApp.instance.reportError("getCurFormatTime 转换格式失败: serverTimeStr = " + sessionTime);
            return sessionTime;
        } finally {
            dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        }
    }

    /**
     * 获取时区偏差, 中国是28800000
     *
     * @return 时区
     */
    public static int getTimezoneOffsetMillis() {
        // Uses the offset at the current instant, so daylight saving time changes the result.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * 将当前时区的时间转换成服务器时间
     *
     * @param sdf      格式
     * @param curTimer 当前时区时间
     * @return 服务器时间
     */
    public static String convertToServerFormat(SimpleDateFormat sdf, String curTimer) {
        if (isChinaTimeZone()) {
            return curTimer;
        }
        try {
            // Reverse of convertToCurrentFormat: parses in sdf's zone, then formats the same
            // instant in Shanghai time with sdf's pattern.
            Date date = sdf.parse(curTimer);
            dateFormat.applyPattern(sdf.toPattern());
            return dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            BaseApp.instance.reportError("getServerFormatTime 转换格式失败: timeStr = " + curTimer);
            return curTimer;
        } finally {
            dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        }
    }

    /**
     * 将 Date 按中国时区格式化
     *
     * @param date Date
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String formatDefault(Date date) {
        return dateFormat.format(date);
    }

    /**
     * 将中国时区的时间字符串转换成时间毫秒值
     *
     * @param text yyyy-MM-dd HH:mm:ss
     * @return 时间毫秒值
     * @throws ParseException 转换异常
     */
    public static long parseDefault(String text) throws ParseException {
        Date parse = dateFormat.parse(text);
        return parse.getTime();
    }

    /**
     * 按指定的格式将 yyyy-MM-dd HH:mm:ss 的字符串转换成目标本地格式
     *
     * @param sdf        输出格式
     * @param dbTimerStr yyyy-MM-dd HH:mm:ss
     * @return 指定格式的时间字符串
     */
    public static String formatLocalTime(SimpleDateFormat sdf, String dbTimerStr) {
        // Only 19-character strings, the length of yyyy-MM-dd HH:mm:ss, are parsed. Null, empty or
        // other lengths are returned as given.
        if (!TextUtils.isEmpty(dbTimerStr) && dbTimerStr.length() == 19) {
            try {
                Date date = PathConstants.dateTimeFormat.parse(dbTimerStr);
                return sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                BaseApp.instance.reportError("getTheFormatTime4Loc 转换格式失败: timeStr = " + dbTimerStr);
            }
        }
        return dbTimerStr;
    }

    public static boolean isChinaTimeZone() {
        // 28800000 ms is 8 hours, so any zone currently at UTC+8 counts, not only Shanghai.
        return getTimezoneOffsetMillis() == 28800000;
    }
}
