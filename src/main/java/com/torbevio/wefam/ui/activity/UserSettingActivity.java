/*
 * Lets the signed-in user edit their nickname and avatar, then posts the changes to the server.
 * initViews fills the avatar, name field and phone number from User.getUser(). Tapping the profile
 * row opens the inherited image picker, and onIconChanged previews whatever was picked. The submit
 * button runs submitDataAction, which combines the edited name with either getCurrentFile() or the
 * inherited iconPath and closes the screen with RESULT_OK on success. onWindowFocusChanged lines
 * up two label columns once, after layout has measured them.
 */
package com.torbevio.wefam.ui.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.JsonBeanParser;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

import app.net.http.HttpManager;
import app.net.callback.JsonResponseCallback;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;

import java.io.File;

import org.json.JSONObject;

public class UserSettingActivity extends SetIconActivity implements View.OnClickListener {

    /**
     * 头像显示区域
     */
    @BindView(R.id.img_icon)
    RoundedImageView imgIcon;

    /**
     * 用户信息显示区域
     */
    @BindView(R.id.rl_root)
    View rlRoot;

    /**
     * 昵称
     */
    @BindView(R.id.et_name)
    EditText etName;

    /**
     * 电话号码
     */
    @BindView(R.id.tv_phone)
    TextView tvPhone;

    /**
     * 提交按钮
     */
    @BindView(R.id.btn_ok)
    Button btnOk;

    /**
     * 是否已调整TextView宽度
     */
    private boolean widthAdjusted;

    /**
     * 当前用户对象
     */
    private User currentUser;

    /**
     * Label views whose widths adjustTextViewWidths makes equal so the two left columns line up.
     */
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;

    @Override
    protected int getLayoutId() {
        return 2131492929;
    }

    @Override
    protected void initViews() {

        setTitleResource(2131689942);

        // Kept as a field so submitDataAction can compare the edited nickname against
        // currentUser.name.
        currentUser = User.getUser();

        CommonUtils.loadUrlWithDefault(imgIcon, currentUser.iconUrl);

        // With no nickname the mobile number is prefilled, so submitting without edits sends the
        // mobile as the nickname, because it differs from the empty name.
        etName.setText(TextUtils.isEmpty(currentUser.name) ? currentUser.mobile : currentUser.name);
        // Puts the cursor after the prefilled text so typing appends to it.
        etName.setSelection(etName.getText().toString().length());

        tvPhone.setText(currentUser.mobile);

        rlRoot.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onIconChanged(Uri uri, File file, boolean isSelectedFromAlbum, String iconUrlResource) {
        // A non-empty iconUrlResource is shown in preference to the local uri.
        if (!TextUtils.isEmpty(iconUrlResource)) { // 头像地址
            CommonUtils.loadUrl(imgIcon, iconUrlResource);
        } else { // 本地图片（URI）
            CommonUtils.loadUriInto(imgIcon, uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root: { // 点击选择用户头像
                showImagePicker(true, false);
                break;
            }
            case R.id.btn_ok: { // 点击提交
                submitDataAction();
                break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Measured widths are only meaningful once the window has focus after the first
            // layout; the flag limits this to one run even when focus returns later.
            if (!widthAdjusted) { // 设置控件初始化后，初始化调整TextView宽度
                adjustTextViewWidths();
            }
        }
    }

    /**
     * 对齐左侧两列
     */
    private void adjustTextViewWidths() {
        // Set before the early return so widths that are already equal are not rechecked on later
        // focus changes.
        widthAdjusted = true;

        int b2 = tv2.getMeasuredWidth();
        int b3 = tv3.getMeasuredWidth();

        if (b2 == b3) { // 如果已经对齐
            return;
        }

        // The narrower view is widened to the wider one's measured width; e.g. b2=120 and b3=90
        // sets tv3's width to 120 px.
        if (b2 > b3) {
            ViewGroup.LayoutParams lp = tv3.getLayoutParams();
            lp.width = b2;
            tv3.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = tv2.getLayoutParams();
            lp.width = b3;
            tv2.setLayoutParams(lp);
        }
    }

    /**
     * 提交更新数据
     */
    private void submitDataAction() {
        // Trimmed so that a name made only of spaces fails the empty check.
        String userName = etName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showToast(2131689630);
            return;
        }

        File selectedFile = getCurrentFile();
        // The avatar counts as unchanged only when there is neither a picked local file nor a
        // non-empty iconPath.
        boolean isIconNotChanged = (selectedFile == null && TextUtils.isEmpty(iconPath));

        // The request is skipped only when both the name and the avatar are unchanged.
        if (TextUtils.equals(userName, currentUser.name)
                && isIconNotChanged) { // 如果无变化
            showToast(2131689631);
            return;
        }

        showLoadingDialog(this);

        HttpRequest request = HttpManager.newPostBuilder();
        request.url("http://app.example/api/index.php/user/update_user");
        request.tag(this);

        // The builder is cast to BodyRequest to add form fields. A local file takes precedence
        // over iconPath, so at most one image field is sent.
        BodyRequest body = (BodyRequest) request;
        body.addParam("nickname", userName);
        if (selectedFile != null) {
            String fileName = selectedFile.getName();
            body.addFile("image", fileName, selectedFile);
        } else if (!TextUtils.isEmpty(iconPath)) {
            body.addParam("image_url", iconPath);
        }

        body.tag(this);
        body.build().execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int errorCode, String errorMessage) {
                // The loading dialog is closed first, whatever the outcome.
                dismissDialogs();

                // errorCode 0 means success; any other code shows the server's message and leaves
                // the screen open so the user can retry.
                if (errorCode == 0) { // 更新数据成功
                    showToast(2131689909);

                    currentUser = JsonBeanParser.parseUser(response);

                    // RESULT_OK tells the calling screen that the profile changed.
                    setResult(RESULT_OK);
                    finish();
                } else { // 操作失败
                    showToast(errorMessage);
                }
            }
        });
    }
}
