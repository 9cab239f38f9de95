/*
 * Date helpers for the calendar, built on java.util.Calendar for the current year, month and day.
 * They compute days in a month with Gregorian leap rules and find which weekday a month starts on,
 * counting Monday as 0.
 */
package com.torbevio.wefam.ui.view.calendar;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class CalendarUtils {

    /**
     * 获取当前的年份
     */
    static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 获取当前月份（1-12）
     */
    static int currentMonth() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 获取一个月多少天
     */
    static int daysInMonth(int year, int month) {
        // Wraps a month that is one step out of range, in the same way as CalendarDate, so callers
        // can pass month ± 1.
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        int[] arr = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int days = 0;
        // 判断是否闰年,用一个数组存每月天数
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            arr[1] = 29; // 闰年2月29天
        }
        try {
            days = arr[month - 1];
        } catch (Exception e) {
            e.getStackTrace();
        }
        return days;
    }

    /**
     * 返回这月的1号的日期
     *
     * @param year  年份
     * @param month 月份
     * @return 返回date
     */
    @SuppressLint("SimpleDateFormat")
    public static Date firstDayOfMonth(int year, int month) {
        // The month is zero-padded to match the "yyyy-MM-dd" pattern.
        String temp = year + "-" + (month > 9 ? month : "0" + month) + "-01";
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.parse(temp);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return date;
    }

    /**
     * 获取每月的第一天是星期几
     *
     * @return （0~6）
     */
    public static int firstWeekday(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(firstDayOfMonth(year, month));
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting 2 maps Monday to 0 and
        // Saturday to 5, and Sunday's -1 becomes 6 below.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 2;// Calendar以周日为一周第一天，这里改为从周一开始计算，0-6
        if (w < 0) {
            w = 6;
        }
        return w; // 0-6
    }

    /**
     * 今天是几日
     */
    static int currentDay() {
        return Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * 判断是否是当前月
     */
    public static boolean isCurrentMonth(CalendarDate date) {
        return date.year == currentYear() && date.month == currentMonth();
    }
}
