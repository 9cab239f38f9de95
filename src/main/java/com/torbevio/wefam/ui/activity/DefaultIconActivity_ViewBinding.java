/*
 * Binds the image and confirm-button fields of DefaultIconActivity and routes taps on the button
 * to submitIcon. unbind clears the fields and removes the click listener.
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
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

public class DefaultIconActivity_ViewBinding implements Unbinder {
  private DefaultIconActivity target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View viewBtnSubmit;

  @UiThread
  public DefaultIconActivity_ViewBinding(final DefaultIconActivity target, View source) {
    this.target = target;

    View view;
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", RoundedImageView.class);
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'submitIcon'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    viewBtnSubmit = view;
    // The debouncing listener ignores repeated taps that arrive before the first one has been
    // handled, so submitIcon is not called twice from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitIcon();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DefaultIconActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgIcon = null;
    target.btnSubmit = null;

    // Removing the listener lets the button stop holding a reference to the destroyed activity.
    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
  }
}
