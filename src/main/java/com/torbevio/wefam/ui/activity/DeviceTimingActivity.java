/*
 * Edits the start and end times in a DeviceTimingBean passed through the intent, or a default bean
 * if none is passed, and shows each hour and minute in its own text view. Tapping the start or end
 * row opens one reusable time popup, whose selection updates both the labels and the bean. The
 * title menu button returns the changed bean as the activity result; leaving any other way returns
 * no bean.
 */
package com.torbevio.wefam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.DeviceTimingBean;
import com.torbevio.wefam.ui.pop.BasePop;
import com.torbevio.wefam.ui.pop.TimePop;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;

public class DeviceTimingActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tvTimeStartMin)
    TextView tvTimeStartMin;

    @BindView(R.id.tvTimeStartHour)
    TextView tvTimeStartHour;

    @BindView(R.id.rlRootStart)
    RelativeLayout rlRootStart;


    @BindView(R.id.tvTimeEndMin)
    TextView tvTimeEndMin;

    @BindView(R.id.tvTimeEndHour)
    TextView tvTimeEndHour;

    @BindView(R.id.rlRootEnd)
    RelativeLayout rlRootEnd;


    @BindView(R.id.btnTitleMenu)
    TextView btnTitleMenu;

    /**
     * Changed in place by each time selection, and returned unchanged if the user picks nothing.
     */
    private DeviceTimingBean timingBean;
    /**
     * Created on first use and reused for both the start and end pickers.
     */
    private TimePop timePop;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_timing;
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.menu_timing);
        // A missing extra falls back to DeviceTimingBean.getDefault(), so the fields below are
        // never read from null.
        timingBean = (DeviceTimingBean) getIntent().getSerializableExtra("device_timing_bean");
        if (timingBean == null) {
            timingBean = DeviceTimingBean.getDefault();
        }
        tvTimeStartHour.setText(CommonUtils.formatTwoDigits(timingBean.startHour));
        tvTimeStartMin.setText(CommonUtils.formatTwoDigits(timingBean.startMin));
        tvTimeEndHour.setText(CommonUtils.formatTwoDigits(timingBean.endHour));
        tvTimeEndMin.setText(CommonUtils.formatTwoDigits(timingBean.endMin));

        btnTitleMenu.setOnClickListener(this);
        rlRootStart.setOnClickListener(this);
        rlRootEnd.setOnClickListener(this);
    }

    /**
     * tag is the request code; on confirm the caller receives the edited bean under the same
     * "device_timing_bean" key.
     */
    public static void start(Activity context, DeviceTimingBean bean, int tag) {
        Intent intent = new Intent(context, DeviceTimingActivity.class);
        intent.putExtra("device_timing_bean", bean);
        context.startActivityForResult(intent, tag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlRootStart:
                showTimePicker(true);
                break;
            case R.id.rlRootEnd:
                showTimePicker(false);
                break;
            case R.id.btnTitleMenu:
                submitDataAction();
                break;
        }
    }

    /**
     * Only this path sets RESULT_OK; pressing back leaves the default canceled result, and the
     * edits are lost.
     */
    private void submitDataAction() {
        Intent intent = new Intent();
        intent.putExtra("device_timing_bean", this.timingBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Joins the two-digit-formatted hour and minute with a colon, for example startHour 7 and
     * startMin 5 give formatTwoDigits(7) + ":" + formatTwoDigits(5).
     */
    private String formatTime(boolean isStart) {
        StringBuilder builder = new StringBuilder();
        builder.append(CommonUtils.formatTwoDigits(isStart ? timingBean.startHour : timingBean.endHour));
        builder.append(":");
        builder.append(CommonUtils.formatTwoDigits(isStart ? timingBean.startMin : timingBean.endMin));
        return builder.toString();
    }

    private void showTimePicker(final boolean isStart) {
        if (timePop == null) {
            timePop = new TimePop(this);
        }
        timePop.setSelectedTime(formatTime(isStart));
        // The listener is replaced on every open, so the shared popup writes to whichever end,
        // start or end, was tapped last.
        timePop.setOnSelectListener(new BasePop.OnSelectListener() {
            @Override
            public void onSelected(String selectedItem) {
                // Rejects an empty value or one with no colon before it is split.
                if (TextUtils.isEmpty(selectedItem) || !selectedItem.contains(":")) {
                    AppLog.logError("获取到的时间异常");
                    return;
                }
                // For "08:30", args is ["08","30"], so hour is 8 and min is 30; the labels show
                // the raw strings and the bean stores the ints. A non-numeric part makes
                // Integer.parseInt throw NumberFormatException.
                String[] args = selectedItem.split(":");
                int hour = Integer.parseInt(args[0]);
                int min = Integer.parseInt(args[1]);
                if (isStart) {
                    tvTimeStartHour.setText(args[0]);
                    tvTimeStartMin.setText(args[1]);
                    timingBean.startHour = hour;
                    timingBean.startMin = min;
                } else {
                    tvTimeEndHour.setText(args[0]);
                    tvTimeEndMin.setText(args[1]);
                    timingBean.endHour = hour;
                    timingBean.endMin = min;
                }
            }
        });
        timePop.show(this);
    }
}
