/*
 * Holds one reminder record, serializable so it can be passed whole. getWeekStr and getWeekValue
 * convert the week field between stored comma-separated day numbers and the space-separated labels
 * in CommonUtils.itemLabels. In getWeekStr, numbers 1 to 6 map to labels at index 0 to 5 and 0
 * maps to the last label; getWeekValue reads index 6 back as 0. Equality and hashing use only id.
 */
package com.torbevio.wefam.ui.bean;

import android.text.TextUtils;

import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.util.CommonUtils;

import java.io.Serializable;

/**
 * 提醒数据模型
 * <p>
 * // week的值0代表周日，1，2，...6代表周一至周六
 * // type的值分别为txt 和 voice
 */
public class RemindBean implements Serializable {
    public static final String REMIND_BEAN = "remind_bean";
    public static final String MSG_TYPE_TEXT = "txt";
    public static final String MSG_TYPE_VOICE = "voice";

    public String date;
    public String imei;
    public String name;
    public String msg;

    public int id; //提醒的ID

    public boolean isRepeat; //标识是否重复
    public String week; // 以逗号分隔的数字格式，如：2,3,5
    public String time;

    public String title;

    public String type; // 音频和文字，区别为：MSG_TYPE_VOICE|MSG_TYPE_TEXT

    public boolean isEnable;

    public int action;
    public String recordUrl; // 语音文件下载路径
    public String recordPath;
    public long length; // 语音时长

    /**
     * 每天星期值
     */
    public static String getEverydayWeekValue() {
        // Sunday's 0 comes last here, while getWeekValue's all-days result puts it first, so the
        // two strings differ though they name the same days.
        return "1,2,3,4,5,6,0";
    }

    /**
     * 根据星期数值拿到对应星期字符串
     *
     * @param week "1,2,3,4,5"
     */
    public static String getWeekStr(String week) {
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(week)) return "";

        StringBuilder result = new StringBuilder();
        // 非英文逗号
        if (!week.contains(",")) {
            // A single number such as "3" is retried as "3,"; split drops the trailing empty part,
            // leaving ["3"].
            return getWeekStr(week + ",");
        }

        String[] ponits = week.split(",");
        // Only the count of entries is compared, so any list with as many entries as itemLabels
        // reads as titleText.
        if (ponits.length == CommonUtils.itemLabels.length) {
            return CommonUtils.titleText;
        }

        for (int i = 0; i < ponits.length; i++) {
            int p = 0;
            // An entry that fails to parse is reported and leaves p at 0, so it shows as the last
            // label.
            try {
                p = Integer.parseInt(ponits[i]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                BaseApp.instance.reportError("解析提醒时间星期几错误");
            }
            String label;
            if (p != 0) {
                // Example: "2,0" gives itemLabels[1] and then the last label.
                label = CommonUtils.itemLabels[p - 1];
            } else {
                // 0代表周日，对应最后一个
                label = CommonUtils.itemLabels[CommonUtils.itemLabels.length - 1];
            }
            result.append(label).append(" ");
        }
        // Drops the space appended after the last label.
        return result.substring(0, result.length() - 1);
    }

    /**
     * 根据选择的星期字符串拿到对应星期数值
     *
     * @param weekText 以空格分隔的星期字符串
     */
    public static String getWeekValue(String weekText) {
        if (!TextUtils.isEmpty(weekText)) {

            StringBuilder weekStr = new StringBuilder();
            // Any text containing titleText returns all seven numbers at once, with 0 first.
            if (weekText.contains(CommonUtils.titleText)) {
                weekStr.append("0,1,2,3,4,5,6");
                return weekStr.toString();
            }

            String[] weekStrs = weekText.split(" ");
            int week = 0;
            for (int i = 0; i < weekStrs.length; i++) {
                int current = -1;
                // A word matching no label leaves current at -1 and is skipped.
                for (int j = 0; j < CommonUtils.itemLabels.length; j++) {
                    if (TextUtils.equals(CommonUtils.itemLabels[j], weekStrs[i])) {
                        current = j;
                        break;
                    }
                }

                if (current >= 0) {
                    // Index 6 only sets a flag so that its 0 is written last; other indexes map to
                    // index plus one.
                    if (current == 6) {
                        week = 1;
                    } else {
                        weekStr.append(current + 1).append(",");
                    }
                }
            }

            // Example: labels at index 0 and 6 build "1," and set the flag, giving "1,0"; without
            // index 6 the trailing comma is removed instead, and no match gives "".
            if (week == 0) {
                if (weekStr.length() > 0) {
                    weekStr.deleteCharAt(weekStr.length() - 1);//删除末尾逗号
                }
            } else {
                weekStr.append("0");
            }
            return weekStr.toString();
        }
        return "";
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RemindBean)) {
            return false;
        }
        RemindBean remindBean = (RemindBean) obj;
        return this.id == remindBean.id;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of id, so objects equal by id share a hash code.
        return String.valueOf(id).hashCode();
    }

    /**
     * 是否有语音
     */
    public boolean isHasVoice() {
        // True for a remote recording, or for a local file with a positive length.
        return !TextUtils.isEmpty(recordUrl) || (!TextUtils.isEmpty(recordPath) && length > 0);
    }

}
