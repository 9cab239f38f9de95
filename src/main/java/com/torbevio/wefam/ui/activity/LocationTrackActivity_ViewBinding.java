/*
 * Connects LocationTrackActivity's six annotated view fields to views in the inflated layout. The
 * constructor looks up each view by id and casts it to the field's type, failing with the field
 * name if the view is absent or of a different type. unbind releases every field so the activity
 * stops holding the views.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class LocationTrackActivity_ViewBinding implements Unbinder {
  private LocationTrackActivity target;

  @UiThread
  public LocationTrackActivity_ViewBinding(LocationTrackActivity target, View source) {
    this.target = target;

    target.btnCalender = Utils.findRequiredViewAsType(source, R.id.btn_calender, "field 'btnCalender'", ImageButton.class);
    target.btnReduce = Utils.findRequiredViewAsType(source, R.id.btn_reduce, "field 'btnReduce'", ImageButton.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", ImageButton.class);
    target.flProgress = Utils.findRequiredViewAsType(source, R.id.fl_progress, "field 'flProgress'", FrameLayout.class);
    target.rlRootProgress = Utils.findRequiredViewAsType(source, R.id.rl_root_progress, "field 'rlRootProgress'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationTrackActivity target = this.target;
    // A second unbind call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCalender = null;
    target.btnReduce = null;
    target.seekBar = null;
    target.btnAdd = null;
    target.flProgress = null;
    target.rlRootProgress = null;
  }
}
