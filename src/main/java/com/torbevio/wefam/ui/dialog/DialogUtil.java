package com.torbevio.wefam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's own dialogs. The constructor drops the window title and then calls
 * initView, where a subclass sets its content view and binds its views, so the subclass
 * constructor body can already use them.
 */
public abstract class DialogUtil extends Dialog {

    protected Context context;

    public DialogUtil(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    /**
     * Sets the content view; runs from the DialogUtil constructor, before the subclass's own
     * field initializers.
     */
    protected abstract void initView();

    /**
     * Replaces the window's framed background with a transparent one, so only the content
     * layout's own background shows and the window can span the screen.
     */
    protected void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Sizes and places the window, e.g. (-1, -2, Gravity.BOTTOM) for a full-width sheet at the
     * bottom. Width and height take pixels or the ViewGroup.LayoutParams constants.
     */
    protected void setWindowLayout(int width, int height, int gravity) {
        initWindow();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        lp.gravity = gravity;
        window.setAttributes(lp);
    }

    /**
     * Dismisses any dialog that is showing; null is ignored.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Callbacks from the app's dialogs. An implementer overrides only the ones it handles.
     */
    public interface DialogCallback {
        /** JoinGroupDialog: a valid invite code was entered. */
        default void onInviteCodeEntered(String inviteCode) {
        }

        /** NumericCodeDialog: a valid number was submitted. */
        default void onInputSubmit(String input) {
        }

        /** TextCodeDialog: a name was confirmed. */
        default void onNameConfirmed(String name) {
        }

        /** SelectImageDialog: the title (choose a ready-made icon) was tapped. */
        default void onChooseFromAlbum(String from) {
        }
    }
}
