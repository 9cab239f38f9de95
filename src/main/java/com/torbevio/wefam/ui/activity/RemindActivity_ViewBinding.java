/*
 * Binds RemindActivity's list and title menu button by id from the given root, and unbind nulls
 * both fields and throws if it is called twice. The activity sets the button's click listener
 * itself, so nothing here wires clicks.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class RemindActivity_ViewBinding implements Unbinder {
  private RemindActivity target;

  @UiThread
  public RemindActivity_ViewBinding(RemindActivity target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.btnTitleMenu = Utils.findRequiredViewAsType(source, R.id.btn_title_menu, "field 'btnTitleMenu'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.btnTitleMenu = null;
  }
}
