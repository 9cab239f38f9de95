/*
 * Maps a string to an index letter taken from its first character, for grouping names
 * alphabetically.
 */
package com.torbevio.wefam.ui.util;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class PinyinUtils {

    /**
     * 取首字符的拼音首字母（大写），英文字母直接转大写，无法转换时返回#
     * @param chines 汉字
     * @return 首字母
     */
    public static String getFirstLetter(String chines){
        String pinyinName = "";
        // Null, empty or blank input gives "#".
        if(chines==null || chines.trim().length()<=0){
            return "#";
        }
        char[] nameChar = chines.trim().substring(0, 1).toCharArray();

        char curChar = nameChar[0];
        String aChar = curChar+"";
        // An ASCII letter is returned upper-cased, e.g. "bob" gives "B".
        if( Pattern.compile("^[A-Za-z]+$").matcher(aChar).matches() ){
            return (aChar+"").toUpperCase();
        }
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        try {
            // For a Chinese character, the first letter of its first reading is used, e.g. 张 gives
            // "Z". For other characters pinyin4j returns null, the index throws, and the catch
            // yields "#".
            String[] tempStr = PinyinHelper.toHanyuPinyinStringArray(curChar, defaultFormat);
            pinyinName += tempStr[0].charAt(0);
        } catch (Exception e) {
            pinyinName = "#";
            e.printStackTrace();
        }
        return pinyinName;
    }
}
