/*
 * Shows the settings for the group held in GroupSession: the member grid, the group name and the
 * device rows, plus actions to invite, remove members, rename, bind, switch or unbind a device,
 * clear chats and leave or dissolve the group. initViews copies GroupSession's currentGroup into
 * groupBean, draws the views, wires click listeners and registers a local broadcast receiver and
 * an IM listener, which onDestroy removes again. Device switching and invitations go over HTTP.
 * Exit, dissolve and unbind are sent as IM packets, and their replies arrive in
 * GroupMessageListener. Every path redraws through refreshMembers and refreshDeviceView, so
 * groupBean and GroupSession's currentDevice must be updated before those calls.
 */
package com.torbevio.wefam.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.CommonDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.dialog.InviteDialog;
import com.torbevio.wefam.ui.interfaces.ItemSelectListener;
import com.torbevio.wefam.ui.pop.BasePop;
import com.torbevio.wefam.ui.pop.CommonListPop;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.DisplayUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.PathConstants;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.view.ArrowView;
import com.torbevio.wefam.ui.view.FlowLayout;

import app.db.dao.GroupDao;
import app.db.dao.MessageDao;
import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.net.callback.JsonResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *群组设置界面
 *
 */
public class GroupSettingActivity extends BaseActivity implements View.OnClickListener, ArrowView.OnParentClickListener, ItemSelectListener<String> {

    /**
     * The fields below are filled by GroupSettingActivity_ViewBinding. btnAdd and btnDel are
     * children of flMemberRoot, and refreshMembers keeps them there while it replaces the member
     * cells around them.
     */
    @BindView(R.id.btn_add)
    ImageButton btnAdd;
    @BindView(R.id.btn_del)
    ImageButton btnDel;
    @BindView(R.id.fl_root)
    FlowLayout flMemberRoot;
    @BindView(R.id.tv_member_count_tips)
    TextView tvMemberCountTips;
    @BindView(R.id.tv_group_name)
    TextView tvGroupName;
    @BindView(R.id.rl_root_modify_name)
    RelativeLayout rlRootModifyName;
    @BindView(R.id.av_imei_qr)
    ArrowView avImeiQr;
    @BindView(R.id.av_bind_device)
    ArrowView avBindDevice;
    @BindView(R.id.av_switch_device)
    ArrowView avSwitchDevice;
    @BindView(R.id.av_unbind_device)
    ArrowView avUnbindDevice;
    @BindView(R.id.av_clear_cache)
    ArrowView avClearCache;
    @BindView(R.id.btn_exit_group)
    Button btnExitGroup;

    /**
     * This is reassigned from GroupSession on every broadcast, so later handlers read the latest
     * group object rather than the one taken in initViews.
     */
    private GroupBean groupBean;//群组
    /**
     * This is computed once in initViews and is not recomputed when broadcasts replace groupBean.
     * It decides whether the bind and unbind rows and btnDel are shown.
     */
    private boolean isAdmin;//是否管理员

    /**
     * The popup and the dialogs below are created lazily on first use, reused afterwards, and
     * dismissed in onDestroy.
     */
    private CommonListPop devicePop;
    private CommonDialog unbindDialog, confirmDialog, clearCacheDialog;
    /**
     * This stays null until registerActionReceiver runs, so onDestroy unregisters it only if
     * initViews got that far.
     */
    private GroupActionReceiver actionReceiver;
    private IMDispatchAdapter messageListener;
    private InviteDialog inviteDialog;
    /**
     * This is set only when an admin sends the dissolve packet. It lets a type 100 reply remove
     * the group only if this screen started the action.
     */
    private boolean exitPending;

    /**
     * This is the gap between cells in a row of five, made by splitting what is left after 224dp
     * into four gaps. For a 1080px-wide screen at density 3: (1080 - 672) / 4 = 102px. Because the
     * field is static, it is computed once, from the screen width at the time the class loads.
     */
    private final static int itemSpacing = (DisplayUtils.screenWidth - DisplayUtils.dpToPx(224)) / 4;//群成员间隔

