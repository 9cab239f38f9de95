/*
 * Lets the user either create a new group or edit the current group's name and icon, with the mode
 * chosen by the "is_create" intent extra. initViews reads the mode, takes the group from
 * GroupSession and fills in the name and image when editing. Tapping the root view opens the
 * inherited image picker, whose onIconChanged callback shows the chosen image. The OK button
 * checks the input and posts the name plus either an uploaded file or an image URL. On success,
 * create mode broadcasts a group-list update carrying the invite code; edit mode updates the
 * session group, broadcasts, and may send a rename packet.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.mina.MsgSender;
import com.torbevio.wefam.mina.PacketBuilder;
import com.torbevio.wefam.ui.bean.GroupBean;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.EventHelper;
import com.torbevio.wefam.ui.util.GroupSession;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

import app.net.http.HttpManager;
import app.net.callback.JsonResponseCallback;
import app.net.builder.PostBuilder;

import java.io.File;

import org.json.JSONObject;

public class CreateGroupActivity extends SetIconActivity implements View.OnClickListener {

    @BindView(R.id.etName)
    EditText etName;

    @BindView(R.id.imgIcon)
    RoundedImageView imgIcon;

    @BindView(R.id.btnOk)
    Button btnOk;

    @BindView(R.id.rlRoot)
    View rlRoot;

    /**
     * True for create mode, false for edit mode; set once in initViews and read again inside the
     * network callback.
     */
    private boolean isCreate;

    /**
     * The session's current group, taken by reference; edit mode requires it and writes the
     * server's returned name and image back into this same object.
     */
    private GroupBean group;

    /**
     * In edit mode, GroupSession must already hold a current group, or the screen logs an error
     * and closes at once.
     */
    public static void start(Context context, boolean isCreate) {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        intent.putExtra("is_create", isCreate);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_family;
    }

    @Override
    protected void initViews() {
        // A missing extra means create mode.
        isCreate = getIntent().getBooleanExtra("is_create", true);
        setTitleResource(isCreate ? R.string.create_group : R.string.edit_group);
        group = GroupSession.getInstance().currentGroup;
        // The return skips wiring the click listeners, so a closing screen cannot start a submit
        // with a null group.
        if (!isCreate && group == null) {
            AppLog.logError("数据异常");
            finish();
            return;
        }
        if (!isCreate) {
            if (!TextUtils.isEmpty(group.imgUrl)) {
                CommonUtils.loadUrl(imgIcon, group.imgUrl);
            }
            if (group.name != null) {
                etName.setText(group.name);
                // Places the cursor after the prefilled name so typing appends to it.
                etName.setSelection(group.name.length());
            }
        }
        rlRoot.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }


    /**
     * A non-empty path is loaded as a URL; otherwise the image is loaded from the Uri.
     */
    @Override
    public void onIconChanged(Uri uri, File file, boolean isDefault, String path) {
        if (!TextUtils.isEmpty(path)) {
            CommonUtils.loadUrl(imgIcon, path);
        } else {
            CommonUtils.loadUriInto(imgIcon, uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlRoot:
                showImagePicker(true, true);
                break;
            case R.id.btnOk:
                // Only create mode logs the analytics event, and it does so before validation, so
                // a click that is then rejected is still counted.
                if (isCreate) {
                    EventHelper helper = EventHelper.getInstance();
                    helper.addParam("group_name", etName.getText().toString());
                    helper.sendEvent("e_createGroup_clicks");
                }
                submitDataAction();
                break;
        }
    }


    private void submitDataAction() {

        // Original name, used to detect an unchanged edit and as the old name in the rename
        // packet; empty in create mode.
        String name = group != null ? group.name : "";
        String alias = etName.getText().toString();
        if (TextUtils.isEmpty(alias)) {
            showToast(R.string.name_not_null);
            return;
        }
        File file = getCurrentFile();
        // True when the user has neither picked a local file nor chosen an image path from the
        // inherited iconPath field.
        boolean useDefault = file == null && TextUtils.isEmpty(iconPath);

        if (isCreate && useDefault) {
            showToast(R.string.icon_not_null);
            return;
        }
        // Edit mode blocks a submit only when both the name and the icon are unchanged; for
        // example, name "Home" kept as "Home" with a newly picked file still submits.
        if (!isCreate && TextUtils.equals(alias, name) && useDefault) {
            showToast(R.string.name_icon_not_changed);
            return;
        }

        showLoadingDialog(this);
        PostBuilder builder = (PostBuilder) HttpManager.newPostBuilder();
        String url = isCreate ? "http://groups.example/api/index.php/bind/create_groups" : "http://groups.example/api/index.php/bind/update_group_info";
        builder.url(url);
        builder.tag(this);
        // A picked file takes priority, and only one image source is sent: a file upload or an
        // "image_url" parameter, never both.
        if (file != null) {
            builder.addFile("group_img", file.getName(), file);
        } else if (!TextUtils.isEmpty(iconPath)) {
            builder.addParam("image_url", iconPath);
        }
        String id;
        String idKey;
        // Create mode sends type=1, while edit mode identifies the group by sending its id.
        if (isCreate) {
            id = String.valueOf(1);
            idKey = "type";
        } else {
            id = group.id + "";
            idKey = "id";
        }
        builder.addParam(idKey, id);
        builder.addParam("group_name", alias);
        builder.addParam("crypt", String.valueOf(1));
        builder.tag(this);
        builder.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errorCode, String msg) {
                // The loading dialog is dismissed before the result is checked, so it closes on
                // failure too.
                dismissDialogs();

                // errorCode 0 means success; any other code shows the server message and keeps the
                // screen open for another try.
                if (errorCode == 0) {
                    showToast(isCreate ? R.string.save_family_success : R.string.edit_family_success);
                    JSONObject obj = response.optJSONObject("data");
                    if (isCreate) {
                        // The broadcast is sent even without a data object; in that case it has no
                        // invite_code extra.
                        Intent intent = new Intent("com.torbevio.wefam.UPDATE_GROUP_LIST");
                        if (obj != null) {
                            String invite_code = obj.optString("invite_code");
                            intent.putExtra("invite_code", invite_code);
                        }
                        LocalBroadcastManager.getInstance(CreateGroupActivity.this).sendBroadcast(intent);
                    } else {
                        // Without a data object, edit mode changes nothing locally and sends
                        // neither the broadcast nor the rename packet before closing.
                        if (obj != null) {
                            if (obj.has("group_name")) {
                                group.name = obj.optString("group_name");
                            }
                            if (obj.has("group_img")) {
                                group.imgUrl = obj.optString("group_img");
                            }
                            sendLocalBroadcast("com.torbevio.wefam.UPDATE_GROUP_INFO");

                            // The packet carries the old name captured before the request and the
                            // typed alias, not the name the server returned.
                            if (!TextUtils.equals(name, alias)) {
                                MsgSender.sendData(CreateGroupActivity.this,
                                        PacketBuilder.buildRenameMessage(User.getUser().mobile, group.id, 1, name, alias));
                            }
                        }
                    }
                    // Both modes close the screen after success.
                    finish();
                } else {
                    showToast(msg);
                }
            }
        });
    }
}
