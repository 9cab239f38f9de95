package com.torbevio.lib.dialog;

import com.torbevio.wefam.R;

/**
 * Animation resource ids that StatusDialog loads in its constructor. iconSet, success,
 * contentEnter and contentExit are sets; success holds the left and right mask animations, in
 * that order.
 */
public final class DialogAnimRes {
    public static final int iconFrame;
    public static final int iconSet;
    public static final int maskRight;
    public static final int success;
    public static final int contentEnter;
    public static final int contentExit;

    static {
        iconFrame = R.anim.status_icon_frame_in;
        iconSet = R.anim.status_icon_in;
        maskRight = R.anim.status_mask_right_out;
        success = R.anim.status_success_masks;
        contentEnter = R.anim.status_content_enter;
        contentExit = R.anim.status_content_exit;
    }
}
