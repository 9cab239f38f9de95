/*
 * Binds the phone field and submit button of a PwForgetActivity and routes submit clicks to its
 * submitDataAction method. The button is looked up once, cast into the activity field and kept in
 * submitView so its listener can be removed later. unbind clears both fields, detaches the
 * listener and may run only once.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.EditView;

public class PwForgetActivity_ViewBinding implements Unbinder {
  private PwForgetActivity target;

  private View submitView;

  @UiThread
  public PwForgetActivity_ViewBinding(final PwForgetActivity target, View source) {
    this.target = target;

    View view;
    target.evPhone = Utils.findRequiredViewAsType(source, R.id.ev_phone, "field 'evPhone'", EditView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'submitDataAction'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    submitView = view;
    // ButterKnife's debouncing listener drops a click that arrives right after another, so a quick
    // double tap sends one reset request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submitDataAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PwForgetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.evPhone = null;
    target.btnSubmit = null;

    // Removing the listener takes the anonymous handler, which holds the activity, off the button.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
