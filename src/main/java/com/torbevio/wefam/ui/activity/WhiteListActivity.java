/*
 * Shows and edits a device's phone contacts or, when the intent flag is_white_list is set, its
 * white list, with every change sent to the server as a packet. initViews reads the current device
 * from GroupSession, builds the list and registers ContactReceiver. Queries are sent from
 * shouldInitOnResume, from pull-to-refresh and on the first login. Adds come from the edit dialog
 * or from ContactListActivity results, and deletes come from a long press. The loading dialog each
 * send shows is dismissed by the matching acknowledgement in ContactReceiver. operationState is
 * shared between the senders and the receiver, so an edit (a delete followed by an add) reports
 * one result.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.mina.PacketHeaders;
import com.torbevio.wefam.mina.service.IMDispatchAdapter;
import com.torbevio.wefam.mina.service.IMMessageDispatcher;
import com.torbevio.wefam.ui.adapter.WhiteListAdapter;
import com.torbevio.wefam.ui.adapter.zhy.MultiItemTypeAdapter;
import com.torbevio.wefam.ui.bean.ContactBean;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.CommonDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.dialog.ECAddDialog;
import com.torbevio.wefam.ui.dialog.SelectContactDialog;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 安全联系人界面
 */

public class WhiteListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.btn_title_menu)
    ImageButton btnTitleMenu;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.srl_view)
    SwipeRefreshLayout srlView;
    private WhiteListAdapter adapter;
    /**
     * Turns server callbacks into toasts, list changes and further queries for as long as it is
     * registered (added in initViews, removed in onDestroy). Only packets whose secondary type
     * passes PacketHeaders.isType64 are handled.
     */
    class ContactReceiver extends IMDispatchAdapter {

        @Override
        public void onLoginSuccess() {
            // Only the first login queries here; initialized is set afterwards, so later logins do
            // not query again.
            if (!initialized) {
                queryContacts();
            }
            initialized = true;
        }

        @Override
        public void onDisconnection() {
            // The loading dialog and refresh spinner are cleared so the screen is not left waiting
            // for an acknowledgement after the connection drops.
            dismissDialogs();
            if (srlView != null) {
                srlView.setRefreshing(false);
            }
        }
        @Override
        public void onDataReceived(int packetType, int secondaryType, int packetId, JSONObject json) {
            if (!PacketHeaders.isType64(secondaryType)) {
                return;
            }
            switch (packetId) {
                // add acknowledgements (contacts / white list)
                case 50:
                case 54:
                    // During an edit (state 0, or 1 once the delete ack has arrived), the add ack
                    // moves the state to 2 so a later delete ack is ignored. A plain add stays at
                    // -1.
                    if (operationState == 0 || operationState == 1) {
                        operationState = 2;
                    }
                    dismissDialogs();
                    if (json.optInt("code") == 200) {
                        showToast(R.string.operate_add);
                        // On success the list is queried again rather than patched locally, so it
                        // shows the server's list with the new entry.
                        queryContacts();
                    } else if (json.optInt("code") == 204) {
                        showToast(R.string.operate_failure_offline);

                    } else {
                        showToast(R.string.operate_failure);
                    }
                    break;
                // delete acknowledgements (contacts / white list)
                case 52:
                case 56:
                    // State 2 means the edit's add ack was already handled, so this delete ack is
                    // dropped. In state 0 the delete ack arrived first: the state moves to 1
                    // without a toast, and the loading dialog is left for the add ack.
                    if (operationState == 2) break;
                    if (operationState == 0) {
                        operationState = 1;
                        break;
                    }
                    dismissDialogs();
                    if (json.optInt("code") == 200) {
                        showToast(R.string.operate_delled);
                        // selectedContacts holds the single contact given to sendContactDelete, so
                        // only that entry is removed locally, without a new query.
                        if (selectedContacts != null && !selectedContacts.isEmpty()) {
                            contacts.removeAll(selectedContacts);
                        }
                        adapter.notifyDataSetChanged();
                        // Deleting the last white-list entry closes the screen and reports
                        // is_delete_all to the caller.
                        if(whiteListMode && contacts.isEmpty()){
                            Intent intent = new Intent();
                            intent.putExtra("is_delete_all", true);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    } else if (json.optInt("code") == 204) {
                        showToast(R.string.operate_deleted_failure_offline);
                    } else {
                        showToast(R.string.operate_deleted_failure);
                    }
                    break;
                // query acknowledgement
                case 58:
                    AppLog.logInfo("收到查询ACK");
                    dismissDialogs();
                    srlView.setRefreshing(false);
                    if (json.optInt("code") == 200) {
                        // A null parse result leaves the list as it is. Otherwise contacts is
                        // refilled in place, keeping the list object that initList passed to
                        // WhiteListAdapter.
                        ArrayList<ContactBean> data = JsonBeanParser.parseContactList(json);
                        if (data != null) {
                            contacts.clear();
                            contacts.addAll(data);
                            AppLog.logDebugWithTag("initReceive", "mContactBeans:" + contacts.size());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showToast(R.string.operate_get_failure);
                    }
                    break;
            }
        }
    }
    private ArrayList<ContactBean> contacts;
    private ECAddDialog addDialog;
    private SelectContactDialog selectDialog;
    private CommonDialog commonDialog;
    private boolean whiteListMode = false;
    /**
     * Links an edit's two requests to their acks: -1 is a plain add, delete or query; 0 means an
     * edit was sent; 1 means the edit's delete ack came first; 2 means the edit's add ack was
     * handled. Trace: the edit sets 0, the delete ack moves it to 1 silently, and the add ack
     * moves it to 2, shows the toast and queries again.
     */
    private int operationState = -1;
    /**
     * A reused one-element list that sendContactDelete clears and refills. The delete ack removes
     * its contents from contacts. It is created in initViews.
     */
    private ArrayList<ContactBean> selectedContacts;
    private DeviceBean device;
    private IMDispatchAdapter receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_white_list;
    }

    private void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        contacts = new ArrayList<>();
        adapter = new WhiteListAdapter(this, contacts);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes contacts directly, the same list object the adapter was given.
                // A tap edits that entry and a long press asks to delete it.
                showEditDialog(contacts.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                showDeleteDialog(contacts.get(position));
                return true;
            }
        });
        rvList.setAdapter(adapter);
    }

    private void onDeleteConfirmed(ContactBean contact, View v) {
        showLoadingDialog(WhiteListActivity.this);
        // -1 makes the receiver handle this delete ack directly instead of treating it as part of
        // an edit.
        operationState = -1;
        sendContactDelete(contact);
    }

    private void saveContact(ContactBean contact, String name, String phone) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            showToast(R.string.operate_input_empty);
            return;
        }
        ContactBean newBean = new ContactBean();
        newBean.name = name;
        // Dashes and spaces are stripped before comparing and sending, e.g. "555-123 4567" becomes
        // "5551234567".
        newBean.phone = phone.replaceAll("-", "").replaceAll(" ", "");
        // Nothing is sent when the edited contact has the same name and equals the new bean, or
        // when any listed contact equals it.
        if (contact != null && TextUtils.equals(contact.name, newBean.name) && contact.equals(newBean)) {
            showToast(R.string.operate_no_change);
            return;
        }
        for (ContactBean bean : contacts) {
            if (bean.equals(newBean)) {
                showToast(R.string.operate_no_change);
                return;
            }
        }
        showLoadingDialog(WhiteListActivity.this);
        // An edit sends a delete of the old entry and then an add of the new one, with state 0 so
        // that only the add result is shown. A new contact sends only the add.
        if (contact == null) {
            operationState = -1;
        } else {
            operationState = 0;
            sendContactDelete(contact);
        }
        ArrayList<ContactBean> resultList = new ArrayList<>(1);
        resultList.add(newBean);
        sendContactsAdd(resultList);
    }

    private void onSelectOption(String option) {
        switch (option) {
            case "1":
                // 4096 is 0x1000, the only request code onActivityResult accepts.
                ContactListActivity.startForResult(WhiteListActivity.this, contacts, true, 4096);
                break;

            case "2":
                showEditDialog(null);
                break;

        }
    }

    private void queryContacts() {
        srlView.setRefreshing(true);
        // The last argument is 1 for the white list and 0 for contacts. The spinner started above
        // is stopped by the query ack or by a disconnect.
        byte[] data = PacketBuilder.buildPhoneTypeMessage(User.getUser().mobile, device.imei, whiteListMode ? 1 : 0);
        MsgSender.sendData(this, data);
        AppLog.logInfo("查询" + (whiteListMode ? "白名单" : "通讯录"));
    }

    private void sendContactsAdd(ArrayList<ContactBean> resultList) {
        EventHelper eventHelper = EventHelper.getInstance();
        eventHelper.addParam("add_count", resultList.size());
        // An analytics event carrying the number of contacts is sent before the packet. Both the
        // event name and the packet code (0x35 or 0x31) depend on the mode.
        eventHelper.sendEvent(whiteListMode ? "e_whiteListAdd_clicks" : "e_savePhone_clicks");
        byte[] data = PacketBuilder.buildContactsMessage(whiteListMode ? 0x35 : 0x31, User.getUser().mobile,
                device.imei, resultList);
        MsgSender.sendData(WhiteListActivity.this, data);
    }

    private void sendContactDelete(ContactBean contact) {
        // Clearing first keeps exactly this contact in the list, which the delete ack later
        // removes from contacts. selectedContacts is only set when initViews found a device.
        selectedContacts.clear();
        selectedContacts.add(contact);
        byte[] data = PacketBuilder.buildContactsMessage(whiteListMode ? 0x37 : 0x33, User.getUser().mobile,
                device.imei, selectedContacts);
        MsgSender.sendData(WhiteListActivity.this, data);
    }


    private void showDeleteDialog(ContactBean contact) {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(WhiteListActivity.this);
            commonDialog.setMessage(R.string.dialog_del_message);
        }
        // The dialog is built once, but the confirm listener is replaced on every call so it
        // deletes the contact that was just long-pressed.
        commonDialog.setOnConfirmListener((v) -> onDeleteConfirmed(contact, v));
        commonDialog.show();
    }

    private void showEditDialog(ContactBean newContact) {
        if (addDialog == null) {
            addDialog = new ECAddDialog(WhiteListActivity.this, false);
            addDialog.setNameLengthLimit(device.deviceType == 1);
        }
        addDialog.fillContact(newContact);
        // The submit listener is rebound on each call so saveContact receives this call's contact,
        // or null for a new one. The name limit, by contrast, is fixed when the dialog is first
        // created.
        addDialog.setSubmitListener((n, p) -> saveContact(newContact, n, p));
        addDialog.show();
    }

    private void showSelectDialog() {
        if (selectDialog == null) {
            selectDialog = new SelectContactDialog(WhiteListActivity.this);
            selectDialog.setNameLengthTipsVisible(device.deviceType == 1);
        }
        // Option "1" opens ContactListActivity and "2" opens an empty edit dialog (see
        // onSelectOption).
        selectDialog.setOnSelectListener((option) -> onSelectOption(option));
        selectDialog.show();
    }

    @Override
    protected void initViews() {
        device = GroupSession.getInstance().currentDevice;
        // With no current device this returns before selectedContacts, the list and the receiver
        // are set up, and shouldInitOnResume then skips its query.
        if (device == null) {
            AppLog.logError("数据异常");
            return;
        }
        selectedContacts = new ArrayList<>(1);
        // The mode set here also selects the title, the packet codes and the query flag used
        // later.
        whiteListMode = getIntent().getBooleanExtra("is_white_list", false);
        setTitleResource(whiteListMode ? R.string.title_whitelist : R.string.title_common_contact);
        btnTitleMenu.setVisibility(View.VISIBLE);
        btnTitleMenu.setImageResource(R.mipmap.title_menu_add);
        srlView.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        srlView.setOnRefreshListener(this);
        initList();
        receiver = new ContactReceiver();
        // Registered last, after contacts and the adapter exist, because the callbacks use both.
        IMMessageDispatcher.addListener(receiver);
    }

    @OnClick(R.id.btn_title_menu)
    void addWhiteList() {
        showSelectDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode != 0x1000) {
                return;
            }
            ArrayList<ContactBean> resultList = (ArrayList<ContactBean>) data.getSerializableExtra(
                    "Multiple_data");
            if (resultList != null) {
                showLoadingDialog(WhiteListActivity.this);
                operationState = -1;
                // The name limit depends on deviceType, as in the dialogs. For example, with a
                // limit of 10, a 14-character name keeps its first 10 characters before it is
                // sent.
                int maxLength = getResources().getInteger(
                        device.deviceType == 1 ? R.integer.fv_name_max_length :
                                R.integer.fb_name_max_length);
                for (ContactBean bean : resultList) {
                    if (bean.name.length() > maxLength) {
                        int end = Math.min(maxLength, bean.name.length());
                        bean.name = bean.name.substring(0, end);
                    }
                }
                sendContactsAdd(resultList);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first so no callback reaches this activity while it is torn
        // down. Then any dialogs that were created are dismissed.
        IMMessageDispatcher.removeListener(receiver);
        if (addDialog != null) {
            DialogUtil.dismiss(addDialog);
        }
        if (commonDialog != null) {
            DialogUtil.dismiss(commonDialog);
        }
        if (selectDialog != null) {
            DialogUtil.dismiss(selectDialog);
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // When the connection is not ready the spinner is simply stopped. Otherwise -1 clears any
        // edit state before the query.
        if (CommonUtils.checkChatReady(this)) {
            operationState = -1;
            queryContacts();
        } else {
            srlView.setRefreshing(false);
        }
    }

    @Override
    protected boolean shouldInitOnResume() {
        // The query is sent only when the connection is ready and a device is set, and the result
        // is passed back to the base class.
        boolean ready = CommonUtils.checkChatReady(WhiteListActivity.this);
        if (ready && device != null) {
            queryContacts();
        }
        return ready;
    }
}
