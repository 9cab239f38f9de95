/*
 * ButterKnife binding for TimePop. The constructor looks up the two wheels and two buttons in the
 * inflated layout by id and writes them into TimePop's package-private fields, and unbind clears
 * them again. findRequiredViewAsType throws when an id is missing or the view is not of the named
 * type.
 */
package com.torbevio.wefam.ui.pop;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.wheel.WheelView;

public class TimePop_ViewBinding implements Unbinder {
  private TimePop target;

  @UiThread
  public TimePop_ViewBinding(TimePop target, View source) {
    this.target = target;

    target.wvHour = Utils.findRequiredViewAsType(source, R.id.wvHour, "field 'wvHour'", WheelView.class);
    target.wvMin = Utils.findRequiredViewAsType(source, R.id.wvMin, "field 'wvMin'", WheelView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimePop target = this.target;
    // target was nulled by the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvHour = null;
    target.wvMin = null;
    target.btnSubmit = null;
    target.btnClose = null;
  }
}
