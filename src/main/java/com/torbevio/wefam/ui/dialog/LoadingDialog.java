/*
 * Shows a loading message whose trailing dots animate on the main thread. show restarts the cycle
 * by posting dotsRunnable, which reposts itself every 300 ms until the dismiss listener removes
 * it. The handler and title view are created in initView, so show depends on initView having run.
 */
package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TextView;

import com.torbevio.wefam.R;

public class LoadingDialog extends DialogUtil {
    private TextView titleView;

    private StringBuilder dotsBuilder = new StringBuilder();
    private int dotCount;
    private Handler handler;
    private Runnable dotsRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick renders dotCount dots, then advances. Counts 0, 1, 2 and 3 give an empty
            // suffix, ".", ".." and "...", and after 3 the count wraps to 0, a four-frame cycle
            // lasting 1.2 s.
            for (int i = 0; i < dotCount; i++) {
                dotsBuilder.append('.');
            }
            setMessage(context.getString(R.string.loading, dotsBuilder.toString()));
            dotsBuilder.delete(0, dotsBuilder.length());
            dotCount++;
            if (dotCount > 3) dotCount = 0;
            handler.postDelayed(this, 300);
        }
    };

    public LoadingDialog(Context context) {
        super(context);
    }

    private void resetDots() {
        // Also called on dismiss, so the next show starts from zero dots.
        dotCount = 0;
        if (dotsBuilder.length() > 0) {
            dotsBuilder.delete(0, dotsBuilder.length());
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_loading);
        titleView = (TextView) findViewById(R.id.tv_dialog_profile_title);

        // 画面外がクリックされたら、画面が閉じ
        setCanceledOnTouchOutside(true);

        handler = new Handler(context.getMainLooper());

        initWindow();

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetDots();
                handler.removeCallbacks(dotsRunnable);
            }
        });
    }

    public void setMessage(String message) {
        titleView.setText(message);
    }

    @Override
    public void show() {
        super.show();
        resetDots();
        handler.post(dotsRunnable);
    }
}
