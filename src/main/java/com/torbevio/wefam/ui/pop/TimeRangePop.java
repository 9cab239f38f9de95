/*
 * Popup declaring the views of a start-and-end time picker: a close button, a submit button, and
 * an hour wheel and a minute wheel for each end, all bound by TimeRangePop_ViewBinding.
 */
package com.torbevio.wefam.ui.pop;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.wheel.WheelView;

public class TimeRangePop extends BasePop implements View.OnClickListener {

    @BindView(R.id.btnClose)
    ImageButton btnClose;
    @BindView(R.id.wvStartHour)
    WheelView wvStartHour;
    @BindView(R.id.wvStartMin)
    WheelView wvStartMin;
    @BindView(R.id.wvEndHour)
    WheelView wvEndHour;
    @BindView(R.id.wvEndMin)
    WheelView wvEndMin;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    protected TimeRangePop() {
        super(null);
    }

    @Override
    protected int getLayoutId() {
        throw new AbstractMethodError();
    }

    @Override
    protected void initViews() {
        throw new AbstractMethodError();
    }

    @Override
    public void onClick(View v) {
        throw new AbstractMethodError();
    }
}
