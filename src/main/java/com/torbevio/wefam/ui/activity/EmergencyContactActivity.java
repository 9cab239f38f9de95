/*
 * Manages a device's five emergency contact slots over the chat socket instead of HTTP. The device
 * comes from GroupSession.currentDevice, and initViews builds blank slots with ids 0 to 4 and
 * registers ContactMessageHandler. A phone-type packet loads the list, and the cmd 58 reply fills
 * it. Add, edit and delete all send a SOS packet for selectedPosition and keep the pending value
 * in selectedContact, which the cmd 66 reply writes into that slot. Tapping an empty slot offers a
 * phone-book pick or manual entry, tapping a filled slot edits it, and a long press on a filled
 * slot asks before clearing it.
 */
package com.torbevio.wefam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.mina.PacketHeaders;
import com.torbevio.wefam.mina.service.IMDispatchAdapter;
import com.torbevio.wefam.mina.service.IMMessageDispatcher;
import com.torbevio.wefam.ui.adapter.ECAdapter;
import com.torbevio.wefam.ui.bean.ContactBean;
import com.torbevio.wefam.ui.bean.DeviceBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.dialog.CommonDialog;
import com.torbevio.wefam.ui.dialog.DialogUtil;
import com.torbevio.wefam.ui.dialog.ECAddDialog;
import com.torbevio.wefam.ui.dialog.SelectContactDialog;
import com.torbevio.wefam.ui.interfaces.ItemEditListener;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.view.DividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 应急联系人页面
 */
public class EmergencyContactActivity extends BaseActivity implements ItemEditListener<ContactBean> {

    @BindView(R.id.rvList)
    RecyclerView rvList;

    private IMDispatchAdapter messageCallback;

    //当前设备
    private DeviceBean device;

    private ECAdapter adapter;
    /**
     * Starts as five entries, one per slot; empty slots stay in the list so list positions match
     * the indexes sent to the device.
     */
    private ArrayList<ContactBean> contactList;
    //选择联系人弹窗
    private SelectContactDialog selectContactDialog;

    //添加联系人弹窗
    private ECAddDialog addDialog;
    //删除确认框
    private CommonDialog commonDialog;
    //正在编辑的联系人对象
    private ContactBean selectedContact;
    //正在编辑的联系人位置
    private int selectedPosition = -1;

    /**
     * Deleting is a save with empty name and phone at selectedPosition, which onItemLongClick sets
     * before the confirm dialog opens.
     */
    private void deleteContact(ContactBean contact) {
        if (contact == null) {
            AppLog.logError( " 数据异常 ");
            return;
        }
        this.showLoadingDialog(this);

        // The slot is cleared by sending empty name and phone for selectedPosition. A blank
        // copy is kept so the set reply at cmd 66 can put it into the list.
        ContactBean cleared = new ContactBean();
        cleared.id = contact.id;
        cleared.name = "";
        cleared.phone = "";
        this.selectedContact = cleared;

        byte[] bytes = PacketBuilder.buildSosMessage(User.getUser().mobile, device.imei,
                cleared.name, cleared.phone, selectedPosition);
        MsgSender.sendData(this, bytes);
    }

