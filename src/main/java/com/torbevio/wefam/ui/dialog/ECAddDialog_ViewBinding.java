/*
 * Binds ECAddDialog's five views from the dialog's root view and nulls them on unbind: close
 * button, name and phone fields, OK button and word counter.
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

public class ECAddDialog_ViewBinding implements Unbinder {
  private ECAddDialog target;

  @UiThread
  public ECAddDialog_ViewBinding(ECAddDialog target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view's class differs from the field
    // type, so layout edits must keep these ids and types.
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", ImageButton.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etTel = Utils.findRequiredViewAsType(source, R.id.et_tel, "field 'etTel'", EditText.class);
    target.tvOk = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tvOk'", TextView.class);
    target.tvWordCount = Utils.findRequiredViewAsType(source, R.id.tv_word_count, "field 'tvWordCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ECAddDialog target = this.target;
    // Only the first unbind succeeds; target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnClose = null;
    target.etName = null;
    target.etTel = null;
    target.tvOk = null;
    target.tvWordCount = null;
  }
}
