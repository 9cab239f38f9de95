/*
 * Removes chosen members from the current group held in GroupSession. The members are shown as
 * contacts with checkboxes; the title button matches checked contacts back to members by phone and
 * sends one group-members packet over the IM link. An IM listener, added in initViews and removed
 * in onDestroy, waits for the reply and on success removes those members locally, sends a local
 * broadcast and closes.
 */
package com.torbevio.wefam.ui.activity;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.mina.PacketHeaders;
import com.torbevio.wefam.mina.service.IMDispatchAdapter;
import com.torbevio.wefam.mina.service.IMMessageDispatcher;
import com.torbevio.wefam.ui.adapter.ContactAdapter;
import com.torbevio.wefam.ui.bean.ContactBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.GroupMemberBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.GroupSession;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class MemberDelActivity extends BaseActivity {
    private IMDispatchAdapter messageListener;

    @BindView(R.id.rvList)      RecyclerView rvList;
    @BindView(R.id.btnTitleMenu)TextView btnTitleMenu;

    private ContactAdapter adapter;
    private GroupBean group;
    /**
     * Kept between clicks so the listener removes exactly the members that were sent.
     */
    private ArrayList<GroupMemberBean> selectedMembers;

    private void initList() {
        ArrayList<ContactBean> contacts = GroupSession.toContacts(group.groupMemberBeans);

        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ContactAdapter(this, contacts, null, true);
        rvList.setAdapter(adapter);
    }

    @OnClick(R.id.btnTitleMenu)
    void delMember() {
        // 执行删除
        ArrayList<ContactBean> contacts = adapter.getCheckedContacts();

        if (contacts == null || contacts.isEmpty()) {
            showToast(R.string.choose_at_least_one_item);
        } else {
            if (selectedMembers == null) {
                selectedMembers = new ArrayList<>();
            } else {
                selectedMembers.clear();
            }

            // 收集每一个联系人对应的群组成员
            for (Iterator<ContactBean> iterator = contacts.iterator(); iterator.hasNext(); ) {
                ContactBean contact = iterator.next();

                for (int i = 0; i < group.groupMemberBeans.size(); ++i) {
                    GroupMemberBean member = group.groupMemberBeans.get(i);

                    if (TextUtils.equals(contact.phone, member.phone)) {
                        selectedMembers.add(member);
                        iterator.remove();
                        break;
                    }
                }
            }

            // 发送移除指令
            if (CommonUtils.checkChatReady(this) && selectedMembers.size() > 0) {
                showLoadingDialog(this);
                MsgSender.sendData(this, PacketBuilder.buildGroupMembersMessage(User.getUser().mobile, group.id, selectedMembers));
            }
        }
    }

    @Override
    protected void onDestroy() {
        IMMessageDispatcher.removeListener(messageListener);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_del;
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.delete_members);
        btnTitleMenu.setText(R.string.delete);

        // Without a current group there is nothing to list, so the screen logs and closes.
        group = GroupSession.getInstance().currentGroup;

        if (group != null) {
            initList();
            // Kept in a field so onDestroy can remove the same listener.
            IMMessageDispatcher.addListener(messageListener = new MemberDelListener());
        } else {
            AppLog.logError("数据异常");
            finish();
        }
    }


    class MemberDelListener extends IMDispatchAdapter {

        @Override
        public void onDataReceived(int type, int subtype, int result, JSONObject data) {
            // Replies whose subtype fails isType64 are ignored.
            if (!PacketHeaders.isType64(subtype)) {
                return;

            }

            // Success needs result 100 and code 200; other codes show a failure toast, and other
            // results leave the loading dialog open.
            if (result == 100) {
                if (data.optInt("code") == 200) {
                    group.groupMemberBeans.removeAll(selectedMembers);
                    sendLocalBroadcast("com.torbevio.wefam.DEL_GROUP_MEMBER");
                    finish();
                } else {
                    dismissDialogs();
                    showToast(R.string.failed_to_delete);
                }
            }
        }

        @Override
        public void onLoginSuccess() {

        }

        @Override
        public void onDisconnection() {
            // Losing the connection dismisses the loading dialog, so the user is not left waiting.
            dismissDialogs();
        }
    }
}
