/*
 * Binds CommonListPop's list field to the ListView with id listView inside the given source view,
 * and unbind clears that field again; a second unbind throws IllegalStateException.
 */
package com.torbevio.wefam.ui.pop;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class CommonListPop_ViewBinding implements Unbinder {
  private CommonListPop target;

  @UiThread
  public CommonListPop_ViewBinding(CommonListPop target, View source) {
    this.target = target;

    // The lookup fails when source has no view with this id or that view is not a ListView.
    target.lv = Utils.findRequiredViewAsType(source, R.id.listView, "field 'lv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonListPop target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
  }
}
