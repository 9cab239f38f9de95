/*
 * Looks up ActionListActivity's title menu button, list and refresh layout by id in the source
 * view and assigns them to its fields, and unbind nulls them again.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class ActionListActivity_ViewBinding implements Unbinder {
  private ActionListActivity target;

  @UiThread
  public ActionListActivity_ViewBinding(ActionListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in its message.
    target.btnTitleMenu = Utils.findRequiredViewAsType(source, R.id.btn_title_menu, "field 'btnTitleMenu'", ImageButton.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.srlView = Utils.findRequiredViewAsType(source, R.id.srl_view, "field 'srlView'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionListActivity target = this.target;
    // Because the first unbind clears target, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTitleMenu = null;
    target.rvList = null;
    target.srlView = null;
  }
}
