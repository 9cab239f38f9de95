/*
 * Connects GroupSettingActivity's view fields to the views under a given root, and later
 * disconnects them. The constructor looks up each id in source, checks the view's type and assigns
 * it to the matching field, throwing when a required view is missing or has the wrong type. unbind
 * sets every one of those fields back to null. It works only once, because the stored target is
 * cleared first.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.ArrowView;
import com.torbevio.wefam.ui.view.FlowLayout;

public class GroupSettingActivity_ViewBinding implements Unbinder {
  /**
   * This holds the activity until unbind. null afterwards marks the binding as already cleared.
   */
  private GroupSettingActivity target;

  @UiThread
  public GroupSettingActivity_ViewBinding(GroupSettingActivity target, View source) {
    this.target = target;

    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", ImageButton.class);
    target.btnDel = Utils.findRequiredViewAsType(source, R.id.btn_del, "field 'btnDel'", ImageButton.class);
    target.flMemberRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'flMemberRoot'", FlowLayout.class);
    target.tvMemberCountTips = Utils.findRequiredViewAsType(source, R.id.tv_member_count_tips, "field 'tvMemberCountTips'", TextView.class);
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
    target.rlRootModifyName = Utils.findRequiredViewAsType(source, R.id.rl_root_modify_name, "field 'rlRootModifyName'", RelativeLayout.class);
    target.avImeiQr = Utils.findRequiredViewAsType(source, R.id.av_imei_qr, "field 'avImeiQr'", ArrowView.class);
    target.avBindDevice = Utils.findRequiredViewAsType(source, R.id.av_bind_device, "field 'avBindDevice'", ArrowView.class);
    target.avSwitchDevice = Utils.findRequiredViewAsType(source, R.id.av_switch_device, "field 'avSwitchDevice'", ArrowView.class);
    target.avUnbindDevice = Utils.findRequiredViewAsType(source, R.id.av_unbind_device, "field 'avUnbindDevice'", ArrowView.class);
    target.avClearCache = Utils.findRequiredViewAsType(source, R.id.av_clear_cache, "field 'avClearCache'", ArrowView.class);
    target.btnExitGroup = Utils.findRequiredViewAsType(source, R.id.btn_exit_group, "field 'btnExitGroup'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupSettingActivity target = this.target;
    // Clearing target before the fields are reset makes a second unbind throw instead of silently
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the activity's references to the views.
    target.btnAdd = null;
    target.btnDel = null;
    target.flMemberRoot = null;
    target.tvMemberCountTips = null;
    target.tvGroupName = null;
    target.rlRootModifyName = null;
    target.avImeiQr = null;
    target.avBindDevice = null;
    target.avSwitchDevice = null;
    target.avUnbindDevice = null;
    target.avClearCache = null;
    target.btnExitGroup = null;
  }
}
