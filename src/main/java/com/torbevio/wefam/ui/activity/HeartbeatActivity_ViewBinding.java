/*
 * Connects HeartbeatActivity to its layout by looking up each view by resource id and assigning it
 * to the matching activity field, then clears those fields when unbind is called. The constructor
 * must run after the activity's content view exists, because every lookup is required and fails
 * when an id is missing or the view has another type. unbind may be called only once: it drops the
 * target reference first, so a second call throws.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.wheel.WheelView;

@SuppressWarnings("unchecked")
public class HeartbeatActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and that null is what stops a second unbind.
   */
  private HeartbeatActivity target;

  @UiThread
  public HeartbeatActivity_ViewBinding(HeartbeatActivity target, View source) {
    this.target = target;

    target.tvHeartbeatValue = Utils.findRequiredViewAsType(source, R.id.tv_heartbeat_value, "field 'tvHeartbeatValue'", TextView.class);
    target.tvSBP = Utils.findRequiredViewAsType(source, R.id.tv_SBP, "field 'tvSBP'", TextView.class);
    target.tvDBP = Utils.findRequiredViewAsType(source, R.id.tv_DBP, "field 'tvDBP'", TextView.class);
    target.tvTest = Utils.findRequiredViewAsType(source, R.id.tv_test, "field 'tvTest'", TextView.class);
    // viewBg is bound as a plain View with no type check, unlike the other fields.
    target.viewBg = Utils.findRequiredView(source, R.id.view_bg, "field 'viewBg'");
    target.wvEndMin = Utils.findRequiredViewAsType(source, R.id.wv_end_min, "field 'wvEndMin'", WheelView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'tvSave'", TextView.class);
    target.tvHistoryTitle = Utils.findRequiredViewAsType(source, R.id.tv_history_title, "field 'tvHistoryTitle'", TextView.class);
    target.tvChart = Utils.findRequiredViewAsType(source, R.id.tv_chart, "field 'tvChart'", TextView.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.flContent = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'flContent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeartbeatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each field lets the views be collected once the activity is gone.
    target.tvHeartbeatValue = null;
    target.tvSBP = null;
    target.tvDBP = null;
    target.tvTest = null;
    target.viewBg = null;
    target.wvEndMin = null;
    target.tvSave = null;
    target.tvHistoryTitle = null;
    target.tvChart = null;
    target.tvDelete = null;
    target.rvList = null;
    target.flContent = null;
  }
}
