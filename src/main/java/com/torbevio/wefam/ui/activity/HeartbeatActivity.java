/*
 * Lets the user set a watch's health-test interval, start an on-demand heart-rate and
 * blood-pressure test, and view, chart or delete the test history. initViews takes the current
 * device from GroupSession, builds the interval wheel and the history list, registers a local
 * receiver that closes the screen when that device is unbound, adds a listener to the IM message
 * dispatcher, and then loads the history over HTTP. Save and Test send packets through MsgSender;
 * the replies arrive in DeviceMessageListener, which starts a 60-second countdown, fills in a
 * result or confirms the interval. CountDownManager is a shared singleton, so its callback and the
 * static testImei tie a running test to this screen and device.
 */
package com.torbevio.wefam.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.mina.PacketHeaders;
import com.torbevio.wefam.mina.service.IMDispatchAdapter;
import com.torbevio.wefam.mina.service.IMMessageDispatcher;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.adapter.zhy.CommonAdapter;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.HeartRateBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.ConfirmDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.dialog.ProgressDialog;
import com.torbevio.wefam.ui.fragment.HeartChartFragment;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.CountDownManager;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.view.wheel.WheelView;
import com.torbevio.wefam.ui.view.wheel.NumberWheelAdapter;

import app.net.http.HttpManager;
import app.net.callback.JsonResponseCallback;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class HeartbeatActivity extends BaseFragmentActivity implements View.OnClickListener, CountDownManager.CountDownCallback {

    @BindView(R.id.wv_end_min)
    WheelView wvEndMin;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.tv_heartbeat_value)
    TextView tvHeartbeatValue;
    @BindView(R.id.tv_history_title)
    TextView tvHistoryTitle;
    @BindView(R.id.tv_SBP)
    TextView tvSBP;
    @BindView(R.id.tv_DBP)
    TextView tvDBP;
    @BindView(R.id.tv_chart)
    TextView tvChart;
    @BindView(R.id.tv_test)
    TextView tvTest;
    @BindView(R.id.fl_content)
    FrameLayout flContent;
    @BindView(R.id.view_bg)
    View viewBg;


    /**
     * 当前手表
     */
    private DeviceBean device;
    /**
     * History shown in the list, newest first; the adapter holds this same list, so it is changed
     * in place and the adapter is then notified.
     */
    private ArrayList<HeartRateBean> records;
    private ConfirmDialog confirmDialog;
    private ForegroundColorSpan heartbeatSpan, sbpSpan, dbpSpan;
    private ProgressDialog progressDialog;
    private DeviceUnbindReceiver unbindReceiver;

    /**
     * Interval sent by the last Save, copied to the device only when the reply reports success; -1
     * means none has been sent yet.
     */
    private int pendingFrequency = -1;
    private IMDispatchAdapter messageListener;
    /**
     * Set when a test start is confirmed; used only to log how long the test took.
     */
    private long testStartTime;
    /**
     * Static so it outlives this activity: it records which device the last test was started for,
     * letting a new instance tell whether a running countdown belongs to its device.
     */
    private static String testImei;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_heartbeat;
    }

    @Override
    public Activity getContext() {
        return this;
    }


    @Override
    protected void initViews() {
        device = GroupSession.getInstance().currentDevice;
        // A missing device or a deviceType of 0 ends the screen before any view is set up.
        if (device == null || device.deviceType == 0) {
            AppLog.logError("数据异常");
            finish();
            return;
        }

        heartbeatSpan = new ForegroundColorSpan(getResources().getColor(R.color.cl_text_heartbeat));
        sbpSpan = new ForegroundColorSpan(getResources().getColor(R.color.cl_result_blue));
        dbpSpan = new ForegroundColorSpan(getResources().getColor(R.color.cl_result_green));
        String title = getString(R.string.test_heartbeat);
        // The shared title string may carry "- ", which is stripped for this screen.
        if (title.contains("- ")) {
            title = title.replace("- ", "");
        }
        setTitleText(title);

        // Wheel values run from 20 to 60, so an item index is the interval minus 20; e.g. a
        // testFrequency of 30 selects index 10, and Save maps index 10 back to 30.
        setupWheel(wvEndMin, 20, 60, "%02d");
        wvEndMin.setCurrentItem(device.testFrequency - 20);
        // Shows zeros until a test result arrives.
        showValues(0, 0, 0);
        initRecyclerView();
        registerDeviceReceiver();
        bindListeners();
        // The listener is kept in a field so onDestroy can remove the same instance.
        IMMessageDispatcher.addListener(messageListener = new DeviceMessageListener());
        loadHistory();
    }

    private void initRecyclerView() {
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        records = new ArrayList<>();
        rvList.setAdapter(new CommonAdapter<HeartRateBean>(this, R.layout.list_item_heartbeat, records) {
            @Override
            protected void convert(ViewHolder holder, HeartRateBean bean, int position) {
                setTextWithFixedWidth((TextView) holder.getView(R.id.tv_heartbeat), bean.heartRate);
                setTextWithFixedWidth((TextView) holder.getView(R.id.tv_SBP), bean.highBloodPressure);
                setTextWithFixedWidth((TextView) holder.getView(R.id.tv_DBP), bean.lowBloodPressure);
                holder.setText(R.id.tv_time, HeartRateBean.SDF.format(bean.time));
            }

            /**
             * 设置文本，并且对固定宽度，使其不会随着文本的长度变化而变化
             */
            private void setTextWithFixedWidth(TextView tv, int text) {
                ViewGroup.LayoutParams lp = tv.getLayoutParams();
                // Width of three digits in the view's own font; each value column gets this width
                // so the columns line up whatever a value's digit count.
                float width = tv.getPaint().measureText("000");
                // Layout params are reset only when the width differs, avoiding a new layout pass
                // on every bind.
                if (lp.width != width) {
                    lp.width = (int) Math.ceil(width);
                    tv.setLayoutParams(lp);
                }
                tv.setText(String.valueOf(text));
            }
        });
    }


    private void bindListeners() {
        tvDelete.setOnClickListener(this);
        tvChart.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvTest.setOnClickListener(this);
        flContent.setOnClickListener(this);

        // A countdown started from another device's screen is cancelled before this screen takes
        // over the shared callback; a countdown for the same device keeps running and now reports
        // here.
        if (!TextUtils.isEmpty(testImei) && !TextUtils.equals(testImei, device.imei)) {
            CountDownManager.getInstance().cancelCountDown(this);
        }
        CountDownManager.getInstance().setCallback(this);
    }


    private void registerDeviceReceiver() {
        // Registers at most once per instance.
        if (unbindReceiver != null) return;
        unbindReceiver = new DeviceUnbindReceiver();
        IntentFilter intentFilter = new IntentFilter("com.torbevio.wefam.UPDATE_GROUP_MEMBER");
        LocalBroadcastManager.getInstance(this).registerReceiver(unbindReceiver, intentFilter);
    }

    private class DeviceUnbindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            switch (intent.getAction()) {
                case "com.torbevio.wefam.UPDATE_GROUP_MEMBER":
                    DeviceBean bean = (DeviceBean) intent.getSerializableExtra("device_bean");
                    // Only an unbind of the device shown here closes the screen.
                    if (bean != null && TextUtils.equals(bean.imei, device.imei)) {
                        finish();
                        AppLog.logInfo("当前设备被解绑");
                    }
                    break;
            }
        }
    }


    private void showValues(int heartbeat, int sbp, int dbp) {
        // Heart rate has a blank left label; both pressures use their own label and the mmHg unit.
        setSpannedText(tvHeartbeatValue, heartbeatSpan, " ", getString(R.string.heart_unit), heartbeat);
        setSpannedText(tvSBP, sbpSpan, getString(R.string.SBP_unit), getString(R.string.mmhg), sbp);
        setSpannedText(tvDBP, dbpSpan, getString(R.string.DBP_unit), getString(R.string.mmhg), dbp);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupWheel(WheelView wheelView, int minVal, int maxVal, String format) {
        wheelView.setVisibleItems(3);
        wheelView.setCurrentView(R.color.cl_gray_light_back);
        wheelView.setTextSizes(getResources().getDimensionPixelSize(R.dimen.text_size_rank),
                getResources().getDimensionPixelSize(R.dimen.text_size_rank_big));
        wheelView.setCurItemBold(true);
        wheelView.setItemPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
        wheelView.setTextColors(getResources().getColor(R.color.cl_gray_medium_font),
                getResources().getColor(R.color.cl_text_chart_gray));

        NumberWheelAdapter adapter = new NumberWheelAdapter(minVal, maxVal, format);
        wheelView.setAdapter(adapter);
        wheelView.setInterpolator(new AnticipateOvershootInterpolator());
        wheelView.requestLayout();

        // 解决滑动冲突
        wheelView.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return wheelView.onTouchEvent(event);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                showDeleteConfirm();
                break;
            case R.id.tv_save:
                // Turns the wheel index back into an interval, so the result is at least 20.
                int frequency = wvEndMin.getCurrentItem() + 20;
                // The chosen interval is remembered before sending so the reply handler can store
                // it on the device.
                if ((pendingFrequency = frequency) < 10) {
                    showToast(R.string.low_heart_frequency_alert);
                    break;
                }
                // Returns with no dialog shown when the chat connection is not ready.
                if (!CommonUtils.checkChatReady(this)) return;
                showLoadingDialog(this);
                // The loading dialog stays up until the reply to this packet or a disconnection
                // closes it.
                MsgSender.sendData(this, PacketBuilder.buildHealthIntervalMessage(
                        User.getUser().mobile, device.imei, frequency));
                break;
            case R.id.tv_chart:
                showChart(true);
                break;
            case R.id.tv_test:
                if (!CommonUtils.checkChatReady(this)) return;
                // Marks the device this test belongs to before the start request goes out.
                testImei = device.imei;
                MsgSender.sendData(this, PacketBuilder.buildHealthQueryMessage(
                        User.getUser().mobile, device.imei, 0));
                break;
            case R.id.fl_content:
                // Having a listener makes the chart container consume taps, so they do not reach
                // the views beneath it; nothing else happens.
                AppLog.logInfo("拦截点击事件");
                break;
        }
    }

    private void setSpannedText(TextView tv, ForegroundColorSpan span, String left, String right, int colorText) {
        // Builds "left value right" and colours only the value; e.g. left "SBP", value 120 and
        // right "mmHg" give "SBP 120 mmHg" with characters 4 to 7 coloured.
        String temp = String.format(Locale.getDefault(), "%s %d %s", left, colorText, right);
        SpannableString string = new SpannableString(temp);
        // The span starts at the first occurrence of the value's digits in the built string.
        int startIndex = temp.indexOf(String.valueOf(colorText));
        string.setSpan(span, startIndex,
                startIndex + String.valueOf(colorText).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(string);
    }

    private void showDeleteConfirm() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, getString(R.string.delete_history));
        }
        // The dialog is reused across shows, and its listener is set again on each show.
        confirmDialog.setOnConfirmListener(view -> onDeleteConfirmed(view));
        confirmDialog.show();
    }

    private void onDeleteConfirmed(View view) {
        deleteHistory();
    }

    private void showProgress(int progress) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgress(progress);
        // Cancelling the progress dialog stops the test as if it had finished.
        progressDialog.setCancelListener(msg -> onProgressCancel(msg));
        // Called on every tick, so the dialog is shown only when it is not already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void onProgressCancel(String msg) {
        stopTest();
    }

    class DeviceMessageListener extends IMDispatchAdapter {

        @Override
        public void onDisconnection() {
            dismissLoadingDialog();
        }

        @Override
        public void onLoginSuccess() {

        }

        @Override
        public void onDataReceived(int uuid, int from, int to, JSONObject msg) {
            // Only packets whose sender passes PacketHeaders.isType64 are handled; all others are
            // ignored.
            if (!PacketHeaders.isType64(from)) {
                return;
            }
            int code = msg.optInt("code");
            switch (to) {
                // Reply to the Test request: code 200 starts the countdown, and any other code
                // ends the test.
                case 146:
                    if (code == 200) {
                        testStartTime = System.currentTimeMillis();
                        showProgress(0);
                        // 60-second countdown; onTick turns the remaining seconds into a
                        // percentage.
                        CountDownManager.getInstance().startCountDown(HeartbeatActivity.this, 60);
                        AppLog.logInfo("请求测试开始 ");
                    } else {
                        // Codes 204 and 404 show the whole reason string; other codes show only
                        // its last comma-separated segment, split on the full-width comma when the
                        // app runs in Chinese.
                        if (code == 204 || code == 404) {
                            showToast(R.string.start_test_fail_reason);
                        } else {
                            String[] parts = getString(R.string.start_test_fail_reason).split(BaseApp.isChinese ? "，" : ",");
                            showToast(parts[parts.length - 1]);
                        }
                        stopTest();
                    }
                    break;
                // Carries the result; a packet without health_info is ignored, and the countdown
                // keeps running.
                case 147:
                    JSONObject info = msg.optJSONObject("health_info");
                    if (info == null) {
                        return;
                    }
                    AppLog.logInfo("请求测试结束：耗时：" + (System.currentTimeMillis() - testStartTime));
                    stopTest();
                    int sbp = info.optInt("blood_pressure_high");
                    int dbp = info.optInt("blood_pressure_low");
                    int heartbeat = info.optInt("heart_rate");
                    showValues(heartbeat, sbp, dbp);
                    HeartRateBean heartRateBean = new HeartRateBean();
                    heartRateBean.heartRate = heartbeat;
                    heartRateBean.lowBloodPressure = dbp;
                    heartRateBean.highBloodPressure = sbp;
                    try {
                        // Uses the server's timestamp when it parses; otherwise the time stays
                        // unset and is replaced just below by the phone's clock.
                        Date date = PathConstants.dateTimeFormat.parse(msg.optString("server_time"));
                        if (date != null) {
                            heartRateBean.time = date.getTime();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (heartRateBean.time <= 0) {
                        heartRateBean.time = System.currentTimeMillis();
                    }
                    // Inserted at the front to keep the newest-first order of the history.
                    records.add(0, heartRateBean);
                    tvDelete.setVisibility(View.VISIBLE);
                    if (rvList.getAdapter() != null) {
                        rvList.getAdapter().notifyDataSetChanged();
                    }
                    break;
                // Reply to the Save request.
                case 150:
                    dismissLoadingDialog();
                    if (code == 200) {
                        // Only a successful reply updates the device's stored interval.
                        if (pendingFrequency >= 0) {
                            device.testFrequency = pendingFrequency;
                        }
                        showToast(R.string.save_heartbeat_frequency_success);
                    } else if (code == 204 || code == 404) {
                        showToast(R.string.save_heartbeat_frequency_fail);
                    } else {
                        showToast(R.string.modify_fail);
                    }
                    break;
            }
        }
    }

    private void stopTest() {
        // Cancels the shared countdown and then runs onFinish directly, which re-enables Test and
        // closes the progress dialog.
        CountDownManager.getInstance().cancelCountDown(this);
        onFinish();
    }

    private HeartChartFragment getChartFragment() {
        Fragment f;
        // The chart is looked up by its container ID, so only a chart added to fl_content counts.
        if ((f = getSupportFragmentManager().findFragmentById(R.id.fl_content))
                instanceof HeartChartFragment) {
            return (HeartChartFragment) f;
        }
        return null;
    }

    public void refreshChart() {
        // Does nothing while no chart has been added; otherwise it passes the chart a reversed
        // copy so the list's own order is untouched.
        HeartChartFragment chart = getChartFragment();
        if (chart != null) {
            // The list shows the newest first; the chart runs from the oldest to the newest.
            ArrayList<HeartRateBean> oldestFirst = new ArrayList<>(records);
            Collections.reverse(oldestFirst);
            chart.setHeartRates(oldestFirst);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f;
        // Back first hides a visible chart; the activity closes only when no chart is showing.
        if ((f = getChartFragment()) != null) {
            if (f.isAdded() && !f.isHidden()) {
                showChart(false);
                return;
            }
        }
        super.onBackPressed();
    }

    public void showChart(boolean show) {
        // The container's visibility follows show even when no chart exists yet.
        flContent.setVisibility(show ? View.VISIBLE : View.GONE);
        HeartChartFragment chart = getChartFragment();
        // The chart is created on first show and afterwards only shown or hidden, never removed,
        // so it keeps its state.
        if (chart == null && show) {
            chart = new HeartChartFragment();
            // commitAllowingStateLoss lets this run after the state is saved without throwing, at
            // the cost that the change can be lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, chart, String.valueOf(R.id.fl_content))
                    .commitAllowingStateLoss();
        }
        if (chart != null) {
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            if (show) {
                tran.show(chart);
            } else {
                tran.hide(chart);
            }
            tran.commitAllowingStateLoss();
        }
    }

    private void loadHistory() {
        showLoadingDialog(this);
        HttpManager.newGetBuilder()
                .url("https://app-server.example/api/index.php/health/infolist")
                .addParam("imei", device.imei)
                .addParam("valid_item", "31")
                .tag(this)
                .build()
                .execute(new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response, int errorCode, String msg) {
                        dismissLoadingDialog();
                        if (errorCode == 0) {
                            // The list is cleared even when the parser returns null or an empty
                            // list, and Delete is hidden in that case.
                            ArrayList<HeartRateBean> infos = JsonBeanParser.mergeHeartRates(response);
                            records.clear();
                            boolean hasInfo = infos != null && !infos.isEmpty();
                            if (hasInfo) {
                                records.addAll(infos);
                            }
                            tvDelete.setVisibility(hasInfo ? View.VISIBLE : View.GONE);
                            if (rvList.getAdapter() != null) {
                                rvList.getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            showToast(msg);
                        }
                    }
                });
    }

    private void deleteHistory() {
        showLoadingDialog(this);
        HttpManager.newPostBuilder()
                .url("https://app-server.example/api/index.php/health/inforemove")
                .addParam("imei", device.imei)
                .tag(this)
                .build()
                .execute(new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response, int errorCode, String msg) {
                        dismissLoadingDialog();
                        if (errorCode == 0) {
                            // Only a successful server delete clears the local list.
                            records.clear();
                            if (rvList.getAdapter() != null) {
                                rvList.getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            showToast(msg);
                        }
                    }
                });
    }

    @Override
    public void onTick(int secondsRemain) {
        // Elapsed share of the 60 seconds as a whole percent, rounded down by integer division;
        // e.g. 45 seconds left gives (15 * 100) / 60 = 25, and 59 left gives 1.
        int percent = ((60 - secondsRemain) * 100 / 60);
        showProgress(percent);
        // Test stays disabled for the whole countdown; onFinish re-enables it.
        tvTest.setEnabled(false);
    }

    @Override
    public void onFinish() {
        tvTest.setEnabled(true);
        // Closes the progress dialog whether the countdown ran out, was cancelled through
        // stopTest, or a result arrived.
        DialogUtil.dismiss(progressDialog);
    }

    @Override
    protected void onDestroy() {
        // Undoes what initViews registered before calling super; clearing the callback detaches
        // this activity from the shared countdown without cancelling it.
        IMMessageDispatcher.removeListener(messageListener);
        DialogUtil.dismiss(progressDialog);
        CountDownManager.getInstance().setCallback(null);
        if (unbindReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(unbindReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain after the view has been measured; the tag marks it
        // done so later focus changes do not widen it again.
        if (hasFocus && viewBg.getTag() == null) {
            ViewGroup.LayoutParams lp = viewBg.getLayoutParams();
            // Widens the view by 10 dp beyond its measured width.
            lp.width = DisplayUtils.dpToPx(10) + viewBg.getWidth();
            viewBg.setLayoutParams(lp);
            viewBg.setTag(true);
        }
    }
}
