/*
 * Finds the six views of an ECAdapter.ECHolder by resource id, casts them to their declared types
 * and stores them in the holder, and unbind sets them all back to null. Each lookup is required,
 * so a layout lacking one of these ids fails while the holder is built. Unbind drops the holder
 * reference first, so calling it twice throws IllegalStateException.
 */
package com.torbevio.wefam.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class ECAdapter$ECHolder_ViewBinding implements Unbinder {
  private ECAdapter.ECHolder target;

  @UiThread
  public ECAdapter$ECHolder_ViewBinding(ECAdapter.ECHolder target, View source) {
    this.target = target;

    target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvAdd = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tvAdd'", TextView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    target.tvRescueTel = Utils.findRequiredViewAsType(source, R.id.tv_rescue_tel, "field 'tvRescueTel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the field be cleared before the holder's views are nulled.
    ECAdapter.ECHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrder = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvAdd = null;
    target.rlContent = null;
    target.tvRescueTel = null;
  }
}
