/*
 * Runs the login screen: the login button is enabled only while the trimmed phone passes
 * CommonUtils.isValidLength and the trimmed password passes CommonUtils.isValidPassword. login
 * posts both values, and on success with a token it stores the phone and token in User, opens
 * MainActivity and closes this screen. The register and forgot-password screens open for a result
 * whose "phone" and "pw" extras refill the fields, and the same two keys carry the field text
 * across activity recreation.
 */
package com.torbevio.wefam.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.bean.User;
import com.torbevio.wefam.ui.interfaces.TrimmedTextWatcher;
import com.torbevio.wefam.ui.util.CommonUtils;

import app.net.http.HttpManager;
import app.net.builder.PostRequestBuilder;
import app.net.builder.RequestBuilder;
import app.net.callback.JsonResponseCallback;
import app.net.request.HttpRequest;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.img_logo)
    ImageView imgLogo;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_pass)
    EditText etPass;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_forget)
    TextView tvForget;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;

    @Override
    protected int getLayoutId() {
        if (Build.VERSION.SDK_INT >= 21) {
            setTheme(R.style.AppThemeForLoginWay);
        }
        return R.layout.act_login;
    }

    @Override
    protected void initViews() {
        // The last stored mobile is prefilled, with the cursor placed at its end, when it has a
        // valid length.
        String phone = User.getUser().mobile;
        if (CommonUtils.isValidLength(phone)) {
            etPhone.setText(phone);
            etPhone.setSelection(phone.length());
        } else {
            etPhone.setText("");
        }
        // The watchers are attached after the prefill, so a prefilled phone alone leaves the
        // button disabled until either field changes.
        btnLogin.setEnabled(false);
        initListeners();
    }

    private void initListeners() {
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        etPhone.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            public void onTrimmedTextChanged(String after) {
                // Each watcher checks its own new trimmed text together with the other field's
                // current trimmed text.
                String pass = etPass.getText().toString().trim();
                btnLogin.setEnabled(CommonUtils.isValidLength(after) && CommonUtils.isValidPassword(pass));
            }
        });

        etPass.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            public void onTrimmedTextChanged(String after) {
                String phone = etPhone.getText().toString().trim();
                btnLogin.setEnabled(CommonUtils.isValidLength(phone) && CommonUtils.isValidPassword(after));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from register (4096) and forgot-password (4097) are handled alike; setting the
        // text runs the watchers, which can enable login.
        if (resultCode == RESULT_OK && data != null) {
            String phone = data.getStringExtra("phone");
            String pw = data.getStringExtra("pw");
            etPhone.setText(phone);
            etPass.setText(pw);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                return;
            case R.id.tv_register:
                openActivityForResult(RegisterActivity.class, 4096);
                break;
            case R.id.tv_agreement:
                CommonWebActivity.start(this, getString(R.string.user_agreement), "http://app.example/api/index.php/display/service?index=2");
                break;
            case R.id.tv_forget:
                openActivityForResult(PwForgetActivity.class, 4097);
                break;
        }
    }

    private void login() {
        // Both values are trimmed before sending, matching what the watchers validated.
        final String phone = etPhone.getText().toString().trim();
        String pWord = etPass.getText().toString().trim();
        showLoadingDialog(this);
        RequestBuilder builder = HttpManager.newPostBuilder();
        builder.url("http://app.example/api/index.php/user/login");
        PostRequestBuilder postBuilder = (PostRequestBuilder) builder;
        postBuilder.addParam("phone", phone);
        postBuilder.addParam("password", pWord);
        postBuilder.tag(this);
        HttpRequest post = postBuilder.build();
        post.execute(new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, int retCode, String msg) {
                dismissDialogs();
                // A 0 code without a data.token still counts as failure and shows register_failed.
                if (retCode == 0) { //登录成功
                    JSONObject dataObj = response.optJSONObject("data");
                    if (dataObj != null && dataObj.has("token")) {
                        String token = dataObj.optString("token");
                        //保存手机号、token到本地
                        User user = User.getUser();
                        user.mobile = phone;
                        user.token = token;
                        user.saveUser2SP();
                        openActivity(MainActivity.class);
                        finish();
                    } else {
                        showToast(R.string.register_failed);
                    }
                } else if (retCode > 9) {
                    showConfirmDialog(msg);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trimmed field text is saved under the same "phone" and "pw" keys used for results
        // from the register and forgot-password screens.
        outState.putString("phone", etPhone.getText().toString().trim());
        outState.putString("pw", etPass.getText().toString().trim());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String phone = savedInstanceState.getString("phone");
        String pw = savedInstanceState.getString("pw");
        // Restoring the text runs the watchers, so the login button's state follows the restored
        // values.
        etPhone.setText(phone);
        etPass.setText(pw);
    }
}
