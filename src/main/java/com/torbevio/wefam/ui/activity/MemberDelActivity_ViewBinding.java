/*
 * Butter Knife binding for MemberDelActivity that binds the title menu button and the list. Clicks
 * on the button go through a debouncing listener to delMember. The button is also kept here so
 * unbind can detach that listener, and unbind works only once.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class MemberDelActivity_ViewBinding implements Unbinder {
  private MemberDelActivity target;

  private View btnTitleMenuView;

  @UiThread
  public MemberDelActivity_ViewBinding(final MemberDelActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnTitleMenu, "field 'btnTitleMenu' and method 'delMember'");
    target.btnTitleMenu = Utils.castView(view, R.id.btnTitleMenu, "field 'btnTitleMenu'", TextView.class);
    btnTitleMenuView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap sends one removal packet.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.delMember();
      }
    });
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberDelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTitleMenu = null;
    target.rvList = null;

    // Detaching the listener stops a later click from calling delMember on an activity whose
    // bindings are cleared.
    btnTitleMenuView.setOnClickListener(null);
    btnTitleMenuView = null;
  }
}
