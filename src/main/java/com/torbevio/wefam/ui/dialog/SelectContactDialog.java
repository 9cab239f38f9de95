/*
 * A bottom sheet with two add actions and an optional tip that shows the contact name length
 * limit. All three buttons go through one onClick, which closes the sheet before reporting the
 * choice.
 */
package com.torbevio.wefam.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.pop.BasePop;

/**
 * Bottom sheet asking how to add a contact: "1" picks from the phone book, "2" adds one by hand.
 * Every tap closes it; cancel reports nothing.
 */
public class SelectContactDialog extends DialogUtil implements View.OnClickListener {

    private TextView tvTips;
    private BasePop.OnSelectListener selectListener;

    public SelectContactDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_select_contact);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        // The limit comes from the integer resource ec_name_word_long_limit and is formatted into
        // the tip string.
        tvTips.setText(context.getString(R.string.name_length_tips,
                context.getResources().getInteger(R.integer.ec_name_word_long_limit)));

        findViewById(R.id.tv_contacts).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        // An outside tap cancels without passing through onClick, so the listener hears nothing.
        setCanceledOnTouchOutside(true);
        setWindowLayout(-1, -2, Gravity.BOTTOM);
    }

    /**
     * Shows the tip on how long a contact name may be.
     */
    public void setNameLengthTipsVisible(boolean visible) {
        tvTips.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnSelectListener(BasePop.OnSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // This runs before the listener check, so every tap closes the sheet even when no listener
        // is set.
        dismiss();
        if (selectListener == null) {
            return;
        }
        // tv_cancel has no case here, so it only closes the sheet.
        switch (v.getId()) {
            case R.id.tv_contacts:
                selectListener.onSelected("1");
                break;
            case R.id.tv_add:
                selectListener.onSelected("2");
                break;
        }
    }
}
