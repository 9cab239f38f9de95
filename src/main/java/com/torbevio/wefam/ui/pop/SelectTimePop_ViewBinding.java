/*
 * Fills SelectTimePop's three wheel fields and its submit and close buttons with views found by id
 * in the source view, and unbind clears them. The month and day wheels use the wheel_time_ ids,
 * not the ones DatePop binds.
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

public class SelectTimePop_ViewBinding implements Unbinder {
  private SelectTimePop target;

  @UiThread
  public SelectTimePop_ViewBinding(SelectTimePop target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another class fails here, naming the
    // field in the message.
    target.wvYear = Utils.findRequiredViewAsType(source, R.id.wheel_year, "field 'wvYear'", WheelView.class);
    target.wvMonth = Utils.findRequiredViewAsType(source, R.id.wheel_time_month, "field 'wvMonth'", WheelView.class);
    target.wvDay = Utils.findRequiredViewAsType(source, R.id.wheel_time_day, "field 'wvDay'", WheelView.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'tvSubmit'", Button.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'tvCancel'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTimePop target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of nulling the fields twice.
    this.target = null;

    target.wvYear = null;
    target.wvMonth = null;
    target.wvDay = null;
    target.tvSubmit = null;
    target.tvCancel = null;
  }
}
