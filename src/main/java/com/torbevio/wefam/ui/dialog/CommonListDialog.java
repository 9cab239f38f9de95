/*
 * List-selection dialog that declares a ListView and a cancel TextView.
 * CommonListDialog_ViewBinding fills both fields from the dialog's layout and clears them on
 * unbind.
 */
package com.torbevio.wefam.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;

/**
 * 列表选择对话框
 */
public class CommonListDialog extends DialogUtil implements View.OnClickListener {

    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    protected CommonListDialog() {
        super(null);
    }

    @Override
    protected void initView() {
        throw new AbstractMethodError();
    }

    @Override
    public void onClick(View v) {
        throw new AbstractMethodError();
    }
}
