/*
 * Binds RailSettingActivity's views by id from the given root and routes title-menu clicks to
 * addRail, and unbind reverses every assignment. The constructor must finish before the activity
 * touches the bound fields. unbind may run only once, because a second call finds target null and
 * throws.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class RailSettingActivity_ViewBinding implements Unbinder {
  private RailSettingActivity target;

  private View titleMenuView;

  @UiThread
  public RailSettingActivity_ViewBinding(final RailSettingActivity target, View source) {
    this.target = target;

    View view;
    // The title menu view is kept in titleMenuView so that unbind can remove its click listener.
    view = Utils.findRequiredView(source, R.id.btn_title_menu, "field 'btnTitleMenu' and method 'addRail'");
    target.btnTitleMenu = Utils.castView(view, R.id.btn_title_menu, "field 'btnTitleMenu'", ImageButton.class);
    titleMenuView = view;
    // The debouncing listener drops rapid repeat taps before addRail is reached.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addRail();
      }
    });
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.srlView = Utils.findRequiredViewAsType(source, R.id.srl_view, "field 'srlView'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RailSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTitleMenu = null;
    target.rvList = null;
    target.srlView = null;

    titleMenuView.setOnClickListener(null);
    titleMenuView = null;
  }
}
