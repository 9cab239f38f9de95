/*
 * Popup for picking a time of day with two wheels, hours 0–23 and minutes 0–59, both shown as two
 * digits. initViews runs from the BasePop constructor: it fills the wheels and wires both buttons
 * before the constructor here sizes the window to wrap its content. setSelectedTime preselects an
 * "HH:mm" value. Pressing submit passes the chosen "HH:mm" string to the listener and dismisses,
 * while the close button only dismisses.
 */
package com.torbevio.wefam.ui.pop;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.wheel.NumberWheelAdapter;
import com.torbevio.wefam.ui.view.wheel.WheelView;

public class TimePop extends BasePop implements View.OnClickListener {

    @BindView(R.id.wvHour)
    WheelView wvHour;
    @BindView(R.id.wvMin)
    WheelView wvMin;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    @BindView(R.id.btnClose)
    ImageButton btnClose;

    public TimePop(Context context) {
        super(context);
        setupPopup(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, true);
    }

    private String getSelectedTime() {
        // Joins the two formatted wheel items, so hour index 7 and minute index 5 give "07:05".
        return getSelectedItem(wvHour) + ":" + getSelectedItem(wvMin);
    }

    private String getSelectedItem(WheelView wv) {
        return wv.getAdapter().getItem(wv.getCurrentItem());
    }

    private void setupWheel(WheelView wv, int start, int end, String format) {
        wv.setValueColor(context.getResources().getColor(R.color.color_33));
        wv.setCurrentView(R.drawable.bg_wheel_view_hl);
        wv.setVisibleItems(5);
        wv.setAdapter(new NumberWheelAdapter(start, end, format));
        wv.setInterpolator(new AnticipateOvershootInterpolator());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_select_time;
    }

    @Override
    protected void initViews() {
        setupWheel(wvHour, 0, 23, "%02d");
        setupWheel(wvMin, 0, 59, "%02d");
        btnSubmit.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    public void setSelectedTime(String hhmm) {
        if (!TextUtils.isEmpty(hhmm) && hhmm.contains(":")) {
            String[] time = hhmm.split(":");
            // Needed because split drops trailing empty strings: "8:" yields a single element.
            if (time.length < 2) {
                return;
            }
            // Wheel index equals the number because both adapters start at 0, so "08:30" selects
            // hour item 8 and minute item 30. A non-numeric part such as "ab" throws
            // NumberFormatException.
            int hour = Integer.parseInt(time[0]);
            wvHour.setCurrentItem(hour);
            int min = Integer.parseInt(time[1]);
            wvMin.setCurrentItem(min);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            if (listener != null) {
                listener.onSelected(getSelectedTime());
            }
        }
        dismiss();
    }
}
