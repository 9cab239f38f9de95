/*
 * Collects phone, email, password and its confirmation, checks them locally, then POSTs a
 * registration request. Both agreement checkboxes carry a link built by setClickableText from
 * '#'-marked text. Tapping a link opens the agreement page and sets a flag, and submission needs
 * both flags and both boxes checked. On success the ViewFlipper switches to its second child, and
 * after 300 ms the activity finishes with RESULT_OK, passing the phone and password back to the
 * caller. Field contents survive recreation through the saved-state bundle.
 */
package com.torbevio.wefam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.OnClick;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.util.AppLog;
import com.torbevio.wefam.ui.util.CommonUtils;
import com.torbevio.wefam.ui.view.EditView;

import app.net.http.HttpManager;
import app.net.builder.BodyRequest;
import app.net.builder.HttpRequest;
import app.net.callback.JsonResponseCallback;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements EditView.EditViewValidator {

  @BindView(R.id.ev_phone) EditView evPhone;
  @BindView(R.id.ev_email) EditView evEmail;
  @BindView(R.id.ev_pass) EditView evPass;
  @BindView(R.id.ev_confirm) EditView evConfirm;
  @BindView(R.id.cb_agreement_1) CheckBox cbAgreement1;
  @BindView(R.id.cb_agreement_2) CheckBox cbAgreement2;
  @BindView(R.id.tv_tips) TextView tvTips;
  @BindView(R.id.vf) ViewFlipper vf;
  @BindView(R.id.btn_register) Button btnRegister;
  /**
   * Set only by tapping the matching agreement link and never cleared; together with the checkbox
   * states they gate submission.
   */
  private boolean agreement1Checked;
  private boolean agreement2Checked;

  @Override protected int getLayoutId() {
    return R.layout.activity_register;
  }

  /**
   * Keys match those written in onSaveInstanceState; a missing key yields null, which is passed to
   * setContent.
   */
  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState == null) {
      return;
    }
    evPhone.setContent(savedInstanceState.getString("phone"));
    evPass.setContent(savedInstanceState.getString("pw"));
    evEmail.setContent(savedInstanceState.getString("email"));
    evConfirm.setContent(savedInstanceState.getString("confirm"));
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("phone", evPhone.getContent());
    outState.putString("pw", evPass.getContent());
    outState.putString("email", evEmail.getContent());
    outState.putString("confirm", evConfirm.getContent());
  }

  @OnClick(R.id.btn_register) public void submitRegisterAction(View v) {
    // Checks run in order and the first failure shows its toast and returns, so only one problem
    // is reported per tap.
    if (!CommonUtils.isValidLength(evPhone.getContent())) {
      showToast(R.string.message_quest_login);
      return;
    }
    if (!CommonUtils.isEmail(evEmail.getContent())) {
      showToast(R.string.message_quest_email);
      return;
    }
    if (!CommonUtils.isValidPassword(evPass.getContent())) {
      showToast(R.string.register_message_quest_pw);
      return;
    }
    // TextUtils.equals also treats two nulls as equal.
    if (!TextUtils.equals(evPass.getContent(), evConfirm.getContent())) {
      showToast(R.string.pw_check_tips);
      return;
    }
    // Ticking a box without having opened its link still fails here.
    if (!(agreement1Checked && agreement2Checked && cbAgreement1.isChecked()
        && cbAgreement2.isChecked())) {
      showToast(R.string.system_service_agreement_error);
      return;
    }
    // 执行注册
    showLoadingDialog(this);
    // phone and pw are final because the delayed Runnable reads them after this method returns.
    final String phone = evPhone.getContent();
    final String pw = evPass.getContent();
    String email = evEmail.getContent();
    String confirm = evConfirm.getContent();

    HttpRequest builder = HttpManager.newPostBuilder();
    builder.url("http://api.example/api/index.php/user/register");
    BodyRequest request = (BodyRequest) builder;
    request.addParam("phone", phone);
    request.addParam("password", pw);
    request.addParam("email", email);
    request.addParam("confirm_password", confirm);
    request.addParam("agent", "WeFAM_Myphone_PL");
    request.tag(this);
    request.build().execute(new JsonResponseCallback() {
      @Override public void onResponse(JSONObject result, int errorCode, String msg) {
        dismissDialogs();
        if (errorCode == 0) {
          // Child 1 is shown as the success state for the 300 ms before the screen closes.
          vf.setDisplayedChild(1);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              Intent intent = new Intent();
              intent.putExtra("phone", phone);
              intent.putExtra("pw", pw);
              setResult(Activity.RESULT_OK, intent);
              finish();
            }
          }, 300L);
        } else {
          // A failure with an empty message shows no toast.
          if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
          }
        }
      }
    });
  }

  @Override protected void initViews() {
    setTitleResource(R.string.login_register);
    alignHeaderWidths();
    setClickableText(cbAgreement1, getString(R.string.system_service_agreement_1));
    setClickableText(cbAgreement2, getString(R.string.system_service_agreement_2, getString(com.torbevio.wefam.R.string.app_name)));
    setClickableText(tvTips, getString(R.string.login_text_1, getString(com.torbevio.wefam.R.string.app_name)));
    // Child 0 holds the form.
    vf.setDisplayedChild(0);
  }

  /**
   * Gives all four header labels the width of the widest one so the input columns line up.
   * Example: header widths 80, 120, 100, 90 give width 120 at index 1, and the other three are set
   * to 120 while the widest keeps its own width.
   */
  private void alignHeaderWidths() {
    EditView[] v = new EditView[] { evPhone, evEmail, evPass, evConfirm };
    int width = 0, index = 0;
    for (int i = 0; i < v.length; i++) {
      int w = v[i].getHeaderTextWidth();
      if (width < w) {
        width = w;
        index = i;
      }
    }
    for (int i = 0; i < v.length; i++) {
      if (index != i) {
        v[i].setHeaderTextWidth(width);
      }
    }
  }

  /**
   * Removes the '#' markers and makes the text between them clickable. from is the first marker's
   * index, which after removal is where the marked text starts; to is the last marker's index
   * minus one, because the first marker before it is also removed. Example: "Read #terms# now"
   * gives from 5 and to 10, so in "Read terms now" the span covers "terms". With no marker, from
   * is -1, setSpan rejects the range and the catch shows the text unmarked.
   */
  private void setClickableText(TextView textView, String src) {
    int from = src.indexOf('#');
    try {
      int to = src.lastIndexOf('#') - 1;
      src = src.replace("#", "");
      SpannableString spannableString = new SpannableString(src);
      spannableString.setSpan(new ServiceAgreementSpan(), from, to, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      textView.setText(spannableString);
    } catch (Exception e) {
      AppLog.logError("异常：" + e.getMessage());
      textView.setText(src);
    }
    // The movement method lets the span receive taps, and it is set in the fallback case as well.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override public boolean validate(EditView view) {
    return false;
  }

  /**
   * Link span for the agreement texts; the view it receives is the TextView holding the text, so
   * that view's id chooses the agreement.
   */
  private class ServiceAgreementSpan extends ClickableSpan implements View.OnClickListener {

    @Override public void onClick(View view) {
      String title;
      String url;
      switch (view.getId()) {
        case R.id.cb_agreement_1:
          agreement1Checked = true;
          title = getString(R.string.service_agreement_1);
          url = "http://api.example/api/index.php/display/service?index=1";
          break;
        case R.id.cb_agreement_2:
          agreement2Checked = true;
          title = getString(R.string.service_agreement_2);
          url = "http://api.example/api/index.php/display/service?index=4";
          break;
        // tvTips uses this span too, but its id matches no case, so its link opens nothing and
        // sets no flag.
        default:
          return;
      }
      CommonWebActivity.start(RegisterActivity.this, title, url);
    }

    /**
     * Draws links in the accent colour without an underline.
     */
    @Override public void updateDrawState(TextPaint ds) {
      ds.setColor(getResources().getColor(R.color.colorAccent));
      ds.setUnderlineText(false);
    }
  }
}
