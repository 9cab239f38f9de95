/*
 * A mutable year, month and day value, plus a weekday set elsewhere. Constructors wrap a month
 * that is one step out of range into the neighbouring year, and toString gives a zero-padded form.
 */
package com.torbevio.wefam.ui.view.calendar;

import java.io.Serializable;
import java.util.Locale;

/**
 * 表示一个日期的实体类
 */
public class CalendarDate implements Serializable {

    public int year;

    public int month;

    public int day;

    public int weekday; // 0-6

    public CalendarDate(int year, int month, int day) {
        // Only one step of wrap happens: 13 becomes January of the next year and 0 becomes
        // December of the one before. The day is never checked against the month.
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public CalendarDate() {
        year = CalendarUtils.currentYear();
        month = CalendarUtils.currentMonth();
        day = CalendarUtils.currentDay();
    }

    /**
     * 返回同年同月、指定日的日期
     */
    public static CalendarDate withDay(CalendarDate date, int n) {
        return new CalendarDate(date.year, date.month, n);
    }

    @Override
    public String toString() {
        // Month and day are zero-padded to two digits, for example month 3 and day 7 give
        // "…-03-07".
        return String.format(Locale.getDefault(),"%d-%02d-%02d", year, month, day);
    }
}
