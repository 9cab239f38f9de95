/*
 * Holds the color resource ID that ProgressWheelConfig reads as the default bar color.
 */
package com.torbevio.lib.dialog;

public final class DialogColorRes {
    public static final int barColor;

    static {
        barColor= 2131034661;
    }
}
