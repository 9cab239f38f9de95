package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbevio.wefam.R;

import java.util.Locale;

/**
 * Shows a running task's percentage with a cancel button. Cancelling, by the button or by back,
 * closes it and tells the CancelListener; dismiss() closes it without telling.
 */
public class ProgressDialog extends DialogUtil {

    private ProgressBar pbProgress;
    private TextView tvPercent;
    private CancelListener cancelListener;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_progress);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        tvPercent = (TextView) findViewById(R.id.tv_percent);
        pbProgress.setMax(100);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(tvPercent.getText().toString());
                }
            }
        });

        setCanceledOnTouchOutside(false);
        setWindowLayout(-1, -2, Gravity.CENTER);
    }

    /**
     * @param percent 0 to 100
     */
    public void setProgress(int percent) {
        pbProgress.setProgress(percent);
        tvPercent.setText(String.format(Locale.getDefault(), "%d%%", percent));
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface CancelListener {
        /**
         * @param progressText the percentage shown when the user cancelled, e.g. "25%"
         */
        void onCancel(String progressText);
    }
}