    /**
     * 刷新群成员
     */
    private void refreshMembers(ArrayList<GroupMemberBean> members) {
        // Null or empty input keeps the grid as it is instead of clearing it.
        if (members == null || members.isEmpty()) {
            AppLog.logWarnWithTag(AppLog.TAG, "数据异常 ： 群成员为空");
            return;
        }
        // On the first call the grid holds only btnAdd and btnDel, so childCount is at least 2 and
        // the cleanup branch runs. That is how a non-admin loses btnDel.
        int childCount = flMemberRoot.getChildCount();
        /* 需要清除之前添加的群成员，避免重复 */
        if (childCount >= 2) {
            // This removes every earlier member cell but keeps the two buttons. i-- reads the same
            // index again because removeView shifts the later children left.
            for (int i = 0; i < childCount; i++) {
                View child = flMemberRoot.getChildAt(i);
                if (child != null && child != btnAdd && child != btnDel) {
                    flMemberRoot.removeView(child);
                    i--;
                }
            }
            if (!isAdmin) flMemberRoot.removeView(btnDel);//非管理员不显示删除按钮
        }
        // Inserting at index i keeps member cells ahead of the buttons, except that the admin goes
        // to index 0. With members A, admin B and C: A goes to 0, then B goes to 0 and pushes A to
        // 1, then C goes to 2. The result is B, A, C, btnAdd, btnDel.
        for (int i = 0; i < members.size(); i++) {
            final GroupMemberBean bean = members.get(i);
            // Null entries are skipped, so indexes for later members still come from their list
            // position.
            if (bean == null) {
                AppLog.logWarnWithTag(AppLog.TAG, "数据异常");
                continue;
            }
            @SuppressLint("InflateParams")
            View view = View.inflate(this, R.layout.view_user_item4add, null);
            // The fixed 40dp width is what itemSpacing assumes. The margin pass below relies on
            // these MarginLayoutParams when it casts.
            view.setLayoutParams(new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dpToPx(40), ViewGroup.LayoutParams.WRAP_CONTENT)));
            ImageView ivHead = view.findViewById(R.id.iv_head);
            TextView tvName = view.findViewById(R.id.tv_name);
            // Without a URL, the layout's own head image stays.
            if (!TextUtils.isEmpty(bean.imageUrl))
                CommonUtils.loadUrlWithPlaceholder(ivHead, bean.imageUrl, R.drawable.ic_head_default);
            tvName.setText(bean.name);
            view.setOnClickListener(v -> openMemberDetail(bean, v));

            int index = i;
            //首个为群主
            if (TextUtils.equals(bean.phone, groupBean.adminPhone))
                index = 0;

