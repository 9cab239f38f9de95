package com.torbevio.wefam.ui.view.wheel;

import java.util.Locale;

/**
 * Items of a {@link WheelView}: the whole numbers from min to max inclusive, formatted with a
 * {@link String#format} pattern such as "%02d". Index 0 is min.
 */
public class NumberWheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumberWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * The text of the item, with ASCII digits whatever the locale; null outside the range.
     */
    public String getItem(int index) {
        if (index < 0 || index >= getItemCount()) {
            return null;
        }
        return String.format(Locale.ENGLISH, format, getValue(index));
    }

    public int getValue(int index) {
        return minValue + index;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getItemCount() {
        return maxValue - minValue + 1;
    }
}
