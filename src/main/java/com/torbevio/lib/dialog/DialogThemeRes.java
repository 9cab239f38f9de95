/*
 * Holds the theme resource ID that StatusDialog passes to the Dialog constructor.
 */
package com.torbevio.lib.dialog;

public final class DialogThemeRes {
    public static final int theme;
    static {
        theme=2131755396;
    }
}
