/*
 * Looks up the three password fields and the submit button of a PwModifyActivity and writes them
 * into its fields. unbind nulls them again and throws if called a second time.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.EditView;

public class PwModifyActivity_ViewBinding implements Unbinder {
  private PwModifyActivity target;

  @UiThread
  public PwModifyActivity_ViewBinding(PwModifyActivity target, View source) {
    this.target = target;

    target.evPwOld = Utils.findRequiredViewAsType(source, R.id.ev_pw_old, "field 'evPwOld'", EditView.class);
    target.evPwNew = Utils.findRequiredViewAsType(source, R.id.ev_pw_new, "field 'evPwNew'", EditView.class);
    target.evPwAgain = Utils.findRequiredViewAsType(source, R.id.ev_pw_again, "field 'evPwAgain'", EditView.class);
    // No click listener is attached here; the activity sets its own on this button in initViews.
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PwModifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.evPwOld = null;
    target.evPwNew = null;
    target.evPwAgain = null;
    target.btnSubmit = null;
  }
}
