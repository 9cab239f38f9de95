/*
 * Centered message dialog with a single OK button, which touches outside cannot dismiss. OK
 * dismisses the dialog and then calls any listener set through setOnConfirmListener.
 */
package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torbevio.wefam.R;

/**
 * 只有确认按钮的提示对话框
 */
public class ConfirmDialog extends DialogUtil {

    @BindView(R.id.tv_msg)
    TextView tvMsg;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    private View.OnClickListener clickListener;

    public ConfirmDialog(Context context, String msg) {
        super(context);

        // tvMsg must already be bound when super(context) returns.
        setMessage(msg);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_confirm);
        ButterKnife.bind(this);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the listener call, the reverse of CommonDialog's order.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        setCanceledOnTouchOutside(false);
        setWindowLayout(-1, -2, Gravity.CENTER);
    }

    public void setOnConfirmListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMessage(String msg) {
        tvMsg.setText(msg);
    }

}
