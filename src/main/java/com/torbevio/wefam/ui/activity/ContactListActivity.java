/*
 * Lets the user pick phone contacts from the device's contacts provider, leaving out those passed
 * in as already added. initViews checks the READ_CONTACTS permission, requests it when needed, and
 * starts an AsyncQueryHandler query. The query's callback strips numbers, sorts the rows by first
 * letter and hands them to ContactAdapter, which works with a search filter and an alphabet
 * scroller. In single-select mode a tapped contact is returned as the result. In multi-select mode
 * the title button returns the checked contacts, or, when the type extra is 1, fetches invite text
 * from the server and passes it to SystemUtils.sendSms.
 */
package com.torbevio.wefam.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.ContactAdapter;
import com.torbevio.wefam.ui.adapter.zhy.MultiItemTypeAdapter;
import com.torbevio.wefam.ui.bean.ContactBean;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.interfaces.TrimmedTextWatcher;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.PinyinUtils;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.util.ToastUtil;
import com.torbevio.wefam.ui.view.QuickAlphabeticBar;

import app.net.http.HttpManager;
import app.net.builder.BodyRequestBuilder;
import app.net.builder.HttpRequestBuilder;
import app.net.callback.JsonResponseCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class ContactListActivity extends BaseActivity implements View.OnClickListener,
        MultiItemTypeAdapter.OnItemClickListener, ContactAdapter.OnCountChangedListener<ContactBean> {

    /**
     * Always multi-select with type 1, so the title button sends invitations instead of returning
     * a result. No request code is used because that path never sets a result.
     */
    public static void startInviteMode(Activity activity, ArrayList<ContactBean> addedContacts) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        intent.putExtra("added_contact_list", addedContacts);
        intent.putExtra("select_model", true);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }

    /**
     * Type 0 means the activity finishes with a result: one contact under "single_data" when
     * multiSelect is false, or the checked list under "Multiple_data" otherwise.
     */
    public static void startForResult(Activity activity, ArrayList<ContactBean> addedContacts, boolean multiSelect, int requestCode) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        intent.putExtra("added_contact_list", addedContacts);
        intent.putExtra("select_model", multiSelect);
        intent.putExtra("type", 0);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.fast_scroller)
    QuickAlphabeticBar fastScroller;
    @BindView(R.id.tv_fast_position)
    TextView tvFastPosition;
    @BindView(R.id.btn_title_menu)
    TextView btnTitleMenu;

    /**
     * selectMode and selectType come from the "select_model" and "type" extras; addedContacts
     * holds the contacts to leave out of the list.
     */
    private boolean selectMode;
    private GroupBean group;
    private ContactAdapter adapter;
    private int selectType;
    private ArrayList<ContactBean> addedContacts;
    private ContactQueryHandler queryHandler;

    @SuppressLint("HandlerLeak")
    private class ContactQueryHandler extends AsyncQueryHandler {
        ContactQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        /**
         * Runs on the main thread once the query from initViews or onRequestPermissionsResult
         * completes. Columns 0 and 1 follow the projection order, name then number.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                ArrayList<ContactBean> contacts = new ArrayList<>(count);
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(0);
                    String phone = cursor.getString(1);
                    ContactBean contact = new ContactBean();
                    contact.name = name;
                    contact.phone = phone;
                    // Spaces and dashes are stripped before the exclusion check and before the
                    // number is kept, e.g. "12 34-56" becomes "123456".
                    if (contact.phone.contains(" ")) {
                        contact.phone = contact.phone.replace(" ", "");
                    }
                    if (contact.phone.contains("-")) {
                        contact.phone = contact.phone.replace("-", "");
                    }
                    // Exclusion relies on ContactBean's equals. Only the contacts that are kept
                    // get a sort key from PinyinUtils.
                    if (!addedContacts.contains(contact)) {
                        contact.sortKey = PinyinUtils.getFirstLetter(contact.name);
                        contacts.add(contact);
                    }
                }
                // When every row was excluded, a toast says no contacts exist. An empty or null
                // cursor shows nothing. In every case the cursor, if any, is closed and the
                // loading dialog is dismissed.
                if (contacts.size() > 0) {
                    setupList(contacts);
                } else {
                    ToastUtil.showToastCenterLong(ContactListActivity.this, R.string.contact_none_exists);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            dismissDialogs();
        }
    }

    /**
     * A new adapter is created on each call and replaces any previous one. The count listener is
     * registered only in single-select mode.
     */
    private void setupList(ArrayList<ContactBean> list) {
        if (!list.isEmpty()) {
            Collections.sort(list, ContactBean.AlphaComparator);
        }
        rvList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvList.setLayoutManager(manager);
        adapter = new ContactAdapter(this, list, fastScroller, selectMode);
        rvList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        fastScroller.attachTo(tvFastPosition, rvList);
        fastScroller.setVisibility(View.VISIBLE);
        if (!selectMode) {
            adapter.setCountChangedListener(this);
        }
    }

    private void bindListeners() {
        btnTitleMenu.setOnClickListener(this);
        // Typing before the query has finished does nothing, because adapter stays null until
        // setupList runs.
        etSearch.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            public void onTrimmedTextChanged(String trimmedText) {
                if (adapter != null) {
                    adapter.getFilter().filter(trimmedText);
                }
            }
        });
    }

    /**
     * Only onClick calls this, and only with a non-empty list, which the comma trimming below
     * depends on. The request carries the current group's id.
     */
    private void inviteFriends(ArrayList<ContactBean> contacts) {
        EventHelper eventHelper = EventHelper.getInstance();
        eventHelper.addParam("group_id", this.group.id);
        eventHelper.sendEvent("e_invite_clicks");

        HttpRequestBuilder builder = HttpManager.newPostBuilder();
        builder.url("http://web.example/api/index.php/bind/invite_friends");
        ((BodyRequestBuilder) builder).addParam("id", "" + this.group.id);
        ((BodyRequestBuilder) builder).addParam("agent", "WeFAM_Vendor_XX");
        ((BodyRequestBuilder) builder).tag(this);
        ((BodyRequestBuilder) builder).build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errorCode, String errorMsg) {
                if (errorCode == 0) {
                    String content = response.optString("data");
                    if (!TextUtils.isEmpty(content)) {
                        // The numbers are joined with commas and the last comma is removed, e.g.
                        // contacts 111 and 222 give "111,222". The server's data string becomes
                        // the message text.
                        StringBuilder sb = new StringBuilder();
                        for (ContactBean i : contacts) {
                            sb.append(i.phone).append(",");
                        }
                        sb.delete(sb.length() - 1, sb.length());
                        SystemUtils.sendSms(ContactListActivity.this, sb.toString(), content);
                    }
                } else {
                    // A non-zero errorCode shows the server's message; a success with empty data
                    // sends nothing.
                    showToast(errorMsg);
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Only single-select mode returns a contact on tap; in multi-select mode this does
        // nothing. The position indexes the adapter's current items.
        if (!selectMode) {
            Intent data = new Intent();
            data.putExtra("single_data", (Serializable) adapter.getItems().get(position));
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_menu) {
            // adapter is null until the query has produced a list, and that case is treated like
            // an empty selection.
            ArrayList<ContactBean> data = adapter == null ? null : adapter.getCheckedContacts();
            if (data == null || data.isEmpty()) {
                showToast(R.string.multi_select_none);
            } else {
                // Any type other than 1 returns the selection; type 1 starts the invitation.
                if (selectType != 1) {
                    Intent intent = new Intent();
                    intent.putExtra("Multiple_data", data);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    inviteFriends(data);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 256 matches the request code used in initViews. When permission is granted, the same
        // query runs as in initViews. When it is denied, no query is started.
        if (requestCode == 256 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showLoadingDialog(ContactListActivity.this);
            if (queryHandler == null) {
                queryHandler = new ContactQueryHandler(ContactListActivity.this);
            }
            Uri phone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY};
            queryHandler.startQuery(0, null, phone, projection, null, null, null);
        }
    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_list;
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.contact_title);
        btnTitleMenu.setText(R.string.btn_completed);
        // A current group is required because inviteFriends reads its id. Without one, the
        // activity closes before any permission request or query.
        group = GroupSession.getInstance().currentGroup;
        if (group == null) {
            AppLog.logError("数据异常");
            finish();
            return;
        }
        // Missing extras default to multi-select and type 0. The title button is hidden in
        // single-select mode because a tap returns the contact directly.
        selectMode = getIntent().getBooleanExtra("select_model", true);
        selectType = getIntent().getIntExtra("type", 0);
        addedContacts = (ArrayList<ContactBean>) getIntent().getSerializableExtra("added_contact_list");
        btnTitleMenu.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
        bindListeners();
        // Permission
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        // Without permission, loading continues in onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 256);
            return;
        }
        // The loading dialog stays up until onQueryComplete dismisses it.
        showLoadingDialog(this);
        if (queryHandler == null) {
            queryHandler = new ContactQueryHandler(this);
        }
        Uri phone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY};
        queryHandler.startQuery(0, null, phone, projection, null, null, null);
    }

}
