/*
 * ButterKnife view binding for RemindAdapter.RemindHolder. The constructor finds the title text
 * and the enable checkbox in the row view and assigns them to the holder. unbind clears both
 * fields and drops the holder, so it can run only once.
 */
package com.torbevio.wefam.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class RemindAdapter$RemindHolder_ViewBinding implements Unbinder {
  private RemindAdapter.RemindHolder holder;

  @UiThread
  public RemindAdapter$RemindHolder_ViewBinding(RemindAdapter.RemindHolder holder, View source) {
    this.holder = holder;

    // Fails with an error that names the field when the view is missing or has another type.
    holder.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_fragment_map_remind_name, "field 'tvTitle'", TextView.class);
    holder.cbEnable = Utils.findRequiredViewAsType(source, R.id.cb_remind_enable, "field 'cbEnable'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindAdapter.RemindHolder holder = this.holder;
    // A second unbind throws, because the holder reference was already set to null by the first
    // one.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.tvTitle = null;
    holder.cbEnable = null;
  }
}
