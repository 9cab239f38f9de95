/*
 * Holds the layout resource ID that StatusDialog sets as its content view in onCreate.
 */
package com.torbevio.lib.dialog;

public final class DialogLayoutRes {

    public static final int layout;

    static {
        layout=2131492933;
    }
}
