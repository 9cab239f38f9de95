/*
 * Connects a DatePop to its views: the constructor finds each of the six views by id in the source
 * view and stores it in the pop's package-visible field, and unbind clears them again. Both
 * wheels, both buttons and both headers are required.
 */
package com.torbevio.wefam.ui.pop;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.wheel.WheelView;

public class DatePop_ViewBinding implements Unbinder {
  private DatePop target;

  @UiThread
  public DatePop_ViewBinding(DatePop target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call fails if the id is missing from source or the view has
    // another class; the quoted field name appears in that failure message.
    target.wvMonth = Utils.findRequiredViewAsType(source, R.id.wheel_month, "field 'wvMonth'", WheelView.class);
    target.wvDay = Utils.findRequiredViewAsType(source, R.id.wheel_day, "field 'wvDay'", WheelView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", ImageButton.class);
    target.tvHeader1 = Utils.findRequiredViewAsType(source, R.id.tv_header1, "field 'tvHeader1'", TextView.class);
    target.tvHeader2 = Utils.findRequiredViewAsType(source, R.id.tv_header2, "field 'tvHeader2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DatePop target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind finds null and throws, so each binder can be
    // unbound only once.
    this.target = null;

    target.wvMonth = null;
    target.wvDay = null;
    target.btnSubmit = null;
    target.btnClose = null;
    target.tvHeader1 = null;
    target.tvHeader2 = null;
  }
}
