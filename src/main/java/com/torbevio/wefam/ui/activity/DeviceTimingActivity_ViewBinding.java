/*
 * Binds DeviceTimingActivity's title button, hour and minute labels and the start and end rows to
 * views in its layout, and sets them back to null on unbind. Each lookup is required, so a missing
 * id or a wrong view class throws when binding.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class DeviceTimingActivity_ViewBinding implements Unbinder {
  private DeviceTimingActivity target;

  @UiThread
  public DeviceTimingActivity_ViewBinding(DeviceTimingActivity target, View source) {
    this.target = target;

    // The title menu button is bound as a TextView, so the layout element only needs to be a
    // TextView or a subclass of it.
    target.btnTitleMenu = Utils.findRequiredViewAsType(source, R.id.btnTitleMenu, "field 'btnTitleMenu'", TextView.class);
    target.tvTimeStartMin = Utils.findRequiredViewAsType(source, R.id.tvTimeStartMin, "field 'tvTimeStartMin'", TextView.class);
    target.tvTimeStartHour = Utils.findRequiredViewAsType(source, R.id.tvTimeStartHour, "field 'tvTimeStartHour'", TextView.class);
    target.rlRootStart = Utils.findRequiredViewAsType(source, R.id.rlRootStart, "field 'rlRootStart'", RelativeLayout.class);
    target.tvTimeEndMin = Utils.findRequiredViewAsType(source, R.id.tvTimeEndMin, "field 'tvTimeEndMin'", TextView.class);
    target.tvTimeEndHour = Utils.findRequiredViewAsType(source, R.id.tvTimeEndHour, "field 'tvTimeEndHour'", TextView.class);
    target.rlRootEnd = Utils.findRequiredViewAsType(source, R.id.rlRootEnd, "field 'rlRootEnd'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The same binding instance cannot be unbound twice; the second call throws.
    DeviceTimingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTitleMenu = null;
    target.tvTimeStartMin = null;
    target.tvTimeStartHour = null;
    target.rlRootStart = null;
    target.tvTimeEndMin = null;
    target.tvTimeEndHour = null;
    target.rlRootEnd = null;
  }
}
