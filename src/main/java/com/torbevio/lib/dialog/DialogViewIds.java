package com.torbevio.lib.dialog;

import com.torbevio.wefam.R;

/**
 * View ids that StatusDialog looks up in its content layout (dialog_status).
 * errorFrame is the frame type 5 shows; it holds the progress wheel, since every caller shows
 * type 5 as its loading dialog.
 */
public final class DialogViewIds {
    public static final int confirmButton;
    public static final int cancelButton;
    public static final int titleView;
    public static final int messageView;
    public static final int iconFrame;
    public static final int iconView;
    public static final int successFrame;
    public static final int errorFrame;
    public static final int successTick;
    public static final int maskLeft;
    public static final int maskRight;
    public static final int customImageView;
    public static final int warningFrame;
    public static final int progressWheel;

    static {
        confirmButton = R.id.btn_confirm;
        cancelButton = R.id.btn_cancel;
        titleView = R.id.tv_title;
        messageView = R.id.tv_msg;
        iconFrame = R.id.fl_icon;
        iconView = R.id.iv_icon;
        successFrame = R.id.fl_success;
        errorFrame = R.id.fl_progress;
        successTick = R.id.success_tick;
        maskLeft = R.id.mask_left;
        maskRight = R.id.mask_right;
        customImageView = R.id.iv_custom_image;
        warningFrame = R.id.fl_warning;
        progressWheel = R.id.progress_wheel;
    }
}
