/*
 * Shows a device's icon, name, gender and IMEI, taken from the "device_bean" extra, and lets the
 * user start a one-to-one chat with it. The send button first asks GroupSession for an existing
 * group for the device. If one exists, enterSingleChat trims the activity stack and opens
 * NewChatActivity one second later on the main-thread handler. Otherwise it posts a create_groups
 * request with type 2 and the IMEI as phone, and on success only sends a local UPDATE_GROUP_LIST
 * broadcast carrying the new group's id and invite code. initViews sets both device and handler,
 * and everything else reads them.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.callback.JsonResponseCallback;

import org.json.JSONObject;

/**
 * 设备用户信息activity
 */
public class DeviceUserActivity extends BaseActivity {

    @BindView(R.id.imgIcon)
    RoundedImageView imgIcon;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvGender)
    TextView tvGender;
    @BindView(R.id.tvImei)
    TextView tvImei;
    @BindView(R.id.btnSend)
    Button btnSend;

    /**
     * Set only in initViews from the intent. The activity finishes when it is null or has an empty
     * IMEI, so later code reads device.imei without checks.
     */
    private DeviceBean device;

    /**
     * Main-looper handler created in initViews only after the device check passes; it stays null
     * when initViews returns early, which is why onDestroy tests it.
     */
    private Handler handler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping all pending runnables stops the delayed chat launch from starting
            // NewChatActivity after this activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131492901;
    }

    /**
     * The loading dialog shown here is dismissed either by the delayed runnable in enterSingleChat
     * or by the HTTP callback, depending on which branch runs.
     */
    @OnClick(R.id.btnSend)
    public void sendMsg() {
        showLoadingDialog(this);

        // 如果已经存在该设备的单聊 直接进入聊天
        GroupBean group = GroupSession.getInstance().getGroupByDevice(device);
        if (group != null) {
            enterSingleChat(group);
            return;
        }

        //先创建群数据
        BodyRequest request = (BodyRequest) HttpManager.newPostBuilder();
        request.url("http://api.example/api/index.php/bind/create_groups");
        request.addParam("type", "2");
        request.addParam("phone", device.imei);

        request.tag(this);
        request.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int code, String msg) {
                dismissDialogs();
                // Code 0 means the group was created; any other code only shows the server's
                // message and leaves the user on this screen.
                if (code == 0) {
                    Intent intent = new Intent("com.torbevio.wefam.UPDATE_GROUP_LIST");
                    JSONObject data = response.optJSONObject("data");
                    // Without a data object the broadcast still goes out, but with no enter-chat
                    // flag, group id or invite code; optLong yields 0 when id is absent.
                    if (data != null) {
                        intent.putExtra("com.torbevio.wefam.EXTRA_IS_ENTER_SINGLE_CHAT", true);
                        intent.putExtra("group_id", data.optLong("id"));
                        intent.putExtra("invite_code", data.optString("invite_code"));
                    }
                    // Nothing here opens the chat on this path; the only result is this local
                    // broadcast.
                    LocalBroadcastManager.getInstance(DeviceUserActivity.this).sendBroadcast(intent);
                } else {
                    showToast(msg);
                }
            }
        });

    }

    private void enterSingleChat(final GroupBean group) {
        // Leaves only MainActivity and this activity on the stack, so once this one finishes
        // NewChatActivity sits directly above MainActivity.
        ActivityStack.finishAllExceptClasses(MainActivity.class, getClass());
        // The dialog is dismissed and the chat opened only after one second; onDestroy's
        // removeCallbacksAndMessages cancels this if the activity dies first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.logInfo("进入单聊");
                dismissDialogs();

                // Setting currentGroup before startActivity makes the group available through
                // GroupSession when NewChatActivity starts.
                GroupSession.getInstance().currentGroup = group;
                Intent intent = new Intent(DeviceUserActivity.this, NewChatActivity.class);
                // NewChatActivity reads a GroupMemberBean, so the device goes in as its member
                // entry, built the way GroupBean.bindDevice builds one.
                GroupMemberBean member = new GroupMemberBean(device.imei);
                member.name = device.name;
                member.imageUrl = device.iconUrl;
                member.imei = device.imei;
                member.isDevice = true;
                intent.putExtra("group_member_bean", (Parcelable) member);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    @Override
    protected void initViews() {
        setTitleResource(2131689591);
        // The extra must be a serialized DeviceBean; a missing extra or blank IMEI ends the
        // activity before any view is filled or the handler is created.
        device = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        if (device == null || TextUtils.isEmpty(device.imei)) {
            AppLog.logError("数据异常");
            finish();
            return;
        }

        handler = new Handler(getMainLooper());
        CommonUtils.loadUrlWithDefault(imgIcon, device.iconUrl);
        tvName.setText(device.name);
        // Gender value 1 selects the first string resource; every other value, including an unset
        // one, selects the second.
        tvGender.setText(device.gender == 1 ? 2131689719 : 2131689954);
        tvImei.setText(device.imei);
    }
}
