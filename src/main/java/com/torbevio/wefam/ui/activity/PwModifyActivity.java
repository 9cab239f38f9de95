/*
 * Changes the signed-in user's password. A submit click reads the old, new and repeated passwords,
 * and validateInputs checks them in a fixed order and marks the offending fields. Only if every
 * check passes does updatePassword post them. A successful reply shows a toast, closes the screen
 * and logs the user out; an error appears as a dialog or a toast depending on its code.
 */
package com.torbevio.wefam.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.util.SystemUtils;
import com.torbevio.wefam.ui.view.EditView;

import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.net.callback.JsonResponseCallback;

import org.json.JSONObject;

public class PwModifyActivity extends BaseActivity implements View.OnClickListener, EditView
        .EditViewValidator {
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.ev_pw_again)
    EditView evPwAgain;
    @BindView(R.id.ev_pw_new)
    EditView evPwNew;
    @BindView(R.id.ev_pw_old)
    EditView evPwOld;

    /**
     * Checks stop at the first failure, so only one toast appears and only that check's fields get
     * the error background. The order is: old password rule, new password rule, old equal to new,
     * then new unequal to repeat.
     */
    private boolean validateInputs(String pwOld, String pwNew, String pwAgain) {
        if(!CommonUtils.isValidPassword(pwOld)) {
            evPwOld.setErrorBg(true);
            showToast(2131689640);
            return false;
        }
        if(!CommonUtils.isValidPassword(pwNew)) {
            evPwNew.setErrorBg(true);
            showToast(2131689640);
            return false;
        }
        if(TextUtils.equals(pwOld, pwNew)) {
            evPwOld.setErrorBg(true);
            evPwNew.setErrorBg(true);
            showToast(2131689621);
            return false;
        }
        // The repeated password is never run through the password rule itself; it only has to
        // match the new one.
        if (!TextUtils.equals(pwNew, pwAgain)) {
            evPwNew.setErrorBg(true);
            evPwAgain.setErrorBg(true);
            showToast(2131689610);
            return false;
        }
        return true;
    }

    private void updatePassword(String pwOld, String pwNew, String pwAgain) {
        showLoadingDialog(this);
        HttpRequest request = HttpManager.newPostBuilder();
        request.url("http://api.example/api/index.php/user/update_pd");
        BodyRequest bodyRequest = (BodyRequest) request;
        bodyRequest.addParam("password_old", pwOld);
        bodyRequest.addParam("password_new", pwNew);
        bodyRequest.addParam("password_confirm", pwAgain);
        bodyRequest.tag(this);
        bodyRequest.build()
                .execute(new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response, int errorCode, String errorMsg) {
                        dismissDialogs();
                        if (errorCode == 0) {
                            showToast(2131689909);
                            finish();
                            // finish only schedules the close, so logout still runs inside this
                            // callback.
                            CommonUtils.logout();
                        } else {
                            // Codes above 9 get a confirm dialog the user must close, while 9 and
                            // below, negatives included, get a toast. For example, code 12 opens
                            // the dialog and code 3 shows a toast.
                            if(errorCode > 9)
                                showConfirmDialog(errorMsg);
                            else
                                showToast(errorMsg);
                        }
                    }
                });
    }

    @Override
    public boolean validate(EditView editView) {
        return CommonUtils.isValidPassword(editView.getContent());
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_submit) {
            String pwOld = evPwOld.getContent(), pwNew = evPwNew.getContent(), pwAgain =
                    evPwAgain.getContent();
            if (validateInputs(pwOld, pwNew, pwAgain)) {
                updatePassword(pwOld, pwNew, pwAgain);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard for the focused view before the base teardown runs.
        SystemUtils.hideKeyboard(getCurrentFocus());
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pw_modify;
    }

    @Override
    protected void initViews() {
        setTitleResource(2131689726);
        // The submit button is wired here rather than by the binding, so clicks reach onClick only
        // once initViews has run.
        btnSubmit.setOnClickListener(this);
    }
}
