/*
 * Finds each of RegisterActivity's bound views by id in the given root, casts each one to its
 * field type, and wires the register button to submitRegisterAction. findRequiredView and
 * findRequiredViewAsType fail with the quoted field description when a view is missing or has
 * another type, so the layout must contain every id. unbind nulls every field and the button's
 * listener, and it throws on a second call because target is already null.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.EditView;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View registerButtonView;

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    target.evPhone = Utils.findRequiredViewAsType(source, R.id.ev_phone, "field 'evPhone'", EditView.class);
    target.evEmail = Utils.findRequiredViewAsType(source, R.id.ev_email, "field 'evEmail'", EditView.class);
    target.evPass = Utils.findRequiredViewAsType(source, R.id.ev_pass, "field 'evPass'", EditView.class);
    target.evConfirm = Utils.findRequiredViewAsType(source, R.id.ev_confirm, "field 'evConfirm'", EditView.class);
    target.cbAgreement1 = Utils.findRequiredViewAsType(source, R.id.cb_agreement_1, "field 'cbAgreement1'", CheckBox.class);
    target.cbAgreement2 = Utils.findRequiredViewAsType(source, R.id.cb_agreement_2, "field 'cbAgreement2'", CheckBox.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.vf = Utils.findRequiredViewAsType(source, R.id.vf, "field 'vf'", ViewFlipper.class);
    View view;
    // The button is looked up as a plain View first so one reference serves both the field and the
    // click wiring, and it is kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'submitRegisterAction'");
    target.btnRegister = Utils.castView(view, R.id.btn_register, "field 'btnRegister'", Button.class);
    registerButtonView = view;
    // Rapid repeat taps are dropped before submitRegisterAction is reached.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitRegisterAction(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.evPhone = null;
    target.evEmail = null;
    target.evPass = null;
    target.evConfirm = null;
    target.cbAgreement1 = null;
    target.cbAgreement2 = null;
    target.tvTips = null;
    target.vf = null;
    target.btnRegister = null;

    // Clearing the listener releases the anonymous class that holds the target.
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
