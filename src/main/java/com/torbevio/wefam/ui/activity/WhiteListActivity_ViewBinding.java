/*
 * Binds the title menu button, the list and the refresh layout from the activity's layout into
 * WhiteListActivity's fields, and routes title menu clicks to addWhiteList through a debouncing
 * listener. unbind undoes this once; a second call throws because target is already null.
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

public class WhiteListActivity_ViewBinding implements Unbinder {
  private WhiteListActivity target;

  private View titleMenuView;

  @UiThread
  public WhiteListActivity_ViewBinding(final WhiteListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is missing from the layout, so all
    // three views must exist.
    view = Utils.findRequiredView(source, R.id.btn_title_menu, "field 'btnTitleMenu' and method 'addWhiteList'");
    target.btnTitleMenu = Utils.castView(view, R.id.btn_title_menu, "field 'btnTitleMenu'", ImageButton.class);
    titleMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addWhiteList();
      }
    });
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.srlView = Utils.findRequiredViewAsType(source, R.id.srl_view, "field 'srlView'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhiteListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTitleMenu = null;
    target.rvList = null;
    target.srlView = null;

    // The kept view drops its click listener so it no longer calls into the activity.
    titleMenuView.setOnClickListener(null);
    titleMenuView = null;
  }
}
