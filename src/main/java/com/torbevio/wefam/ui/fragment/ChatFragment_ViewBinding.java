/*
 * Looks up ChatFragment's two title buttons, its list and its swipe-refresh layout in an inflated
 * view, stores them on the fragment, and releases them later. Utils.findRequiredViewAsType throws
 * if an id is absent or its view is of another type, so construction fails on the first bad id.
 * unbind clears the fragment reference first and then nulls each of the four fields.
 */
package com.torbevio.wefam.ui.fragment;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  @UiThread
  public ChatFragment_ViewBinding(ChatFragment target, View source) {
    this.target = target;

    target.btnTitleUser = Utils.findRequiredViewAsType(source, R.id.btn_title_user, "field 'btnTitleUser'", ImageButton.class);
    target.btnTitleMenu = Utils.findRequiredViewAsType(source, 2131296381, "field 'btnTitleMenu'", ImageButton.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.srlView = Utils.findRequiredViewAsType(source, R.id.srl_view, "field 'srlView'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatFragment target = this.target;
    // A second unbind finds target null and fails fast, so it never nulls the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTitleUser = null;
    target.btnTitleMenu = null;
    target.rvList = null;
    target.srlView = null;
  }
}
