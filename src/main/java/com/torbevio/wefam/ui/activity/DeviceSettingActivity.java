/*
 * Edits a device's profile: name, gender, birthday, height, weight and icon. It runs in one of two
 * modes chosen by intent extras. In bind mode it only collects the profile for a new IMEI and
 * posts it to the bind endpoint. In settings mode it also asks the device, over the IM channel,
 * for its white-list and timed power switch states. It can then change those switches, set the
 * device clock and trigger a phone search. Replies come back through ResponseListener, and delayed
 * Handler messages act as 10-second timeouts that either re-enable a control or undo an optimistic
 * checkbox flip.
 */
package com.torbevio.wefam.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.mina.PacketHeaders;
import com.torbevio.wefam.mina.service.IMDispatchAdapter;
import com.torbevio.wefam.mina.service.IMMessageDispatcher;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.DeviceTimingBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.LoadingDialog;
import com.torbevio.wefam.ui.pop.SelectTimePop;
import com.torbevio.wefam.ui.pop.TimePop;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.DateUtil;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.view.ArrowView;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.net.callback.JsonResponseCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Screen for binding or configuring one device in the current group; the mode is fixed at creation
 * from the "is_bind_device" extra and never changes afterwards.
 */
public class DeviceSettingActivity extends SetIconActivity implements View.OnClickListener, ArrowView.OnParentClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Both actions are registered only in settings mode; either one reloads the group and device
     * from GroupSession and redraws the profile fields.
     */
    private final String ACTION_UPDATE_DEVICE_INFO = "com.torbevio.wefam.UPDATE_GROUP_OR_DEVICE_INFO";    // 设备信息更新之后
    private final String ACTION_UPDATE_GROUP_MEMBER = "com.torbevio.wefam.UPDATE_GROUP_MEMBER";    // 群成员信息更新之后

    @BindView(R.id.img_icon)
    RoundedImageView imgIcon;
    @BindView(R.id.view_line)
    View viewLine;
    @BindView(R.id.tv_imei)
    TextView tvImei;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.rb_man)
    RadioButton rbMan;
    @BindView(R.id.rb_woman)
    RadioButton rbWoman;
    @BindView(R.id.rg_gender)
    RadioGroup rgGender;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.rl_root_birthday)
    RelativeLayout rlRootBirthday;
    @BindView(R.id.et_height)
    EditText etHeight;
    @BindView(R.id.et_weight)
    EditText etWeight;
    @BindView(R.id.av_white_list)
    ArrowView avWhiteList;
    @BindView(R.id.av_sos_contact)
    ArrowView avSosContact;
    @BindView(R.id.av_timing)
    ArrowView avTiming;
    @BindView(R.id.av_set_data)
    ArrowView avSetData;
    @BindView(R.id.cb_white_list)
    CheckBox cbWhiteList;
    @BindView(R.id.cb_timing)
    CheckBox cbTiming;
    @BindView(R.id.rl_root_user)
    RelativeLayout rlRootUser;
    @BindView(R.id.ll_root_other)
    LinearLayout llRootOther;
    @BindView(R.id.cb_1)
    CheckBox cb1;
    @BindView(R.id.cb_2)
    CheckBox cb2;
    @BindView(R.id.tv_agree)
    TextView tvAgree;
    @BindView(R.id.rl_watch_tips)
    RelativeLayout rlWatchTips;
    @BindView(R.id.tv_watch_tips)
    TextView tvWatchTips;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.tv_timing_close)
    TextView tvTimingClose;
    @BindView(R.id.tv_timing_open)
    TextView tvTimingOpen;

    /**
     * Main-looper handler that carries the delayed state-query timeouts (what 1 and 2) and the
     * switch-revert timeouts (what 4 and 5), plus delayed picker runnables.
     */
    private Handler handler;
    private DeviceInfoReceiver deviceInfoReceiver;
    private TimePop timePop;
    private SelectTimePop selectTimePop;
    private LoadingDialog loadingDialog;

    private IMDispatchAdapter messageListener;

    private String userMobile;
    /**
     * Created lazily in saveDeviceTime and reused to turn a parsed date into the device's
     * yyyyMMdd-HHmmss form.
     */
    private SimpleDateFormat dateFormat;

    private String bindImei;                        // 当前绑定设备imei，只需要绑定设备时有效
    private GroupBean groupBean;                    // 当前群组信息
    private DeviceBean deviceBean;                  // 当前设备信息
    private DeviceTimingBean timingBean;                // 设备定时开关信息

    private boolean isWatchDevice;                  // 绑定的是否是儿童手表（只需要绑定设备时有效）
    private boolean isBindMode;                     // true：绑定设备，false：设置设备

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_set;
    }

    @Override
    protected void initViews() {
        // Read before the mode check because every IM packet built later carries this mobile
        // number as the sender.
        userMobile = User.getUser().mobile;
        bindImei = getIntent().getStringExtra("bind_imei");
        isWatchDevice = getIntent().getBooleanExtra("is_watch_device", false);
        isBindMode = getIntent().getBooleanExtra("is_bind_device", false);

        groupBean = GroupSession.getInstance().currentGroup;
        deviceBean = GroupSession.getInstance().currentDevice;

        // Bind mode needs a non-empty IMEI, settings mode needs a current device, and both need a
        // current group; otherwise the screen closes before any view or listener is touched.
        if ((isBindMode && TextUtils.isEmpty(bindImei)) || (!isBindMode && deviceBean == null) || groupBean == null) {
            AppLog.logError("数据异常");
            finish();
            return;
        }

        initHandler();
        setTitleResource(isBindMode ? R.string.txt_bind_device : R.string.txt_set_device);
        viewLine.setVisibility(isBindMode ? View.GONE : View.VISIBLE);
        llRootOther.setVisibility(isBindMode ? View.GONE : View.VISIBLE);

        // The watch agreement block appears only when binding a watch; submitDataAction refuses to
        // submit while it is still visible.
        boolean showWatchTips = isBindMode && isWatchDevice;
        rlWatchTips.setVisibility(showWatchTips ? View.VISIBLE : View.GONE);

        if (showWatchTips) {
            // The agree button starts enabled only if both boxes are already ticked;
            // onCheckedChanged keeps it in step afterwards.
            boolean isChecked = cb1.isChecked() && cb2.isChecked();
            tvAgree.setEnabled(isChecked);
            setClickableText(tvWatchTips, getString(R.string.read_watch_alert));
        }
        refreshView();
        bindListeners();

        // Bind mode stops here, so it never registers the broadcast receiver or the IM listener,
        // and messageListener stays null.
        if (isBindMode) {
            return;
        }
        registerDeviceInfoReceiver();
        messageListener = new ResponseListener();
        IMMessageDispatcher.addListener(messageListener);
    }

    /**
     * In settings mode the state queries run only when CommonUtils.checkChatReady passes;
     * otherwise they wait for onLoginSuccess, which also calls requestAllStates.
     */
    @Override
    protected boolean shouldInitOnResume() {
        if (isBindMode) {
            return true;
        }
        boolean result = CommonUtils.checkChatReady(this);
        if (result) {
            requestAllStates();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        IMMessageDispatcher.removeListener(messageListener);
        // Dropping every pending message and runnable keeps late timeouts and delayed pickers from
        // touching the views after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (deviceInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceInfoReceiver);
        }
        super.onDestroy();
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // Messages 1 and 2 mark that the white-list or timing query has finished, whether by reply
        // or by timeout. The loading dialog is dismissed only once both rows are enabled, because
        // each case returns early while the other row is still disabled.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Reattaching the listener only now means the setChecked from the state
                        // reply did not send a set command back to the device.
                        cbWhiteList.setEnabled(true);
                        avWhiteList.setEnabled(true);
                        cbWhiteList.setOnCheckedChangeListener(DeviceSettingActivity.this);
                        if (!avTiming.isEnabled()) {
                            return;
                        }
                        break;
                    case 2:
                        avTiming.setEnabled(true);
                        if (!avWhiteList.isEnabled()) {
                            return;
                        }
                        break;
                    case 4:
                        // Undoes the white-list flip after a failed or timed-out set: the listener
                        // is detached around setChecked so the revert does not send another
                        // command.
                        cbWhiteList.setOnCheckedChangeListener(null);
                        cbWhiteList.setChecked(!cbWhiteList.isChecked());
                        cbWhiteList.setOnCheckedChangeListener(DeviceSettingActivity.this);
                        return;
                    case 5:
                        // Same revert for the timing switch, used after code 84 fails or its
                        // 10-second timeout fires.
                        cbTiming.setOnCheckedChangeListener(null);
                        cbTiming.setChecked(!cbTiming.isChecked());
                        cbTiming.setOnCheckedChangeListener(DeviceSettingActivity.this);
                        return;
                    default:
                        return;
                }
                dismissDialogs();
            }
        };
    }

    /**
     * 绑定各种监听器
     */
    private void bindListeners() {
        // The timing checkbox is deliberately left out here; its listener is attached only in
        // getTimingState after the device reports its state.
        btnSubmit.setOnClickListener(this);
        rlRootBirthday.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        rlRootUser.setOnClickListener(this);
        avWhiteList.setOnParentClickListener(this);
        avSosContact.setOnParentClickListener(this);
        avTiming.setOnParentClickListener(this);
        avSetData.setOnParentClickListener(this);
        cb1.setOnCheckedChangeListener(this);
        cb2.setOnCheckedChangeListener(this);
    }

    /**
     * 查看设备信息
     */
    private void refreshView() {
        // 如果是绑定设备，初始化设备信息即可
        if (isBindMode) {
            // Bind mode has no existing device, so only the IMEI being bound is shown.
            tvImei.setText(bindImei);
            return;
        }
        // 设置设备信息接口以下部分必须初始化
        if (deviceBean != null) {
            CommonUtils.loadUrlWithDefault(imgIcon, deviceBean.iconUrl);
            tvImei.setText(deviceBean.imei);
            etName.setText(deviceBean.name);
            // Puts the cursor at the end of the loaded name, so for a 5-character name the
            // selection is 5.
            etName.setSelection(etName.getText().toString().length());
            SystemUtils.focusView(etName);
            // Non-positive height or weight is shown as "0" instead of a negative number.
            etHeight.setText(deviceBean.height > 0 ? String.valueOf(deviceBean.height) : "0");
            etWeight.setText(deviceBean.weight > 0 ? String.valueOf(deviceBean.weight) : "0");
            tvBirthday.setText(deviceBean.birthday);
            // Gender 1 selects male; any other value, including 0 for unset, selects female,
            // matching the "1"/"2" sent on submit.
            rgGender.check(deviceBean.gender == 1 ? R.id.rb_man : R.id.rb_woman);
            // Switch rows stay disabled and the white-list listener detached until the query
            // replies or timeouts arrive. Because DeviceInfoReceiver also calls this method, a
            // broadcast puts the rows back into this state.
            cbWhiteList.setEnabled(false);
            avWhiteList.setEnabled(false);
            cbWhiteList.setOnCheckedChangeListener(null);
            cbTiming.setEnabled(false);
            avTiming.setEnabled(false);
        }
    }

    /**
     * 请求所有状态
     */
    private void requestAllStates() {
        // The white-list query goes first and the timing query follows 200 ms later; each one arms
        // its own 10-second fallback message.
        showLoadingDialog(this);
        requestWhiteListState();
        handler.postDelayed(this::requestTimingState, 200);
    }

    /**
     * 请求定时开关
     */
    private void requestTimingState() {
        // Asks the device for its timed on/off settings; the reply arrives as cmdType 86 and is
        // handled by getTimingState.
        MsgSender.sendData(this, PacketBuilder.buildStatusMessage(userMobile, deviceBean.imei));
        // If no reply cancels it within 10 seconds, message 2 enables the timing row anyway so the
        // screen does not stay locked behind the dialog.
        handler.sendEmptyMessageDelayed(2, 10000L);
    }

    /**
     * 请求白名单开关状态信息
     */
    private void requestWhiteListState() {
        // Asks for the white-list switch state; the reply arrives as cmdType 62.
        MsgSender.sendData(this, PacketBuilder.buildQueryMessage(userMobile, deviceBean.imei));
        handler.sendEmptyMessageDelayed(1, 10000L);
    }

    /**
     * 提交用户数据
     */
    private void submitDataAction() {
        // 儿童手表弹出提示，必须勾选
        if (isWatchDevice && rlWatchTips.getVisibility() == View.VISIBLE) {
            showToast(R.string.txt_agree_watch_tips);
            return;
        }
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.txt_tip_name);
            return;
        }
        File imgFile = getCurrentFile();
        // Binding requires an icon, either a freshly picked file or an existing icon path; editing
        // an existing device does not.
        if (isBindMode && imgFile == null && TextUtils.isEmpty(iconPath)) {
            showToast(R.string.txt_tip_icon);
            return;
        }
        showLoadingDialog(this);
        HttpRequest request = HttpManager.newPostBuilder();
        request.url(isBindMode ? "http://service.example/api/index.php/bind/set_imei_info"
                : "http://service.example/api/index.php/bind/update_imei_info");
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.addParam("name", name);
        // Sex is sent as "1" for male and "2" for female, which refreshView maps back when it
        // reads gender.
        bodyRequest.addParam("sex", rbMan.isChecked() ? "1" : "2");
        bodyRequest.addParam("birthday", tvBirthday.getText().toString());
        bodyRequest.addParam("height", etHeight.getText().toString());
        bodyRequest.addParam("weight", etWeight.getText().toString());
        // When editing, the IMEI comes from the group's active device rather than from deviceBean.
        bodyRequest.addParam("imei", isBindMode ? bindImei : groupBean.activeDeviceImei);
        bodyRequest.addParam("time_difference", DateUtil.getTimezoneOffsetHours() + "");
        bodyRequest.addParam("timezone", DateUtil.getTimezoneId());
        bodyRequest.addParam("id", groupBean.id + "");
        bodyRequest.tag(this);
        // A picked file is uploaded as multipart "img" and takes precedence over an existing
        // iconPath, which is sent only as a URL.
        if (imgFile != null) {
            bodyRequest.addFile("img", imgFile.getName(), imgFile);
        } else if (!TextUtils.isEmpty(iconPath)) {
            bodyRequest.addParam("image_url", iconPath);
        }
        bodyRequest.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int code, String msg) {
                dismissDialogs();
                // Only code 0 counts as success; any other code shows the server message and keeps
                // the screen open.
                if (code == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    DeviceBean newDevice;
                    // Bind mode builds a fresh DeviceBean with the bound IMEI and expiry, while
                    // edit mode writes the returned fields into the existing deviceBean.
                    if (isBindMode) {
                        newDevice = new DeviceBean();
                        newDevice.imei = bindImei;
                        newDevice.expireDay = data.optInt("expire_day");
                    } else {
                        newDevice = deviceBean;
                    }
                    newDevice.name = data.optString("name");
                    newDevice.gender = data.optInt("sex");
                    newDevice.height = JsonBeanParser.optFloat(data, "height");
                    newDevice.weight = JsonBeanParser.optFloat(data, "weight");
                    newDevice.birthday = data.optString("birthday");
                    String iconUrl = data.optString("img");
                    // An empty "img" in the reply keeps the previous icon URL instead of clearing
                    // it.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        newDevice.iconUrl = iconUrl;
                    }
                    if (isBindMode) {
                        // The new device is attached to the group and made current before the
                        // ADD_DEVICE broadcast, so receivers reading GroupSession see it.
                        groupBean.bindDevice(newDevice);
                        GroupSession.getInstance().currentDevice = newDevice;
                        sendLocalBroadcast("com.torbevio.wefam.ADD_DEVICE");
                        showToast(R.string.txt_bind_device_success);
                        MsgSender.sendData(DeviceSettingActivity.this, PacketBuilder.buildGroupRequest(userMobile, groupBean.id, bindImei));
                    } else {
                        groupBean.updateDevice(deviceBean);
                        sendLocalBroadcast("com.torbevio.wefam.UPDATE_DEVICE_INFO");
                        showToast(R.string.txt_set_device_success);
                        // After an edit, a rename packet for the group is sent over IM; the result
                        // is then RESULT_OK and the screen closes.
                        MsgSender.sendData(DeviceSettingActivity.this, PacketBuilder.buildRenameMessage(userMobile, groupBean.id, 2, "", ""));
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(msg);
                }
            }
        });
    }


    /**
     * 查找手机
     */
    private void findPhoneAction() {
        EventHelper eventHelper = EventHelper.getInstance();
        // The analytics event is sent even when the IM channel is not ready; only the packet send
        // is gated by checkChatReady.
        eventHelper.addParam("device_imei", deviceBean.imei);
        eventHelper.sendEvent("e_findphone_clicks");
        if (CommonUtils.checkChatReady(this)) {
            // The device answers with cmdType 114, where a non-200 code shows a search-failed
            // toast.
            MsgSender.sendData(this, PacketBuilder.buildRemoveMessage(userMobile, deviceBean.imei));
        }
    }

    /**
     * 设置设备时间：先选择日期
     */
    private void showSelectTimePicker() {
        // The current moment is split at the space into a date part, used to preselect the day,
        // and a time part, later used to preselect the clock.
        String[] timeArr = PathConstants.dateTimeFormat.format(new Date()).split(" ");
        if (selectTimePop == null) {
            selectTimePop = new SelectTimePop(this);
        }
        // The same SelectTimePop is shared with the birthday picker, so future mode and the
        // listener are reset every time before showing it.
        selectTimePop.setFutureMode(false);
        selectTimePop.setDate(timeArr[0]);
        selectTimePop.setOnSelectListener(time -> {
            scheduleTimePicked(timeArr, time);
        });
        selectTimePop.show(this);
    }

    private void showBirthdayPicker() {
        if (selectTimePop == null) {
            selectTimePop = new SelectTimePop(this);
        }
        selectTimePop.setFutureMode(true);
        // Preselects the stored birthday when a device exists; bind mode passes an empty string.
        selectTimePop.setDate(deviceBean != null ? deviceBean.birthday : "");
        selectTimePop.setOnSelectListener(time -> {
            setBirthdayText(time);
        });
        selectTimePop.show(this);
    }

    private void setBirthdayText(String birthdayDate) {
        tvBirthday.setText(birthdayDate);
    }

    private void scheduleTimePicked(String[] timeArr, String selectedDate) {
        // Waits 300 ms after the date is chosen before opening the time popup, using the handler
        // so onDestroy can cancel it.
        handler.postDelayed(() -> showTimePickerForSlot(timeArr, selectedDate), 300);
    }

    private void showTimePickerForSlot(String[] timeArr, String selectedDate) {
        // timeArr[1] is the time of day when the date picker was opened and becomes the time
        // preselected in TimePop.
        showTimePicker(timeArr[1], selectedDate);
    }

    /**
     * 显示时间选择器
     *
     * @param title        默认选中的时间，如08:00
     * @param selectedDate 选择的哪一天
     */
    private void showTimePicker(String title, String selectedDate) {
        if (timePop == null) {
            timePop = new TimePop(this);
        }
        timePop.setSelectedTime(title);
        timePop.setOnSelectListener(time -> {
            saveDeviceTime(selectedDate, time);
        });
        timePop.show(this);
    }

    /**
     * 保存用户时间
     *
     * @param selectedDate 选择的哪一天
     * @param time         选择的时间：09:00
     */
    private void saveDeviceTime(String selectedDate, String time) {
        String[] splits = time.split(":");
        // Pads a seconds field when the picked time has only hours and minutes: "09:00" splits
        // into 2 parts and becomes "09:00:00", while "09:00:30" has 3 parts and is kept as it is.
        String date = selectedDate + " " + time + (splits.length > 2 ? "" : ":00");
        try {
            Date format = PathConstants.dateTimeFormat.parse(date);
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
            }
            // Reformats the parsed moment into the device's compact form, such as 09:00:00
            // becoming the HHmmss part "090000".
            date = dateFormat.format(format);
            if (CommonUtils.checkChatReady(this)) {
                showLoadingDialog(this);
                MsgSender.sendData(this, PacketBuilder.buildSetTimeMessage(userMobile, deviceBean.imei, date));
            }
        } catch (Exception e) {
            // A parse failure only logs; no dialog is shown and no packet is sent.
            AppLog.logError("设置设备时间异常：解析时间错误");
        }
    }

    /**
     * 拼接textView
     */
    private void setClickableText(TextView textView, String content) {
        // The link text is marked by a pair of '#' characters. For "Read #terms# now", start is 5
        // and the last '#' is at 11, so end is 10; once both marks are removed, "terms" occupies
        // characters 5 to 10.
        int start = content.indexOf("#");
        try {
            int end = content.lastIndexOf("#") - 1;   // 去掉开头的#后，结束位置前移一位
            content = content.replaceAll("#", "");
            SpannableString spannableString = new SpannableString(content);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.main_color));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    CommonWebActivity.start(DeviceSettingActivity.this, getString(R.string.txt_clause), "http://service.example/api/index.php/display/service?index=5");
                }
            };
            // Without any '#', start is -1 and end is -2, so setSpan throws and the catch falls
            // back to the plain text.
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } catch (Exception e) {
            AppLog.logError("异常：" + e.getMessage());
            textView.setText(content);
        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the link
        // would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onIconChanged(Uri uri, File file, boolean isChanged, String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            CommonUtils.loadUrl(imgIcon, iconUrl);
        } else {
            CommonUtils.loadUriInto(imgIcon, uri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // Result from DeviceTimingActivity, started from onParentClick with request code
                // 4096.
                case 4096:
                    DeviceTimingBean bean = (DeviceTimingBean) data.getSerializableExtra("device_timing_bean");
                    if (bean == null) {
                        return;
                    }
                    timingBean = bean;
                    refreshTimingText();
                    // 此时如果为开启状态，在设置需要重新发送定时设置
                    if (cbTiming.isChecked()) {
                        // While the switch is on, the device is still running the old range, so
                        // the edited range is sent at once; if it is off, the range is only
                        // remembered.
                        MsgSender.sendData(this, PacketBuilder.buildSetTimeRangeMessage(userMobile, deviceBean.imei, timingBean));
                    }
                    break;
                case 4097:
                    // Result from the white-list editor (request code 4097). Unchecking here fires
                    // onCheckedChanged with the listener attached, which sends the close command
                    // to the device.
                    if (data.getBooleanExtra("is_delete_all", false) && cbWhiteList.isChecked()) {
                        cbWhiteList.setChecked(false);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.cb_white_list: // 设置白名单开关状态
                if (isChecked) { // 为开启状态才是正常开启，否则是关闭，不需要统计
                    EventHelper eventHelper = EventHelper.getInstance();
                    eventHelper.addParam("device_imei", deviceBean.imei);
                    eventHelper.sendEvent("e_whiteListOn_clicks");
                }
                showLoadingDialog(this);
                // The box is already flipped when the command is sent, and message 4 reverts it if
                // no cmdType 60 reply cancels the timeout within 10 seconds.
                MsgSender.sendData(this, PacketBuilder.buildTypeMessage(userMobile, deviceBean.imei, isChecked ? 1 : 0));
                handler.sendEmptyMessageDelayed(4, 10000L);
                break;
            case R.id.cb_timing:  // 定时开关
                showLoadingDialog(this);
                // Turning timing on before the device reported any range falls back to
                // DeviceTimingBean.getDefault().
                if (isChecked && timingBean == null) {
                    timingBean = DeviceTimingBean.getDefault();
                    AppLog.logInfo("创建默认定时开关对象");
                }
                if (isChecked) {      // 统计
                    EventHelper eventHelper = EventHelper.getInstance();
                    eventHelper.addParam("device_imei", deviceBean.imei);
                    eventHelper.sendEvent("e_phoneOnoff_clicks");
                }
                // Sending a null range means switch timing off; the bean itself is kept so the
                // range can be reused later.
                MsgSender.sendData(this, PacketBuilder.buildSetTimeRangeMessage(userMobile, deviceBean.imei, isChecked ? timingBean : null));
                handler.sendEmptyMessageDelayed(5, 10000L);    // 超时发送5表示要还原
                break;
            case R.id.cb_1:
            case R.id.cb_2:
                tvAgree.setEnabled(cb1.isChecked() && cb2.isChecked());
                break;
        }
    }

    @Override
    public void onParentClick(View view) {
        switch (view.getId()) {
            case R.id.av_white_list:    // 白名单
                Intent intent = new Intent(this, WhiteListActivity.class);
                intent.putExtra("is_white_list", true);
                startActivityForResult(intent, 4097);
                break;
            case R.id.av_sos_contact:   // 紧急联系人设置
                openActivity(EmergencyContactActivity.class);
                break;
            case R.id.av_timing:    // 设置定时开关
                DeviceTimingActivity.start(this, timingBean, 4096);
                break;
            case R.id.av_set_data:  // 设置时间
                showSelectTimePicker();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit: // 确认
                submitDataAction();
                break;
            case R.id.rl_root_user:
                showImagePicker(true, false);
                break;
            case R.id.tv_search: // 查找手机
                findPhoneAction();
                break;
            case R.id.tv_agree: // 勾选协议
                // Agreeing hides the tips block, which is the condition submitDataAction checks
                // before it allows a submit.
                if (cb1.isChecked() && cb2.isChecked()) {
                    rlWatchTips.setVisibility(View.GONE);
                } else {
                    return;
                }
                break;
            case R.id.rl_root_birthday:
                // Hides the keyboard left open by the name, height or weight field so the date
                // popup is not covered.
                SystemUtils.hideKeyboard(getCurrentFocus());
                showBirthdayPicker();
                break;
        }
    }

    /**
     * 获取定时关机状态
     *
     * @param msgObj    IM返回的数据
     * @param errorCode IM返回的状态码
     */
    private void getTimingState(JSONObject msgObj, int errorCode) {
        // Cancels the 10-second fallback for message 2, because a real reply has arrived.
        handler.removeMessages(2);
        boolean checkBoolean = false;
        if (errorCode == 200) {
            cbTiming.setEnabled(true);
            if (msgObj.has("type")) {
                String type = msgObj.optString("type");
                // Only a "type" of "opening" counts as on; its range is parsed from the nested
                // object with that same key, and any other type clears timingBean.
                checkBoolean = TextUtils.equals("opening", type);
                timingBean = checkBoolean ? DeviceTimingBean.getDeviceTiming(msgObj.optJSONObject(type)) : null;
            }
        } else if (errorCode == 204) {
            cbTiming.setEnabled(true);
            AppLog.logError("定时开关关闭或没数据");
        } else {
            showToast(R.string.txt_read_timing_failed);
            AppLog.logError("获取定时开关数据失败");
        }
        // The state is applied before the listener is attached, so this setChecked does not send a
        // set command back to the device.
        cbTiming.setChecked(checkBoolean);
        // Enables the timing row and, if the white-list row is already enabled, dismisses the
        // loading dialog.
        handler.sendEmptyMessage(2);
        cbTiming.setOnCheckedChangeListener(DeviceSettingActivity.this);
        refreshTimingText();
    }

    /**
     * 刷新定时开关文本
     */
    public void refreshTimingText() {
        // Both lines are hidden while no range is known and shown as the start and end hour and
        // minute once a range exists.
        tvTimingOpen.setVisibility(timingBean != null ? View.VISIBLE : View.GONE);
        tvTimingClose.setVisibility(timingBean != null ? View.VISIBLE : View.GONE);
        if (timingBean != null) {
            // 显示文本刷新
            tvTimingOpen.setText(getString(R.string.txt_next_open_and_close, timingBean.startHour, timingBean.startMin));
            tvTimingClose.setText(getString(R.string.txt_next_close_and_close, timingBean.endHour, timingBean.endMin));
        }
    }

    /**
     * 接受IM发来指令逻辑
     */
    class ResponseListener extends IMDispatchAdapter {
        @Override
        public void onDataReceived(int did, int packetIndex, int cmdType, JSONObject jsonObject) {
            // Packets that do not pass PacketHeaders.isType64 are ignored, and errorCode is read
            // from the "code" field of each remaining reply.
            if (!PacketHeaders.isType64(packetIndex)) {
                return;
            }
            int errorCode = jsonObject.optInt("code");
            switch (cmdType) {
                case 60: // 设置白名单开关返回
                    dismissDialogs();
                    handler.removeMessages(4);
                    // Any code other than 200 reverts the white-list box at once through message
                    // 4; code 204 gets its own empty-list toast.
                    if (errorCode != 200) {
                        handler.sendEmptyMessage(4);
                        if (errorCode == 204) {
                            AppLog.logError("白名单列表可能为空，无法打开");
                            showToast(R.string.txt_open_failed_white_empty);
                            return;
                        }
                        showToast(R.string.txt_failed_and_retry);
                        return;
                    }
                    // Cases that break out of the switch reach the shared success toast at the
                    // end; this happens only for codes 60, 88 and 84 with code 200.
                    break;
                case 88: // 设置设备时间返回
                    dismissDialogs();
                    switch (errorCode) {
                        case 200:
                            break;
                        case 204:
                            showToast(R.string.txt_unreachable);
                            return;
                        // Codes 205 and 208 are logged and show a failure toast. Unlisted codes
                        // end silently.
                        case 205:
                        case 208:
                            AppLog.logError("设置时间失败： errorCode = " + errorCode);
                            showToast(R.string.txt_failed_and_retry);
                            return;
                        default:
                            return;
                    }
                    break;
                case 84: // 设置定时开关返回
                    dismissDialogs();
                    // Cancels the pending revert for the timing switch; on failure the revert is
                    // sent at once instead.
                    handler.removeMessages(5);
                    if (errorCode == 200) {
                        refreshTimingText();
                    } else {
                        handler.sendEmptyMessage(5);
                        if (errorCode == 204) {
                            showToast(R.string.txt_unreachable);
                            return;
                        }
                        showToast(R.string.txt_failed_and_retry);
                        return;
                    }
                    break;
                case 62: // 获取白名单开关状态返回
                    // Cancels the query timeout. Non-200 codes leave the box as it is, but the row
                    // is still enabled through message 1.
                    handler.removeMessages(1);
                    if (errorCode == 200) {
                        boolean isOpen = jsonObject.optInt("type") == 1;
                        cbWhiteList.setChecked(isOpen);
                    }
                    handler.sendEmptyMessage(1);
                    cbWhiteList.setOnCheckedChangeListener(DeviceSettingActivity.this);
                    return;
                case 86: // 获取定时开关数据返回
                    getTimingState(jsonObject, errorCode);
                    return;
                case 114:
                    if (errorCode != 200) {
                        showToast(R.string.txt_search_failed);
                        return;
                    }
                    // A successful search reply shows the loading dialog that belongs to this
                    // activity.
                    showLoadingDialog();
                    return;
                default:
                    return;
            }
            showToast(R.string.txt_success);
        }

        @Override
        public void onLoginSuccess() {
            // 可以初始化app数据
            if (!initialized) {
                requestAllStates();
            }
            initialized = true;
            cbTiming.setEnabled(true);
            cbWhiteList.setEnabled(true);
        }

        @Override
        public void onDisconnection() {
            // A lost connection disables both switches so no command is sent while the IM channel
            // is down.
            dismissDialogs();
            cbTiming.setEnabled(false);
            cbWhiteList.setEnabled(false);
        }
    }

    private class DeviceInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions in the filter are handled; a null intent or an empty action is
            // ignored.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            switch (intent.getAction()) {
                case ACTION_UPDATE_DEVICE_INFO:
                case ACTION_UPDATE_GROUP_MEMBER:
                    // Reloads both beans from GroupSession, because another screen changed them,
                    // and redraws the profile fields.
                    groupBean = GroupSession.getInstance().currentGroup;
                    deviceBean = GroupSession.getInstance().currentDevice;
                    refreshView();
                    break;
            }
        }
    }

    /**
     * Unlike the showLoadingDialog(this) calls elsewhere, this one keeps a single LoadingDialog
     * instance, creates it on first use and reuses it after that.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void registerDeviceInfoReceiver() {
        // Registers at most once; onDestroy unregisters it through LocalBroadcastManager.
        if (deviceInfoReceiver == null) {
            deviceInfoReceiver = new DeviceInfoReceiver();
            IntentFilter filter = new IntentFilter(ACTION_UPDATE_DEVICE_INFO);
            filter.addAction(ACTION_UPDATE_GROUP_MEMBER);
            LocalBroadcastManager.getInstance(this).registerReceiver(deviceInfoReceiver, filter);
        }
    }

    /**
     * Opens the screen in bind mode for the given IMEI. The caller receives RESULT_OK on
     * requestCode once the bind succeeds.
     */
    public static void start(BaseActivity activity, String imei, boolean isWatchDevice, int requestCode) {
        Intent intent = new Intent(activity, DeviceSettingActivity.class);
        intent.putExtra("bind_imei", imei);
        intent.putExtra("is_bind_device", true);
        intent.putExtra("is_watch_device", isWatchDevice);
        activity.startActivityForResult(intent, requestCode);
    }
}
