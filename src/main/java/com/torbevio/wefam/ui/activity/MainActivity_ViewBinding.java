/*
 * Butter Knife binding for MainActivity: the constructor looks up the nav group, its three radio
 * buttons and the two red-tip text views in the source view and writes them into the activity's
 * fields. unbind clears them again and can run only once.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.widget.CenterRadioButton;
import com.torbevio.wefam.ui.widget.NestRadioGroup;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has the wrong type, so the
    // layout must contain all six views.
    target.rbHome = Utils.findRequiredViewAsType(source, R.id.rbHome, "field 'rbHome'", CenterRadioButton.class);
    target.rbUser = Utils.findRequiredViewAsType(source, R.id.rbUser, "field 'rbUser'", CenterRadioButton.class);
    target.rgNavBar = Utils.findRequiredViewAsType(source, R.id.rgNavBar, "field 'rgNavBar'", NestRadioGroup.class);
    target.rbChat = Utils.findRequiredViewAsType(source, R.id.rbChat, "field 'rbChat'", CenterRadioButton.class);
    target.tvChatRedTips = Utils.findRequiredViewAsType(source, R.id.tvChatRedTips, "field 'tvChatRedTips'", TextView.class);
    target.tvUserRedTips = Utils.findRequiredViewAsType(source, R.id.tvUserRedTips, "field 'tvUserRedTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbHome = null;
    target.rbUser = null;
    target.rgNavBar = null;
    target.rbChat = null;
    target.tvChatRedTips = null;
    target.tvUserRedTips = null;
  }
}
