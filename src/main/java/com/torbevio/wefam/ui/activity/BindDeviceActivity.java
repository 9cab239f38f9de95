/*
 * Screen that binds a device, identified by IMEI, to the current group. The user either types the
 * code into a NumericCodeDialog or scans it with ScanCodeActivity (request 4096); a scanned result
 * is checked with CommonUtils.isImei and shown prefilled in the same dialog. Submitting the dialog
 * calls bindDevice, which posts the group id and IMEI. On success it opens DeviceSettingActivity
 * (request 4097), and a successful return from there closes this screen.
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
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.dialog.NumericCodeDialog;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.zxing.ScanCodeActivity;

import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.net.callback.JsonResponseCallback;

import org.json.JSONObject;

/**
 * 绑定设备
 */
public class BindDeviceActivity extends BaseActivity implements View.OnClickListener, DialogUtil.DialogCallback {

    @BindView(R.id.rlScan)
    RelativeLayout rlScan;
    @BindView(R.id.rlCode)
    RelativeLayout rlCode;
    @BindView(R.id.textView)
    TextView textView;

    private NumericCodeDialog resultDialog;

    /**
     * 绑定设备
     */
    private void bindDevice(String imei) {
        // The loading dialog is shown before the group check. With no current group the activity
        // finishes, and the base onDestroy dismisses the dialog.
        showLoadingDialog(this);
        GroupBean group = GroupSession.getInstance().currentGroup;
        if (group == null) {
            finish();
            return;
        }
        EventHelper helper = EventHelper.getInstance();
        helper.addParam("group_id", group.id);
        helper.sendEvent("e_bind_clicks");
        HttpRequest requestBuilder = HttpManager.newPostBuilder();
        requestBuilder.url("http://service.example/api/index.php/bind/group_bind_imei");
        BodyRequest bodyBuilder = (BodyRequest) requestBuilder;
        bodyBuilder.addParam("id", group.id + "");
        bodyBuilder.addParam("imei", imei);
        // Tagging with this activity lets the base onDestroy cancel the request if the screen
        // closes first.
        bodyBuilder.tag(this);
        bodyBuilder.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int errorNo, String errorMsg) {
                //关闭等待对话框
                dismissDialogs();
                // errorNo 0 means success. device_type 1 marks an Android device; a missing body
                // or data object leaves the flag false.
                if (errorNo == 0) {
                    boolean isAndroidDevice = false;
                    if (jsonObject != null) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            int deviceType = data.optInt("device_type");
                            isAndroidDevice = deviceType == 1;
                        }
                    }
                    DeviceSettingActivity.start(BindDeviceActivity.this, imei, isAndroidDevice, 4097);
                } else {
                    showToast(errorMsg);
                }
            }
        });
    }

    public void showResultDialog(String result) {
        // One dialog is reused for manual entry and for scan results. setInputText replaces any
        // earlier text, and manual entry passes an empty string.
        if (resultDialog == null) {
            resultDialog = new NumericCodeDialog(this);
        }
        resultDialog.setInputText(result);
        resultDialog.show();
    }

    @Override
    public void onInputSubmit(String input) {
        bindDevice(input);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result is ignored for both request codes, so leaving device settings without OK
        // keeps this screen open.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 4096:
                if (data == null) {
                    return;
                }
                String result = data.getStringExtra("result_code");
                int messageId;
                // Empty scan text shows scan_error and a non-IMEI shows not_imei; a valid IMEI
                // opens the dialog instead of a toast.
                if (TextUtils.isEmpty(result)) {
                    messageId = R.string.scan_error;
                } else {
                    if (CommonUtils.isImei(result)) {
                        AppLog.logInfo("获取到的结果为：" + result);
                        showResultDialog(result);
                        return;
                    } else {
                        messageId = R.string.not_imei;
                    }
                }
                showToast(messageId);
                break;
            case 4097:
                finish();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rlCode:
                showResultDialog("");
                break;
            case R.id.rlScan:
                intent = new Intent();
                intent.setClass(this, ScanCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 4096);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_device;
    }

    @Override
    protected void initViews() {
        // Click handling is wired by hand; the @BindView fields are already filled by the base
        // onCreate before initViews runs.
        setTitleResource(R.string.bind_device);
        rlScan.setOnClickListener(this);
        rlCode.setOnClickListener(this);
    }
}
