/*
 * Binds the four views LocTrackDayActivity uses for its paged calendar to the activity's fields by
 * resource id, and clears them in unbind. Each lookup is required and fails when the id is absent
 * or the view has another type. unbind may run only once, since it drops the target before
 * clearing and throws if the target is already null.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

@SuppressWarnings("unchecked")
public class LocTrackDayActivity_ViewBinding implements Unbinder {
  private LocTrackDayActivity target;

  @UiThread
  public LocTrackDayActivity_ViewBinding(LocTrackDayActivity target, View source) {
    this.target = target;

    target.btnPre = Utils.findRequiredViewAsType(source, R.id.btn_pre, "field 'btnPre'", ImageButton.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", ImageButton.class);
    target.tvMonth = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocTrackDayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views held by the activity.
    target.btnPre = null;
    target.btnNext = null;
    target.tvMonth = null;
    target.mViewPager = null;
  }
}
