/*
 * Shows one group member's profile (avatar, name, phone) and opens a one-to-one chat with that
 * member. initViews reads the member from the launching intent and creates a main-thread handler.
 * The send button's sendMsg either reuses a group that GroupSession already knows for this member
 * or asks the server to create one. A known group goes through enterSingleChat, which trims the
 * activity stack and starts the chat screen a second later; a newly created group is announced by
 * local broadcast instead. onDestroy drops any delayed chat start still pending.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

import app.net.http.HttpManager;
import app.net.callback.JsonResponseCallback;

import org.json.JSONObject;

public class GroupUserActivity extends BaseActivity {

    @BindView(R.id.img_icon)
    RoundedImageView imgIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.btn_send)
    Button btnSend;

    /**
     * Set once in initViews from the intent; every later method assumes it is non-null and not a
     * device.
     */
    private GroupMemberBean groupMember;
    /**
     * Main-looper handler used only for the delayed chat start; it stays null if initViews
     * returned early, which is why onDestroy checks it.
     */
    private Handler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_user;
    }

    @OnClick(R.id.btn_send)
    public void sendMsg() {
        // The loading dialog is closed either in the delayed runnable of enterSingleChat or in the
        // HTTP callback, depending on which branch runs.
        showLoadingDialog(this);
        // An existing group for this member skips the server request entirely.
        final GroupBean group = GroupSession.getInstance().getGroupByMember(groupMember);
        if (group != null) {
            enterSingleChat(group);
            return;
        }

        HttpManager.newPostBuilder()
                .url("https://app-server.example/api/index.php/bind/create_groups")
                .addParam("type", "2")
                .addParam("phone", groupMember.isDevice ? groupMember.imei : groupMember.phone)
                .tag(this)
                .build()
                .execute(new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response, int errorCode, String msg) {
                        dismissDialogs();
                        if (errorCode == 0) {
                            // On success the result is only broadcast; the group ID and invite
                            // code are added only when the response has a data object, so
                            // receivers must also handle the bare intent.
                            Intent intent = new Intent("com.torbevio.wefam.UPDATE_GROUP_LIST");
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                intent.putExtra("com.torbevio.wefam.EXTRA_IS_ENTER_SINGLE_CHAT", true);
                                intent.putExtra("group_id", data.optLong("id"));
                                intent.putExtra("invite_code", data.optString("invite_code"));
                            }
                            LocalBroadcastManager.getInstance(GroupUserActivity.this).sendBroadcast(intent);
                        } else {
                            showToast(msg);
                        }
                    }
                });
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.person_info);
        // A missing member or a device member ends the screen before any view is filled.
        groupMember = getIntent().getParcelableExtra("group_member_bean");
        if (groupMember == null || groupMember.isDevice) {
            AppLog.logError("数据异常");
            finish();
            return;
        }

        handler = new Handler(getMainLooper());
        CommonUtils.loadUrlWithDefault(imgIcon, groupMember.imageUrl);
        tvName.setText(groupMember.name);
        tvPhone.setText(String.format("%s: %s", getString(R.string.phone_file), groupMember.phone));
    }

    private void enterSingleChat(final GroupBean group) {
        // Closes every screen except the main one and this one, so once this finishes the chat
        // opens directly above the main screen.
        ActivityStack.finishAllExceptClasses(MainActivity.class, getClass());
        // Runs one second later; if the activity is destroyed first, onDestroy removes the
        // runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.logInfo("进入单聊");
                dismissDialogs();
                // The chat screen is started after GroupSession's current group is set to the
                // reused group.
                GroupSession.getInstance().currentGroup = group;
                Intent intent = new Intent(GroupUserActivity.this, NewChatActivity.class);
                intent.putExtra("group_member_bean", (Parcelable) groupMember);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, here the delayed chat
            // start.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
