/*
 * Bottom-aligned message dialog with OK and cancel buttons, whose views ButterKnife binds in
 * initView. Either button dismisses the dialog. OK first forwards the click to the listener from
 * setOnConfirmListener, so with no listener it only closes.
 */
package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torbevio.wefam.R;

/**
 * 通用提示弹出框,可设置按钮文字、消息内容,也可以不设置确认监听器,则只关闭Dialog
 */
public class CommonDialog extends DialogUtil implements View.OnClickListener {

    @BindView(R.id.tv_msg)
    TextView tvMsg;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    private View.OnClickListener clickListener;

    public CommonDialog(Context context) {
        super(context);
    }

    /**
     * 消息文本提示
     */
    public CommonDialog(Context context, String msg) {
        super(context);
        // tvMsg must already be bound when super(context) returns, or this call fails on a null
        // view.
        setMessage(msg);
    }

    /**
     * 设置消息和确认监听器
     */
    public CommonDialog(Context context, String msg, View.OnClickListener clickListener) {
        super(context);
        setMessage(msg);
        setOnConfirmListener(clickListener);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_common);
        ButterKnife.bind(this);

        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
        // -1 and -2 equal Android's MATCH_PARENT and WRAP_CONTENT layout constants.
        setWindowLayout(-1, -2, Gravity.BOTTOM);
    }

    public void setButtonTexts(String okText, String cancelText) {
        // Null or empty text keeps the layout's current label for that button.
        if (!TextUtils.isEmpty(okText)) {
            tvOk.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
    }

    public void setOnConfirmListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMessage(int resid) {
        tvMsg.setText(resid);
    }

    public void setMessage(String msg) {
        tvMsg.setText(msg);
    }

    public void setGravity(int gravity) {
        Window window = getWindow();
        // Returns with no effect when the dialog has no window.
        if (window == null) {
            return;
        }
        window.getAttributes().gravity = gravity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener runs before dismiss is called, and only for the OK button.
        if (id == R.id.tv_ok && clickListener != null) {
            clickListener.onClick(v);
        }

        dismiss();
    }
}
