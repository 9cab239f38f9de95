/*
 * Shows toasts through one reused Toast instance, so each message updates the text, duration and
 * position of that single object. Bottom toasts sit 64 dp above the edge, and centred ones have no
 * offset. The text variants skip null or empty messages, while the resource variants show whatever
 * the string resource holds.
 */
package com.torbevio.wefam.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtil {

    private static Toast toast;
    private static int yOffset = DisplayUtils.dpToPx(64);

    private static Toast makeToast(Context context, CharSequence text, int duration, int gravity) {
        if (toast == null) {
            // The first caller's context creates the instance, and that instance serves all later
            // toasts.
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setDuration(duration);
            toast.setText(text);
        }
        // Gravity is set again on every call because the shared toast may last have been shown at
        // the other position.
        toast.setGravity(gravity, 0, gravity == Gravity.BOTTOM ? yOffset : 0);

        return toast;
    }

    public static void showToastCenterLong(Context context, int msgRes) {
        makeToast(context, context.getString(msgRes), Toast.LENGTH_LONG, Gravity.CENTER).show();
    }

    public static void showToastBottomRes(Context context, int msgRes) {
        makeToast(context, context.getString(msgRes), Toast.LENGTH_SHORT, Gravity.BOTTOM).show();
    }

    public static void showToastBottomText(Context context, CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        makeToast(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM).show();
    }

    public static void showToastCenterRes(Context context, @StringRes int msgRes) {
        makeToast(context, context.getString(msgRes), Toast.LENGTH_SHORT, Gravity.CENTER).show();
    }

    public static void showToastCenterText(Context context, CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        makeToast(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER).show();
    }
}