            flMemberRoot.addView(view, index);
        }


        // Margins are set for every child by final position, buttons included. With 7 children,
        // index 4 is the fifth cell, so it gets no right margin. Indexes 5 and 6 start the second
        // row and get defaultPadding as their top margin.
        childCount = flMemberRoot.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = flMemberRoot.getChildAt(i);
            if (view != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.topMargin = i >= 5 ? PathConstants.defaultPadding : 0; //每行5个
                lp.rightMargin = (i + 1) % 5 == 0 ? 0 : itemSpacing;
                view.setLayoutParams(lp);
            }
        }

    }

    @NonNull
    private String[] getDeviceNames() {
        // The names are in deviceBeans order, so the position the popup reports to onItemSelected
        // indexes deviceBeans directly.
        String[] names = new String[groupBean.deviceBeans.size()];

        for (int i = 0; i < groupBean.deviceBeans.size(); i++) {
            names[i] = groupBean.deviceBeans.get(i).name;
        }
        return names;
    }

    private void registerActionReceiver() {
        // A second call would register a second receiver, so an existing one ends the call.
        if (actionReceiver != null) return;

        // The receiver listens for the seven group and device actions that GroupActionReceiver
        // switches on.
        IntentFilter filter = new IntentFilter("com.torbevio.wefam.DEL_GROUP_MEMBER");
        filter.addAction("com.torbevio.wefam.UPDATE_GROUP_INFO");
        filter.addAction("com.torbevio.wefam.UPDATE_GROUP_MEMBER");

        filter.addAction("com.torbevio.wefam.UPDATE_GROUP_OR_DEVICE_INFO");
        filter.addAction("com.torbevio.wefam.UPDATE_DEVICE_INFO");
        filter.addAction("com.torbevio.wefam.DELETE_DEVICE");
        filter.addAction("com.torbevio.wefam.ADD_DEVICE");

        actionReceiver = new GroupActionReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
    }

    private void setListeners() {
        // Clicks on the member grid, the name row and the exit button go to onClick. Clicks on the
        // arrow rows go to onParentClick.
        btnAdd.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        rlRootModifyName.setOnClickListener(this);
        btnExitGroup.setOnClickListener(this);
        //设备相关
        avImeiQr.setOnParentClickListener(this);
        avBindDevice.setOnParentClickListener(this);
        avSwitchDevice.setOnParentClickListener(this);
        avUnbindDevice.setOnParentClickListener(this);
        avClearCache.setOnParentClickListener(this);
    }

    /**
     * 打开群组成员详情界面
     */
    private void openMemberDetail(GroupMemberBean bean, View view) {
        // Tapping your own cell does nothing; the match is made by phone against the logged-in
        // user's mobile.
        if (TextUtils.equals(User.getUser().mobile, bean.phone)) return;
        // Device members open DeviceUserActivity with the DeviceBean looked up in the current
        // group. People open GroupUserActivity with the member passed as a Parcelable.
        Class clazz = bean.isDevice ? DeviceUserActivity.class : GroupUserActivity.class;
        Intent intent = new Intent(this, clazz);
        if (bean.isDevice) {
            // 设备成员详情打开
            intent.putExtra("device_bean", GroupSession.getInstance().currentGroup.getDeviceBean(bean));
        } else {
            // 群组成员详情打开
            intent.putExtra("group_member_bean", (Parcelable) bean);
        }
        startActivity(intent);
    }

    private void exitGroup(View view) {
        // If chat is not ready, this returns before the loading dialog is shown.
        if (!CommonUtils.checkChatReady(this)) return;
        showLoadingDialog(this);
        // An admin dissolves the group by sending one removal list: every member, the admin
        // themself and every device IMEI. Others send a plain exit. The reply is handled in
        // GroupMessageListener, which also dismisses the loading dialog.
        if (CommonUtils.isGroupAdmin(groupBean)) {
            // The list is copied so the extra entries do not end up in groupBean.groupMemberBeans.
            ArrayList<GroupMemberBean> beans = new ArrayList<>(groupBean.groupMemberBeans);
            beans.add(new GroupMemberBean(User.getUser().mobile));//to del self
            if (groupBean.deviceBeans != null) {
                for (DeviceBean deviceBean : groupBean.deviceBeans) {
                    beans.add(new GroupMemberBean(deviceBean.imei));
                }
            }
            // This is set before the packet is sent, so it is already true when the type 100 reply
            // is checked.
            exitPending = true;
            //群主, 群内所有人, 所有imei
            MsgSender.sendData(this, PacketBuilder.buildGroupMembersMessage(User.getUser().mobile, groupBean.id, beans));
        } else {
            MsgSender.sendData(this, PacketBuilder.buildGroupExitMessage(User.getUser().mobile, groupBean.id));
        }
        EventHelper track = EventHelper.getInstance();
        track.addParam("group_id", groupBean.id);
        track.sendEvent("e_outGroup_clicks");
    }

    /**
     * This runs whenever the device popup closes, whether or not a device was picked. It logs the
     * click and plays the row's close animation.
     */
    private void onDevicePopDismissed() {
        EventHelper track = EventHelper.getInstance();
        track.addParam("group_id", groupBean.id);
        track.sendEvent("e_changeDevice_clicks");
        avSwitchDevice.playCloseAnimation();
    }

    private void onUnbindConfirmed(View view) {
        unbindDevice();
    }

    private void onClearCacheConfirmed(View view) {
        // This deletes the logged-in user's stored messages for this group, then broadcasts
        // ACTION_CLEAR_CHATS so screens showing the chat can drop it.
        MessageDao.getInstance().deleteByGroup(User.getUser().mobile, groupBean.id);
        sendLocalBroadcast("com.torbevio.wefam.ACTION_CLEAR_CHATS");
        showToast(R.string.clear_chat_cache_toast);
    }

    /**
     * This asks the server for invite text for this group. When errorCode is 0, it opens an SMS to
     * phone with the response's data field as the body. Any other code shows the server's message.
     */
    private void inviteFriends(final String phone){
        EventHelper track = EventHelper.getInstance();
        track.addParam("group_id", groupBean.id);
        track.sendEvent("e_invite_clicks");

        HttpRequest httpRequest = HttpManager.newPostBuilder();
        httpRequest.url("http://api.example/api/index.php/bind/invite_friends");
        BodyRequest bodyRequest = (BodyRequest) httpRequest;
        bodyRequest.addParam("id", "" + groupBean.id);
        bodyRequest.addParam("agent", "WeFAM_Partner_PL");
        bodyRequest.tag(this);
        bodyRequest.build().execute(new JsonResponseCallback() {@Override
            public void onResponse(JSONObject jsonObject, int errorCode, String msg) {
                if (errorCode == 0) {
                    String content = jsonObject.optString("data");
                    SystemUtils.sendSms(GroupSettingActivity.this, phone, content);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    private void refreshDeviceView() {
        // This reads GroupSession's currentDevice, not groupBean, so callers must update
        // currentDevice before calling it.
        DeviceBean deviceBean = GroupSession.getInstance().currentDevice;
        // Without a current device, the switch and unbind rows are hidden. Non-admins never see
        // the unbind row.
        boolean show = deviceBean == null;
        if (!show)
            avSwitchDevice.setText(deviceBean.name);

        avSwitchDevice.setVisibility(show ? View.GONE : View.VISIBLE);
        avUnbindDevice.setVisibility(show || !isAdmin ? View.GONE : View.VISIBLE);
    }

    /**
     * One dialog serves every confirmation; each call replaces its message and its confirm
     * listener.
     */
    private void showConfirmDialog(String msg, View.OnClickListener listener) {
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog(this);
        }
        confirmDialog.setMessage(msg);
        confirmDialog.setOnConfirmListener(listener);
        confirmDialog.show();
    }

    /**
     * The listener is reassigned on every show. A typed phone number goes through inviteFriends,
     * and the contact option opens ContactListActivity in invite mode with the current members
     * passed as contacts.
     */
    private void showInviteDialog() {
        if (inviteDialog == null) {
            inviteDialog = new InviteDialog(this);
        }

        inviteDialog.setActionListener(new InviteDialog.InviteListener() {

            @Override
            public void onInviteCode(String phone) {
                inviteFriends(phone);
            }

            @Override
            public void onContact() {
                ContactListActivity.startInviteMode(GroupSettingActivity.this, GroupSession.toContacts(groupBean.groupMemberBeans));
            }
        });
        inviteDialog.setInviteMode(false);
        inviteDialog.show();
    }

    /**
     * This sends an unbind request for groupBean.activeDeviceImei. State changes only when the
     * type 102 reply arrives. onParentClick checks that the IMEI is non-empty before showing the
     * dialog that leads here.
     */
    private void unbindDevice() {
        EventHelper track = EventHelper.getInstance();
        track.addParam("group_id", groupBean.id);
        track.sendEvent("e_unbind_clicks");
        showLoadingDialog(this);
        MsgSender.sendData(this, PacketBuilder.buildGroupMessage(User.getUser().mobile,
                groupBean.id, groupBean.activeDeviceImei));
    }

    /**
     * position comes from the popup filled by getDeviceNames, so it indexes deviceBeans. Picking
     * the device that is already active returns without a request.
     */
    @Override
    public void onItemSelected(String item, int position) {
        final DeviceBean device = groupBean.deviceBeans.get(position);
        if (device == null) return;
        if (TextUtils.equals(groupBean.activeDeviceImei, device.imei)) return;//避免重复设置

        showLoadingDialog(this);
        HttpRequest request = HttpManager.newPostBuilder();
        request.url("http://api.example/api/index.php/bind/switch_imei");
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.addParam("id", "" + groupBean.id);
        bodyRequest.addParam("imei", device.imei);
        bodyRequest.tag(this);
        bodyRequest.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int errorCode, String msg) {
                // The loading dialog closes on any response, success or not.
                dismissDialogs();
                if (errorCode == 0) {
                    showCancelableProgress(GroupSettingActivity.this, R.string.isLoadMessage, null);
                    // The order matters: activeDeviceImei changes first, currentDevice is then
                    // taken again from groupBean, and only after that do refreshDeviceView and the
                    // popup list read them.
                    groupBean.activeDeviceImei = device.imei;
                    //切换设备 需同时改变当前设备ui
                    GroupSession.getInstance().currentDevice = groupBean.getDeviceBean4List();
                    refreshDeviceView();
                    refreshMembers(groupBean.groupMemberBeans);
                    if (devicePop != null) devicePop.setItems(getDeviceNames());
                    sendLocalBroadcast("com.torbevio.wefam.CHANGED_DEVICE");
                } else {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The member grid buttons, the name row and the exit button are handled here. The arrow
        // rows go to onParentClick.
        switch (v.getId()) {
            case R.id.btn_add:
                showInviteDialog();
                break;
            case R.id.btn_del:
                openActivity(MemberDelActivity.class);
                break;
            case R.id.rl_root_modify_name:
                CreateGroupActivity.start(this, false);
                break;
            case R.id.btn_exit_group:
                // The message depends on admin status: admins are warned that the group will be
                // dissolved, others that they will leave. Confirming calls exitGroup.
                showConfirmDialog(getString(CommonUtils.isGroupAdmin(groupBean) ? R.string.dissolve_group_tips
                        : R.string.exit_group_tips), v1 -> exitGroup(v1));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with addListener in initViews. The popup and the dialogs are dismissed before
        // the receiver is released and the base class tears down.
        IMMessageDispatcher.removeListener(messageListener);

        BasePop.dismissSafely(devicePop);
        DialogUtil.dismiss(unbindDialog);
        DialogUtil.dismiss(confirmDialog);
        DialogUtil.dismiss(clearCacheDialog);
        DialogUtil.dismiss(inviteDialog);

        if (actionReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    public void onParentClick(View v) {
        switch (v.getId()) {
            case R.id.av_bind_device:
                openActivity(BindDeviceActivity.class);
                break;
            case R.id.av_unbind_device:
                // Unbinding needs an active device IMEI. Without one, a toast is shown instead of
                // the dialog.
                if (TextUtils.isEmpty(groupBean.activeDeviceImei)) {
                    showToast(R.string.no_device_tips);
                    return;
                }
                // The dialog text never changes, so the dialog is built and wired only once.
                if (unbindDialog == null) {
                    unbindDialog = new CommonDialog(this, getString(R.string.unbind_tips));
                    unbindDialog.setOnConfirmListener(v1 -> onUnbindConfirmed(v1));
                }
                unbindDialog.show();

                break;
            case R.id.av_clear_cache:
                if (clearCacheDialog == null) {
                    clearCacheDialog = new CommonDialog(this, getString(R.string.clear_chat_cache_tips)
                            , v1 -> onClearCacheConfirmed(v1));
                }
                clearCacheDialog.show();
                break;
            case R.id.av_switch_device:
                // The popup's items are set only when it is first created. Later device changes
                // reach it through onItemSelected and the broadcast receiver.
                ArrayList<DeviceBean> beans = groupBean.deviceBeans;
                if (beans == null || beans.isEmpty()) {
                    AppLog.logWarnWithTag(AppLog.TAG, "数据异常");
                    return;
                }

                if (devicePop == null) {
                    devicePop = new CommonListPop(this);
                    devicePop.setItems(getDeviceNames());
                    devicePop.setOnDismissListener(() -> onDevicePopDismissed());
                }
                // The negative y offset lifts the dropdown by defaultPadding relative to the row.
                int offset = -PathConstants.defaultPadding;
                devicePop.showAsDropDown(v, 0, offset);
                break;
            case R.id.av_imei_qr:
                openActivity(QRCodeActivity.class);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_group;
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.set_group);

        // Without a current group or its member list, the screen finishes before any view,
        // listener or receiver is set up.
        groupBean = GroupSession.getInstance().currentGroup;
        if (groupBean == null || groupBean.groupMemberBeans == null) {
            AppLog.logWarnWithTag(AppLog.TAG, "数据异常");
            finish();
            return;
        }

        isAdmin = CommonUtils.isGroupAdmin(groupBean);
        if (!isAdmin) {
            avBindDevice.setVisibility(View.GONE);
            avUnbindDevice.setVisibility(View.GONE);
        }
        btnExitGroup.setText(isAdmin ? R.string.dissolve_group : R.string.exit_group);

        ((ViewGroup.MarginLayoutParams) btnAdd.getLayoutParams()).rightMargin = itemSpacing;
        // btnAdd gets the same right margin as a member cell. requestLayout applies the changed
        // params.
        btnAdd.requestLayout();

        refreshMembers(groupBean.groupMemberBeans);
        tvGroupName.setText(groupBean.name);
        refreshDeviceView();
        setListeners();
        registerActionReceiver();
        /*监听IM数据*/
        messageListener = new GroupMessageListener();
        // This pairs with removeListener in onDestroy.
        IMMessageDispatcher.addListener(messageListener);
    }

    /**
     * Every action first reloads groupBean from GroupSession, and the screen finishes if the group
     * is gone. DEL_GROUP_MEMBER redraws only the members and UPDATE_GROUP_INFO only the name. The
     * other five actions redraw the name, the members, the device rows and, when there are
     * devices, the popup list.
     */
    private class GroupActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            groupBean = GroupSession.getInstance().currentGroup;
            if (groupBean == null) {
                AppLog.logWarnWithTag(AppLog.TAG, "收到广播时重新赋值发生异常：mGroupBean 为空");
                finish();
                return;
            }

            switch (action) {
                case "com.torbevio.wefam.DEL_GROUP_MEMBER":
                    refreshMembers(groupBean.groupMemberBeans);
                    break;
                case "com.torbevio.wefam.UPDATE_GROUP_INFO":
                    tvGroupName.setText(groupBean.name);
                    break;
                case "com.torbevio.wefam.UPDATE_GROUP_MEMBER":
                case "com.torbevio.wefam.UPDATE_GROUP_OR_DEVICE_INFO":
                case "com.torbevio.wefam.UPDATE_DEVICE_INFO":
                case "com.torbevio.wefam.DELETE_DEVICE":
                case "com.torbevio.wefam.ADD_DEVICE":
                    AppLog.logInfo("收到群成员或设备改变广播:" + action);
                    tvGroupName.setText(groupBean.name);
                    refreshMembers(groupBean.groupMemberBeans);
                    refreshDeviceView();
                    // A null or empty device list leaves the popup's old items in place.
                    if (devicePop != null && groupBean.deviceBeans != null && !groupBean.deviceBeans.isEmpty()) {
                        devicePop.setItems(getDeviceNames());
                    }
                    break;
            }
        }
    }

    /**
     * Only packets passing PacketHeaders.isType64 are handled. Types 22 and 100 share one path,
     * which deletes the group locally on code 200. Type 102 with code 200 unbinds the current
     * device.
     */
    class GroupMessageListener extends IMDispatchAdapter {
        @Override
        public void onDataReceived(int sessionId, int headers, int type, JSONObject response) {
            if (!PacketHeaders.isType64(headers)) return;
            switch (type) {
                case 22:
                case 100:
                    dismissDialogs();
                    //100 仅在本界面发起时处理
                    boolean pendingDel = type != 100 || exitPending;
                    if (pendingDel && response.optInt("code") == 200) {
                        // The group is deleted by inviteCode, and the group list is told to reload
                        // before every activity except MainActivity is finished.
                        GroupDao.getInstance().deleteGroup(groupBean.inviteCode);
                        sendLocalBroadcast("com.torbevio.wefam.UPDATE_GROUP_LIST");
                        ActivityStack.finishAllExcept(MainActivity.class);
                    }
                    break;
                case 102://设备相关
                    dismissDialogs();
                    // On failure a toast is shown and the group and device state stay as they
                    // were.
                    if (response.optInt("code") != 200) {
                        showToast(R.string.unbind_device_fail);
                        break;
                    }
                    // The current device is taken again after unbinding, then the rows and the
                    // grid are redrawn. DELETE_DEVICE is one of the actions this screen's own
                    // receiver listens for.
                    groupBean.unbindCurDevice();
                    //移除当前设备ui
                    GroupSession.getInstance().currentDevice = groupBean.getDeviceBean4List();
                    refreshDeviceView();
                    refreshMembers(groupBean.groupMemberBeans);
                    sendLocalBroadcast("com.torbevio.wefam.DELETE_DEVICE");
                    break;
            }
        }

        @Override
        public void onLoginSuccess() {
        }

        @Override
        public void onDisconnection() {
            // This dismisses any loading dialog still waiting for a reply when the connection
            // drops.
            dismissDialogs();
        }
    }
}