    /**
     * Keeps only slots that have a phone number; for example, slots 0 and 3 filled give a two-item
     * list, which is passed to ContactListActivity.
     */
    private ArrayList<ContactBean> getValidContacts() {
        ArrayList<ContactBean> contacts = new ArrayList<>(contactList.size());
        for (ContactBean contact : contactList) {
            if (!TextUtils.isEmpty(contact.phone)) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    private void initContactList() {
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.addItemDecoration(new DividerItemDecoration(this));
        // Ids 0 to 4 match slot positions; the cmd 58 reply hands this list to
        // JsonBeanParser.updateContacts.
        contactList = new ArrayList<>(5);
        for (int i = 0; i < 5; i++) {
            ContactBean contact = new ContactBean();
            contact.id = i;
            contactList.add(contact);
        }
        adapter = new ECAdapter(this, contactList);
        rvList.setAdapter(adapter);
    }

    private void onDeleteConfirmed(ContactBean data, View v) {
        deleteContact(data);
    }

    private void saveContact(ContactBean data, String name, String phone) {
        // Both fields are required; a blank one shows a toast and nothing is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            showToast(2131689640);
            return;
        }
        selectedContact = new ContactBean();
        selectedContact.name = name;
        selectedContact.phone = phone;
        // Rejects the entry when any slot equals the new contact by ContactBean.equals.
        for (ContactBean contact : contactList) {
            if (contact.equals(selectedContact)) {
                showToast(2131689634);
                return;
            }
        }

        //第一次设置应急联系人
        if (data == null || data.isEmpty()) {
            EventHelper helper = EventHelper.getInstance();
            helper.addParam("device_imei", device.imei);
            helper.sendEvent("e_sos_clicks");
        }

        this.showLoadingDialog(this);

        // The reply arrives later as cmd 66, so selectedContact and selectedPosition must not
        // change until it is handled.
        byte[] msg = PacketBuilder.buildSosMessage(User.getUser().mobile, device.imei,
                name, phone, selectedPosition);
        MsgSender.sendData(this, msg);
    }

    private void onSelectOption(String option) {
        // Option "1" picks from the phone book with request code 4096, which onActivityResult
        // answers; "2" opens a blank add dialog; any other value does nothing.
        switch (option) {
            case "1":
                ArrayList<ContactBean> contacts = getValidContacts();
                ContactListActivity.startForResult(this, contacts, false, 4096);
                break;
            case "2":
                showAddDialog(null);
                break;
        }
    }

    /** 从服务器获取联系人列表 */
    private void requestContactList() {
        this.showLoadingDialog(this);

        // The reply comes back as cmd 58 in ContactMessageHandler.
        byte[] msg = PacketBuilder.buildPhoneTypeMessage(User.getUser().mobile, device.imei, 2);
        MsgSender.sendData(this, msg);
    }

    private void showAddDialog(ContactBean data) {
        // The dialog is built once, but the submit listener is replaced on each show so
        // saveContact gets the contact passed to this call.
        if (addDialog == null) {
            addDialog = new ECAddDialog(this, true);
            addDialog.setNameLengthLimit(device.deviceType == 1);
        }
        addDialog.fillContact(data);
        addDialog.setSubmitListener((name, phone) -> saveContact(data, name, phone));
        addDialog.show();
    }

    private void showSelectContactDialog() {
        if (selectContactDialog == null) {
            selectContactDialog = new SelectContactDialog(this);
            selectContactDialog.setNameLengthTipsVisible(device.deviceType == 1);
        }
        selectContactDialog.setOnSelectListener(option -> onSelectOption(option));
        selectContactDialog.show();
    }

    @Override
    public void onItemClick(ContactBean data, int position) {
        // Recorded before any dialog opens so that the later save targets this slot.
        selectedPosition = position;
        if (data == null || data.isEmpty()) {
            showSelectContactDialog();
        } else {
            showAddDialog(data);
        }
    }

    @Override
    public void onItemLongClick(ContactBean data, int position) {
        // Empty slots have nothing to delete, so a long press on them is ignored.
        if (data == null || data.isEmpty()) {
            return;
        }
        selectedPosition = position;
        if (commonDialog == null) {
            commonDialog = new CommonDialog(this, getString(2131689568));
        }
        commonDialog.setOnConfirmListener(v -> onDeleteConfirmed(data, v));
        commonDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Only the phone-book pick started in onSelectOption uses 4096; the picked contact fills
        // in the add dialog and is not saved directly.
        if (requestCode == 4096) {
            ContactBean contact = (ContactBean) data.getSerializableExtra("single_data");
            if (contact == null) {
                AppLog.logError("数据异常：通讯录数据为空");
                return;
            }
            showAddDialog(contact);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops socket replies from reaching this activity once it is destroyed.
        IMMessageDispatcher.removeListener(messageCallback);
        DialogUtil.dismiss(commonDialog);
        DialogUtil.dismiss(addDialog);
        DialogUtil.dismiss(selectContactDialog);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return 2131492902;
    }

    @Override
    protected void initViews() {
        setTitleResource(2131689606);

        device = GroupSession.getInstance().currentDevice;
        // Without a device, the method returns before the list and listener are set up, and
        // shouldInitOnResume then skips the request.
        if (device == null) {
            AppLog.logError("数据异常");
            return;
        }
        initContactList();

        messageCallback = new ContactMessageHandler();
        IMMessageDispatcher.addListener(messageCallback);
    }

    @Override
    protected boolean shouldInitOnResume() {
        // The list is requested only when the chat connection is ready and a device is set.
        boolean ready = CommonUtils.checkChatReady(this);
        if (ready && device != null) {
            requestContactList();
        }
        return ready;
    }

    /** 联系人消息回调 */
    class ContactMessageHandler extends IMDispatchAdapter {

        @Override
        public void onDataReceived(int ver, int type, int cmd, JSONObject data) {
            // Packets that fail PacketHeaders.isType64 are ignored.
            if (!PacketHeaders.isType64(type)) {
                return;
            }

            // Code 200 marks success for both commands; for cmd 66, code 204 gets its own toast
            // apart from other failures.
            int code = data.optInt("code");
            switch (cmd) {
                case 58://获取应急联系人列表
                    dismissDialogs();
                    if (code == 200) {
                        // The list is updated in place, so the adapter's reference to it stays
                        // valid.
                        ArrayList<ContactBean> list = contactList;
                        JsonBeanParser.updateContacts(data, list);
                        contactList = list;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 66://设置应急联系人
                    dismissDialogs();
                    if (code == 200) {
                        showToast(2131689898);
                        try {
                            // Writes the pending value into the slot; if selectedPosition is still
                            // -1, set throws and the catch leaves the list unchanged.
                            contactList.set(selectedPosition, selectedContact);
                            adapter.notifyItemChanged(selectedPosition);
                            if (selectedContact != null) {
                                selectedContact = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (code == 204) {
                        showToast(2131689617);
                    } else {
                        showToast(2131689620);
                    }
                    break;
            }

        }

        @Override
        public void onLoginSuccess() {
            // The list is requested here only while initialized is false, that is, on the first
            // login success; after that the flag is true.
            if (!initialized) {
                requestContactList();
            }
            initialized = true;
        }

        @Override
        public void onDisconnection() {
            // A dropped connection closes the loading dialog so the screen does not keep waiting
            // for a reply.
            dismissDialogs();
        }
    }
}
