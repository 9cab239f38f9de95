/*
 * Looks up HomeFragment's group list, swipe-refresh layout and create-group link in an inflated
 * view and assigns them straight onto the fragment's fields. Each lookup throws if its id is
 * missing or its view has another type. unbind clears the fragment reference, then nulls all three
 * fields, and a repeated call throws IllegalStateException.
 */
package com.torbevio.wefam.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.widget.VerticalSwipeRefreshLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.rvListChat = Utils.findRequiredViewAsType(source, 2131296714, "field 'rvListChat'", RecyclerView.class);
    // The view under srl_view must be a VerticalSwipeRefreshLayout, not a plain
    // SwipeRefreshLayout, or this lookup throws.
    target.srlView = Utils.findRequiredViewAsType(source, R.id.srl_view, "field 'srlView'", VerticalSwipeRefreshLayout.class);
    target.tvCreateGroup = Utils.findRequiredViewAsType(source, R.id.tv_create_group, "field 'tvCreateGroup'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvListChat = null;
    target.srlView = null;
    target.tvCreateGroup = null;
  }
}
