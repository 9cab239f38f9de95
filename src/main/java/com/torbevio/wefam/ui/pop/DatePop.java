/*
 * Base for popups with month and day wheels, submit and close buttons and two header texts, whose
 * fields DatePop_ViewBinding fills. The constructor is protected, and here getLayoutId and
 * initViews throw AbstractMethodError, so each subclass must override both. onClick does nothing
 * unless a subclass overrides it.
 */
package com.torbevio.wefam.ui.pop;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.wheel.WheelView;

public class DatePop extends BasePop implements View.OnClickListener {

    @BindView(R.id.wheel_month)
    WheelView wvMonth;
    @BindView(R.id.wheel_day)
    WheelView wvDay;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.btn_close)
    ImageButton btnClose;
    @BindView(R.id.tv_header1)
    TextView tvHeader1;
    @BindView(R.id.tv_header2)
    TextView tvHeader2;

    @Override
    protected int getLayoutId() {
        throw new AbstractMethodError();
    }

    @Override
    protected void initViews() {
        throw new AbstractMethodError();
    }

    /**
     * Passes the subclass's context to BasePop, which inflates the layout with it.
     */
    protected DatePop(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {

    }
}
