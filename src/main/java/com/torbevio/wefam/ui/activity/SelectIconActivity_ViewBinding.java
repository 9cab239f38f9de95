/*
 * Binds the grid view of a SelectIconActivity by id and clears it again on unbind. A missing or
 * mistyped rv_list view makes the constructor throw, and a second unbind throws because the target
 * is already null.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class SelectIconActivity_ViewBinding implements Unbinder {
  private SelectIconActivity target;

  @UiThread
  public SelectIconActivity_ViewBinding(SelectIconActivity target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectIconActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
