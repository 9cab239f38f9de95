/*
 * Butter Knife binding for ContactListActivity. The constructor finds the title button, search
 * field, list, alphabet bar and position label in the given view and assigns them to the
 * activity's fields, failing if any one is missing. unbind sets all five fields to null; a second
 * call throws because target is already null, so each binding can be cleared only once.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.QuickAlphabeticBar;

public class ContactListActivity_ViewBinding implements Unbinder {
  private ContactListActivity target;

  @UiThread
  public ContactListActivity_ViewBinding(ContactListActivity target, View source) {
    this.target = target;

    target.btnTitleMenu = Utils.findRequiredViewAsType(source, R.id.btn_title_menu, "field 'btnTitleMenu'", TextView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", QuickAlphabeticBar.class);
    target.tvFastPosition = Utils.findRequiredViewAsType(source, R.id.tv_fast_position, "field 'tvFastPosition'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTitleMenu = null;
    target.etSearch = null;
    target.rvList = null;
    target.fastScroller = null;
    target.tvFastPosition = null;
  }
}
