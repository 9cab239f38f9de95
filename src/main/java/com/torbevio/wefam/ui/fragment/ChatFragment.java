package com.torbevio.wefam.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.mina.PacketHeaders;
import com.torbevio.wefam.mina.service.IMDispatchListener;
import com.torbevio.wefam.mina.service.IMMessageDispatcher;
import com.torbevio.wefam.ui.BaseApp;
import com.torbevio.wefam.ui.activity.CreateGroupActivity;
import com.torbevio.wefam.ui.activity.MainActivity;
import com.torbevio.wefam.ui.activity.NewChatActivity;
import com.torbevio.wefam.ui.adapter.GroupAdapter;
import com.torbevio.wefam.ui.adapter.zhy.MultiItemTypeAdapter;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.bean.MessageBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.CommonDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.dialog.JoinGroupDialog;
import com.torbevio.wefam.ui.pop.MainMenuPop;
import com.torbevio.wefam.ui.util.ActivityStack;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.util.audio.ReceiveAlertPlayer;
import com.torbevio.wefam.zxing.ScanCodeActivity;

import app.db.dao.MessageDao;
import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.net.callback.JsonResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment implements View.OnClickListener, MainMenuPop.OnMenuSelectListener,
        DialogUtil.DialogCallback, SwipeRefreshLayout.OnRefreshListener, MultiItemTypeAdapter.OnItemClickListener,
        IMDispatchListener {

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.btn_title_user)
    ImageButton btnTitleUser;
    @BindView(R.id.btn_title_menu)
    ImageButton btnTitleMenu;
    @BindView(R.id.srl_view)
    SwipeRefreshLayout srlView;

    private MessageDao chatManager;

    public ArrayList<GroupBean> groups;
    private GroupAdapter groupAdapter;
    private GroupUpdateReceiver updateReceiver;
    private MainMenuPop mainMenuPop;
    private CommonDialog commonDialog;
    private JoinGroupDialog joinGroupDialog;

    private int unreadCount;
    private long pendingGroupId = -1;
    private String pendingInviteCode;
    private ArrayList<String> pendingPhones;
    private Handler messageHandler;
    private boolean listLoaded;
    private DeviceBean pendingDevice;
    private boolean fromMessage;
    private HashSet<String> requestedPhones;
    public static boolean isConnected;

    @Override
    protected int getLayoutId() {
        return 2131492948;
    }

    @Override
    protected void initViews() {
        setTitle(2131689663);
        srlView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        chatManager = MessageDao.getInstance();
        ChatFragment.isConnected = false;
        groups = new ArrayList<>();
        groupAdapter = new GroupAdapter(activity, groups);
        groupAdapter.setOnItemClickListener(this);
        rvList.setAdapter(groupAdapter);
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(activity));
        srlView.setOnRefreshListener(this);
        btnTitleUser.setOnClickListener(this);
        btnTitleMenu.setOnClickListener(this);
        IMMessageDispatcher.addListener(this); // 注册监听
        initMessageHandler();
        registerGroupReceiver();
        onRefresh();
    }

    private void initMessageHandler() {
        messageHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        fromMessage = true;
                        openChat(groups.get(msg.arg1));
                        fromMessage = false;
                        break;
                }
            }
        };
    }

    private void registerGroupReceiver() {
        if (null != updateReceiver) {
            return;
        }
        updateReceiver = new GroupUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbevio.wefam.ACTION_CLEAR_CHATS");
        filter.addAction("com.torbevio.wefam.UPDATE_GROUP_LIST");
        filter.addAction("com.torbevio.wefam.UPDATE_GROUP_LIST_ITEM");
        filter.addAction("com.torbevio.wefam.ADD_DEVICE");
        filter.addAction("com.torbevio.wefam.DELETE_DEVICE");
        filter.addAction("com.torbevio.wefam.CHANGED_DEVICE");
        filter.addAction("com.torbevio.wefam.UPDATE_DEVICE_INFO");
        filter.addAction("com.torbevio.wefam.DEL_GROUP_MEMBER");
        filter.addAction("com.torbevio.wefam.UPDATE_GROUP_INFO");
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, filter);
    }

    private class GroupUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            switch (intent.getAction()) {
                case "com.torbevio.wefam.UPDATE_GROUP_LIST": // 显示正在加载
                    if (null == srlView) {
                        return;
                    }
                    srlView.setRefreshing(true);
                    if (intent.getBooleanExtra("com.torbevio.wefam.EXTRA_IS_ENTER_SINGLE_CHAT", false)) {
                        pendingGroupId = intent.getLongExtra("group_id", -1);
                    }
                    pendingInviteCode = intent.getStringExtra("invite_code");
                    onRefresh();
                    break;
                case "com.torbevio.wefam.ADD_DEVICE":
                case "com.torbevio.wefam.CHANGED_DEVICE":
                case "com.torbevio.wefam.DELETE_DEVICE":
                case "com.torbevio.wefam.UPDATE_DEVICE_INFO":
                case "com.torbevio.wefam.DEL_GROUP_MEMBER":
                case "com.torbevio.wefam.UPDATE_GROUP_INFO":
                case "com.torbevio.wefam.ACTION_CLEAR_CHATS": // 更新当前群信息
                    try {
                        GroupBean groupBean = GroupSession.getInstance().currentGroup;
                        int index = groups.indexOf(groupBean);
                        groups.set(index, groupBean);
                        refreshGroupList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "com.torbevio.wefam.UPDATE_GROUP_LIST_ITEM":// 更新消息
                    long groupId = intent.getLongExtra("group_id", -1);
                    if (groupId < 0) {
                        return;
                    }
                    for (GroupBean group : groups) {
                        if (group.id == groupId) {
                            updateLastMessage(group, true);
                            Collections.sort(groups, GroupBean.timeSort);
                            groupAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    ((MainActivity) activity).setChatRedTips(unreadCount > 0);
                    break;
            }
        }
    }

    private synchronized void refreshGroupList() {
        unreadCount = 0;

        if (!groups.isEmpty()) {
            for (GroupBean group : groups) {
                updateLastMessage(group, true);
            }
            // 根据时间排序
            Collections.sort(groups, GroupBean.timeSort);
            groupAdapter.notifyDataSetChanged();

        }
        updateMainActivity();
    }

    private synchronized void createPendingPrivateGroups() {
        if (null == pendingPhones) {
            return;
        }
        if (pendingPhones.isEmpty()) {
            onRefresh();
            pendingPhones = null;
            return;
        }
        try {
            if (null == requestedPhones) {
                requestedPhones = new HashSet<>(pendingPhones.size());
            }
            String phone = pendingPhones.remove(0);
            if (requestedPhones.contains(phone)) {
                return;
            }
            requestedPhones.add(phone);
            HttpRequest request = HttpManager.newPostBuilder();
            request.url("http://chat-api.example/api/index.php/bind/create_groups");
            BodyRequest bodyRequest = (BodyRequest) request;
            bodyRequest.addParam("type", "2");
            bodyRequest.addParam("phone", phone);
            bodyRequest.tag(this);
            bodyRequest.build().execute(new JsonResponseCallback() {

                @Override
                public void onResponse(JSONObject res, int code, String msg) {
                    if (code == 0) {
                        requestedPhones.remove(phone);
                        createPendingPrivateGroups();
                    } else {
                        AppLog.logError("创建私聊群 错误：" + msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLastMessage(GroupBean groupBean, boolean isRefresh) {
        if (groupBean.chatType == 1) {
            groupBean.msgBean = chatManager.getLastMessage(groupBean.id, User.getUser().mobile);
        } else {
            GroupMemberBean otherMember = GroupSession.getOtherMember(groupBean);
            if (null != otherMember) {
                long userId;
                if (otherMember.isDevice) {
                    userId = Long.parseLong(otherMember.imei);
                } else {
                    userId = Long.parseLong(otherMember.phone);
                }
                groupBean.msgBean = chatManager.getLastMessage(userId, User.getUser().mobile);
            }
        }
        if (isRefresh && null != groupBean.msgBean) {
            if (groupBean.msgBean.msgState == 3) { // 统计未读消息
                unreadCount++;
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        final GroupBean group = groups.get(position);
        AppLog.logInfo("群名称：" + group.name + "position = " + position);
        if (null == commonDialog) {
            commonDialog = new CommonDialog(activity, getString(2131689588));
            commonDialog.setButtonTexts(getString(2131689914), null);
        }
        commonDialog.setOnConfirmListener(view1 -> {
            showLoading();
            if (group.chatType == 1) {
                // 消息表
                boolean isDeleted = chatManager.deleteByGroup(User.getUser().mobile, group.id);
                refreshGroupList();
                AppLog.logInfo("删除群列表：" + (isDeleted ? "成功" : "失败"));
                dismissLoading();
            } else {
                deleteGroup(group, position);
            }
        });
        commonDialog.show();
        return false;
    }

    private void deleteGroup(final GroupBean groupBean, final int position) {
        HttpRequest request = HttpManager.newPostBuilder();
        request.url("http://chat-api.example/api/index.php/bind/delete_privately_group");
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.addParam("id", "" + groupBean.id);
        bodyRequest.tag(this);
        bodyRequest.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject resultObject, int code, String msg) {
                dismissLoading();
                if (code == 0) {
                    if (null != requestedPhones && !requestedPhones.isEmpty()) {
                        GroupMemberBean otherMember = GroupSession.getOtherMember(groupBean);
                        if (null != otherMember) {
                            requestedPhones.remove(otherMember.phone);
                        }
                    }
                    onRefresh();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    public void selectGroupById(long groupId) {
        if (groups == null || groupId <= 0) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).id == groupId) { //  发消息打开聊天窗
                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                msg.arg1 = i;
                msg.sendToTarget();
                break;
            }
        }
    }

    public void openChat(GroupBean group) {
        AppLog.logInfo("群名称:" + group.name);
        GroupSession.getInstance().currentGroup = group;
        // 统计未读消息
        if (null != group.msgBean && group.msgBean.msgState == 3) {
            unreadCount--;
        }
        Intent intent = new Intent(activity, NewChatActivity.class);
        if (group.chatType == 1) {
            GroupSession.getInstance().currentDevice = null == group.deviceBeans || group.deviceBeans.isEmpty() ? null : group.getDeviceBean4List();
        } else {
            intent.putExtra("group_member_bean", (Parcelable) GroupSession.getOtherMember(group)); // 添加当前选择群的成员信息
        }
        startActivity(intent);

        // 发送打开聊天的记录
        if (!((MainActivity) activity).isHomeTabChecked() && !fromMessage) {
            EventHelper eventHelper = EventHelper.getInstance();
            eventHelper.addParam("group_id", group.id);
            eventHelper.sendEvent("e_enterChat_clicks");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_user:
                Intent intent = new Intent(activity, ScanCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 4096);
                break;
            case R.id.btn_title_menu: // 显示菜单
                if (null == mainMenuPop) {
                    mainMenuPop = new MainMenuPop(activity);
                    mainMenuPop.setMenuListener(this);
                }
                mainMenuPop.showBelow(v);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 4096) {
            if (data == null) {
                return;
            }
            String code = data.getStringExtra("result_code");
            if (TextUtils.isEmpty(code)) {
                showToast(2131689650);
                return;
            }
            AppLog.logInfo("获取到的结果为：" + code);
            if (CommonUtils.isValidCode(code)) {
                EventHelper eventHelper = EventHelper.getInstance();
                eventHelper.addParam("invite_code", code);
                eventHelper.sendEvent("e_qrcodeAddGroup");
                joinGroupByInviteCode(code);
            }
        }
    }

    @Override
    public void onMenuSelected(int index) {
        switch (index) {
            case 0: // 创建群
                launchActivity(CreateGroupActivity.class);
                break;
            case 1: // 加入群
                showJoinGroupDialog();
                break;

        }
    }

    public void showJoinGroupDialog() {
        if (null == joinGroupDialog) {
            joinGroupDialog = new JoinGroupDialog(activity);
            joinGroupDialog.setCallback(this);
        }
        joinGroupDialog.show();
    }

    private void joinGroupByInviteCode(String inviteCode) {
        if (!CommonUtils.checkChatReady(activity)) {
            return;
        }
        showLoading();
        pendingInviteCode = inviteCode;
        MsgSender.sendData(activity, new PacketBuilder().buildInviteMessage(User.getUser().mobile, inviteCode));
    }

    @Override
    public void onInviteCodeEntered(String inviteCode) { // 邀请码
        EventHelper eventHelper = EventHelper.getInstance();
        eventHelper.addParam("invite_code", inviteCode);
        eventHelper.sendEvent("e_manualJoinGroup_clicks");
        joinGroupByInviteCode(inviteCode);
    }

    @Override
    public void onLogoutSuccess() {
        AppLog.logInfo("==================退出 登录====================");
        ChatFragment.isConnected = false;
        ((MainActivity) activity).finishLogout(); // 刷新连接
    }

    @Override
    public void onLoginSuccess() {
        ChatFragment.isConnected = true;
        showToast(2131689760);
        AppLog.logInfo("==================登录 成功====================");
    }

    @Override
    public void onDisconnection() {
        ChatFragment.isConnected = false;
        showToast(2131689761);
        AppLog.logInfo("==================断线====================");
    }

    @Override
    public void onFriendMessage(int code, String data) {
        ChatFragment.isConnected = true;
    }

    @Override
    public void onDataReceived(int mainType, int minorType, int code, JSONObject jsonObject) {
        ChatFragment.isConnected = true;
        if (!PacketHeaders.isType64(minorType)) {
            return;
        }
        switch (code) {
            case 0x15: // 查询多个成员是否为群成员返回
                JSONArray array = jsonObject.optJSONArray("phones");
                boolean isContain = false;
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        String member = object.optString("member"); // 如果包含自己
                        if (TextUtils.equals(User.getUser().mobile, member)) {
                            isContain = true;
                            break;
                        }
                    }
                }
                loadGroupList(true, isContain, false);
                break;
            case 0x14: // 加群
                dismissLoading();
                int errorCode = jsonObject.optInt("code");
                if (errorCode == 200) { // 重新加载
                    if (null != joinGroupDialog) {
                        joinGroupDialog.clearInput();
                    }
                    onRefresh();
                } else {
                    showToast(errorCode == 303 ? 2131689611 : 2131689636);
                }
                break;
            case 0x63:
            case 0x67: // 群成员或设备变更通知
                if (code == 0x63) {
                    pendingDevice = null;
                    JSONArray jsonArray = jsonObject.optJSONArray("phones");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        JSONObject object = jsonArray.optJSONObject(0);
                        String imei = object.optString("member");
                        if (!TextUtils.isEmpty(imei)) {
                            GroupBean currentGroup = GroupSession.getInstance().currentGroup;
                            if (null != currentGroup) {
                                pendingDevice = currentGroup.getDevice(imei);
                            }
                        }
                    }
                    AppLog.logInfo("发送群成员或设备变更通知 : " + Integer.toHexString(code));
                }
            case 0x13:
                loadGroupList(true, false, false);
                break;
            case 0x69: // 群信息通知
                loadGroupList(false, false, true);
                break;
        }
    }

    @Override
    public void onMessageReceived(MessageBean messageBean) {
        ChatFragment.isConnected = true;
        Activity chatActivity = ActivityStack.findActivity(NewChatActivity.class);
        boolean isForeground = BaseApp.instance.isAppInForeground();
        if (null != chatActivity && isForeground) {
            return;
        }
        boolean hasGroup = false;
        for (GroupBean group : groups) { // 遍历群列表，判断是否有该数据
            if (group.chatType == 2) {
                GroupMemberBean groupMember = GroupSession.getOtherMember(group);
                if (null != groupMember && TextUtils.equals(groupMember.phone, messageBean.groupId + "")) {
                    hasGroup = true;
                    break;
                }
            } else {
                if (group.id == messageBean.groupId) {
                    hasGroup = true;
                    break;
                }
            }
        }
        if (!hasGroup) {
            if (CommonUtils.isImei(messageBean.userId)) {
                if (null == pendingPhones) {
                    pendingPhones = new ArrayList<>();
                }
                pendingPhones.add(messageBean.userId);
                createPendingPrivateGroups();
            } else {
                onRefresh();
            }
        } else {
            refreshGroupList();
            if (isForeground || ((MainActivity) activity).resumed) {
                Activity activity = ActivityStack.getTopActivity();
                if (null != activity && activity.getClass() != NewChatActivity.class) {
                    clearNotifications();
                }
            } else {
                IMMessageDispatcher.showNotification(messageBean, getSenderName(messageBean)); // 显示通知
            }
        }
    }

    private String getSenderName(MessageBean messageBean) {
        if (groups == null || groups.isEmpty()) {
            return messageBean.userId;
        }
        for (GroupBean groupBean : groups) {
            if (groupBean.id != messageBean.groupId) {
                continue;
            }
            if (groupBean.groupMemberBeans == null || groupBean.groupMemberBeans.isEmpty()) {
                continue;
            }
            for (GroupMemberBean member : groupBean.groupMemberBeans) {
                if (TextUtils.equals(member.phone, messageBean.userId)) {
                    return member.name;
                }
            }
            break;
        }
        return messageBean.userId;
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        openChat(groups.get(position));
    }

    private void clearNotifications() {
        ReceiveAlertPlayer.getInstance().playReceiveAlert();
    }

    private void updateMainActivity() {
        ((MainActivity) activity).setChatRedTips(unreadCount > 0);
        ((MainActivity) activity).updateHomeGroups(groups);
    }

    @Override
    public void onDestroy() {
        GroupSession.getInstance().reset(true);
        IMMessageDispatcher.removeListener(this);
        DialogUtil.dismiss(joinGroupDialog);
        DialogUtil.dismiss(commonDialog);
        if (null != updateReceiver) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ReceiveAlertPlayer.getInstance().release();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && listLoaded && (null == groups || groups.isEmpty())) {
            ((MainActivity) activity).setStatusBarColor();
        }
    }

    @Override
    public void onRefresh() {
        loadGroupList(false, false, false);
    }

    private void loadGroupList(boolean isUpdateDevice, boolean isExitGroup, boolean isUpdateInfo) {
        HttpRequest request = HttpManager.newPostBuilder();
        request.url("http://chat-api.example/api/index.php/bind/list_group");
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.tag(this);
        bodyRequest.build().execute(new JsonResponseCallback() {

            @Override
            public void onResponse(JSONObject object, int code, String msg) {
                dismissLoading();
                if (null == srlView) {
                    return;
                }
                srlView.setRefreshing(false);
                if (code == 0) {
                    listLoaded = true;
                    long groupId = null == GroupSession.getInstance().currentGroup ? -1 : GroupSession.getInstance().currentGroup.id;
                    groups.clear();
                    ArrayList<GroupBean> arrayList = JsonBeanParser.parseGroupList(object, pendingInviteCode);
                    // 清空全部群
                    GroupSession.getInstance().clearCache();
                    boolean isContainGroup = false;
                    if (arrayList != null && !arrayList.isEmpty()) {
                        for (GroupBean groupBean : arrayList) {
                            if (groupBean.chatType == 2) {
                                GroupMemberBean otherMember = GroupSession.getOtherMember(groupBean);
                                GroupSession.getInstance().putGroupForMember(otherMember, groupBean);
                            }
                            if (groupBean.id == groupId) {
                                isContainGroup = true;
                                GroupSession.getInstance().currentGroup = groupBean;
                                GroupSession.getInstance().currentDevice = groupBean.getDeviceBean4List();
                            }
                        }
                        groups.addAll(arrayList);
                    } else {
                        groupAdapter.notifyDataSetChanged();
                    }
                    if (isUpdateDevice) {
                        Intent intent = new Intent("com.torbevio.wefam.UPDATE_GROUP_MEMBER");
                        if (pendingDevice != null) {
                            intent.putExtra("device_bean", pendingDevice);
                            pendingDevice = null;
                        }
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                    if (isUpdateInfo) {
                        sendLocalBroadcast("com.torbevio.wefam.UPDATE_GROUP_OR_DEVICE_INFO");
                    }
                    if (isExitGroup) {
                        AppLog.logInfo("当前用户被强制退出");
                        if (groupId >= 0 && !isContainGroup && ActivityStack.hasActivity(NewChatActivity.class)) {
                            ActivityStack.finishAllExcept(MainActivity.class);
                        }
                    }
                    refreshGroupList();
                    if (pendingGroupId > 0) {
                        ActivityStack.finishAllExcept(MainActivity.class);
                    }
                    if (pendingGroupId > 0 || ((MainActivity) activity).groupId > 0) { // 需要打开
                        selectGroupById(pendingGroupId > 0 ? pendingGroupId : ((MainActivity) activity).groupId);
                        ((MainActivity) activity).groupId = -1;
                        pendingGroupId = -1;
                    }
                    if (!TextUtils.isEmpty(pendingInviteCode)) {
                        rvList.scrollToPosition(0);
                        pendingInviteCode = null;
                    }
                } else {
                    showToast(msg);
                    updateMainActivity();
                }
            }
        });
    }

}
