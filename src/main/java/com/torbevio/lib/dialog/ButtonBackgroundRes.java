/*
 * Holds the two integer resource IDs that StatusDialog uses for the cancel button background,
 * normal or highlighted.
 */
package com.torbevio.lib.dialog;

public final class ButtonBackgroundRes {
   public static final int normalBackground;
   public static final int highlightBackground;
    static {
        normalBackground	= 2131165274;
        highlightBackground=2131165537;
    }
}
