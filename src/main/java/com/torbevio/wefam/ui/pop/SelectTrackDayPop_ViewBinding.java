/*
 * Stores the previous and next buttons, the month title and the ViewPager, each found by id in the
 * source view, into SelectTrackDayPop's fields; unbind nulls all four.
 */
package com.torbevio.wefam.ui.pop;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class SelectTrackDayPop_ViewBinding implements Unbinder {
  private SelectTrackDayPop target;

  @UiThread
  public SelectTrackDayPop_ViewBinding(SelectTrackDayPop target, View source) {
    this.target = target;

    target.btnPre = Utils.findRequiredViewAsType(source, R.id.btn_pre, "field 'btnPre'", ImageButton.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", ImageButton.class);
    target.tvMonth = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    // The lookup fails when the pager id is missing or names a view that is not a ViewPager; the
    // three lookups above behave the same way.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTrackDayPop target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null before the fields are cleared makes any second unbind throw
    // IllegalStateException.
    this.target = null;

    target.btnPre = null;
    target.btnNext = null;
    target.tvMonth = null;
    target.mViewPager = null;
  }
}
