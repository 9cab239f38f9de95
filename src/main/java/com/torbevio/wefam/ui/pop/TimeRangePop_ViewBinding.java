/*
 * ButterKnife binding for TimeRangePop, following the same pattern as TimePop_ViewBinding. The
 * constructor resolves six required views by id into the target's fields: the close and submit
 * buttons and the start and end hour and minute wheels. unbind sets them back to null. Each lookup
 * throws when its id is absent from the layout or the view is not of the named class, so the
 * layout must contain every one of these ids.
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

public class TimeRangePop_ViewBinding implements Unbinder {
  private TimeRangePop target;

  @UiThread
  public TimeRangePop_ViewBinding(TimeRangePop target, View source) {
    this.target = target;

    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", ImageButton.class);
    target.wvStartHour = Utils.findRequiredViewAsType(source, R.id.wvStartHour, "field 'wvStartHour'", WheelView.class);
    target.wvStartMin = Utils.findRequiredViewAsType(source, R.id.wvStartMin, "field 'wvStartMin'", WheelView.class);
    target.wvEndHour = Utils.findRequiredViewAsType(source, R.id.wvEndHour, "field 'wvEndHour'", WheelView.class);
    target.wvEndMin = Utils.findRequiredViewAsType(source, R.id.wvEndMin, "field 'wvEndMin'", WheelView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeRangePop target = this.target;
    // Clearing target first makes any later unbind call fail with IllegalStateException instead of
    // repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnClose = null;
    target.wvStartHour = null;
    target.wvStartMin = null;
    target.wvEndHour = null;
    target.wvEndMin = null;
    target.btnSubmit = null;
  }
}
