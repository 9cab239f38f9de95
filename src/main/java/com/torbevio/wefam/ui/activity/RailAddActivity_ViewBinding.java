/*
 * Binds the views of RailAddActivity for ButterKnife. The constructor looks up each of the sixteen
 * bound view ids in the given source view, checks its type and stores it in the matching activity
 * field. unbind later sets all of those fields back to null.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.wheel.WheelView;

public class RailAddActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks the bindings as cleared.
   */
  private RailAddActivity target;

  /**
   * Utils.findRequiredViewAsType throws when a view is missing or has another type, and the quoted
   * field name goes into the error message.
   */
  @UiThread
  public RailAddActivity_ViewBinding(RailAddActivity target, View source) {
    this.target = target;

    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.tvTitleText, "field 'tvTitleText'", TextView.class);
    target.tvTitleSearch = Utils.findRequiredViewAsType(source, R.id.tvTitleSearch, "field 'tvTitleSearch'", TextView.class);
    target.tvTitleMore = Utils.findRequiredViewAsType(source, R.id.tvTitleMore, "field 'tvTitleMore'", TextView.class);
    target.tvAddrName = Utils.findRequiredViewAsType(source, R.id.tvAddrName, "field 'tvAddrName'", TextView.class);
    target.tvAddrDetails = Utils.findRequiredViewAsType(source, R.id.tvAddrDetails, "field 'tvAddrDetails'", TextView.class);
    target.tvRadius = Utils.findRequiredViewAsType(source, R.id.tvRadius, "field 'tvRadius'", TextView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btnAdd, "field 'btnAdd'", ImageButton.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.btnReduce = Utils.findRequiredViewAsType(source, R.id.btnReduce, "field 'btnReduce'", ImageButton.class);
    target.llRootAddress = Utils.findRequiredViewAsType(source, R.id.llRootAddress, "field 'llRootAddress'", LinearLayout.class);
    target.rlRootRadius = Utils.findRequiredViewAsType(source, R.id.rlRootRadius, "field 'rlRootRadius'", RelativeLayout.class);
    target.wvStartHour = Utils.findRequiredViewAsType(source, R.id.wvStartHour, "field 'wvStartHour'", WheelView.class);
    target.wvStartMin = Utils.findRequiredViewAsType(source, R.id.wvStartMin, "field 'wvStartMin'", WheelView.class);
    target.wvEndHour = Utils.findRequiredViewAsType(source, R.id.wvEndHour, "field 'wvEndHour'", WheelView.class);
    target.wvEndMin = Utils.findRequiredViewAsType(source, R.id.wvEndMin, "field 'wvEndMin'", WheelView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
  }

  /**
   * A second call throws, because target is cleared first; the activity's view fields are nulled,
   * so code that runs later must check them, as showAddressInfo does.
   */
  @Override
  @CallSuper
  public void unbind() {
    RailAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleText = null;
    target.tvTitleSearch = null;
    target.tvTitleMore = null;
    target.tvAddrName = null;
    target.tvAddrDetails = null;
    target.tvRadius = null;
    target.btnAdd = null;
    target.seekBar = null;
    target.btnReduce = null;
    target.llRootAddress = null;
    target.rlRootRadius = null;
    target.wvStartHour = null;
    target.wvStartMin = null;
    target.wvEndHour = null;
    target.wvEndMin = null;
    target.tvSave = null;
  }
}
