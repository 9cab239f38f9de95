/*
 * Binds the three SubmitInputDialog views from a source view by id, and clears them on unbind.
 */
package com.torbevio.wefam.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class SubmitInputDialog_ViewBinding implements Unbinder {
  private SubmitInputDialog target;

  @UiThread
  public SubmitInputDialog_ViewBinding(SubmitInputDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is missing or the view has another type,
    // and names the field in its message.
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.ib_input_close, "field 'btnClose'", ImageButton.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_input_code, "field 'etCode'", EditText.class);
    target.tvOk = Utils.findRequiredViewAsType(source, R.id.tv_input_ok, "field 'tvOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubmitInputDialog target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The dialog's view fields are nulled, so any use after unbind meets null views.
    target.btnClose = null;
    target.etCode = null;
    target.tvOk = null;
  }
}
