/*
 * Lets a user ask for a password reset by phone number. A click on submit checks the phone text,
 * posts it with a fixed agent value and waits for a JSON reply. On success the reply's email is
 * partly masked and shown in a confirmation dialog, and closing that dialog ends the screen with
 * the phone number as its result. Any error code instead shows the server's message as a toast.
 */
package com.torbevio.wefam.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.dialog.ConfirmDialog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.view.EditView;

import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.net.callback.JsonResponseCallback;

import org.json.JSONObject;

public class PwForgetActivity extends BaseActivity {

    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.ev_phone)
    EditView evPhone;

    @OnClick(R.id.btn_submit)
    void submitDataAction() {
        String phone = evPhone.getContent();
        // Stops before any network call when the phone text fails the length check, so no loading
        // dialog is opened.
        if(!CommonUtils.isValidLength(phone)) {
            showToast(2131689640);
            return;
        }

        showLoadingDialog(this);
        HttpRequest request = HttpManager.newPostBuilder();
        request.url("http://api.example/api/index.php/user/reset_password");
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.addParam("phone", phone);
        bodyRequest.addParam("agent", "WeFAM_Vendor_PL");
        bodyRequest.tag(this);
        bodyRequest.build()
                .execute(new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response, int errorCode, String errorMsg) {
                        // Closes the loading dialog first, so it goes away on success and on error
                        // alike.
                        dismissDialogs();
                        if (errorCode == 0) {
                            JSONObject jsonObject = response.optJSONObject("data");
                            String recEmail = jsonObject.optString("email");
                            // An empty email becomes an empty string, which is still passed into
                            // the dialog text.
                            if(!TextUtils.isEmpty(recEmail)) {
                                int index = recEmail.indexOf("@");
                                // keep the first two characters, mask the rest of the local part
                                if(index > 2) {
                                    String temp = recEmail.substring(2, index);
                                    StringBuilder sb = new StringBuilder();
                                    for(int i=0; i<temp.length(); i++) {
                                        sb.append("*");
                                    }
                                    recEmail = recEmail.substring(0, 2) + sb.toString() + recEmail.substring(index);
                                }
                            }
                            else {
                                recEmail = "";
                            }
                            Dialog dialog = new ConfirmDialog(PwForgetActivity.this, getString
                                    (2131689867, recEmail));
                            // The result is set and the activity finished only once the dialog is
                            // dismissed, so the caller receives the phone number however the user
                            // closes it.
                            dialog.setOnDismissListener(dialog1 -> {
                                Intent data = new Intent();
                                data.putExtra("phone", phone);
                                setResult(RESULT_OK, data);
                                finish();
                            });
                            dialog.show();
                        } else {
                            showToast(errorMsg);
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pw_forget;
    }

    @Override
    protected void initViews() {
        setTitleResource(2131689661);
    }
}
