/*
 * Holds the two dimension resource IDs that ProgressWheelConfig reads for the default bar width
 * and circle radius.
 */
package com.torbevio.lib.dialog;

public final class DialogDimenRes {
    public static final int barWidth;
    public static final int circleRadius;
    static {
        barWidth= 2131099732;
        circleRadius= 2131099802;
    }
}
