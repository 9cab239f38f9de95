/*
 * Connects the chat screen's layout views to the fields of a NewChatActivity and later clears
 * them, following the ButterKnife Unbinder contract. The constructor looks up each view by
 * resource id inside the given source view, checks its class and writes it straight into the
 * activity's fields. unbind sets those same fields back to null. Fields must not be read before
 * construction or after unbind. unbind works once per binding, because it clears target and throws
 * on a second call.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.AutoScrollTextView;
import com.torbevio.wefam.ui.view.pull.PullToRefreshRecyclerView;

public class NewChatActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the binding as spent.
   */
  private NewChatActivity target;

  @UiThread
  public NewChatActivity_ViewBinding(NewChatActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from source or the view there is not of the
    // given class, and the exception names the quoted field. A layout change therefore surfaces
    // here rather than as a later null field.
    target.btnTitleMenu = Utils.findRequiredViewAsType(source, R.id.btn_title_menu, "field 'btnTitleMenu'", ImageButton.class);
    target.tvRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tvRemind'", TextView.class);
    target.tvContacts = Utils.findRequiredViewAsType(source, R.id.tv_contacts, "field 'tvContacts'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvRail = Utils.findRequiredViewAsType(source, R.id.tv_rail, "field 'tvRail'", TextView.class);
    target.tvSetting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'tvSetting'", TextView.class);
    target.btnTitleSetting = Utils.findRequiredViewAsType(source, R.id.btn_title_setting, "field 'btnTitleSetting'", ImageButton.class);
    target.btnInputSwitch = Utils.findRequiredViewAsType(source, R.id.btn_input_switch, "field 'btnInputSwitch'", ImageButton.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    // The field btnTalk is filled from the tv_talk id and typed as TextView, so whatever sits
    // under that id must be a TextView or a subclass of it.
    target.btnTalk = Utils.findRequiredViewAsType(source, R.id.tv_talk, "field 'btnTalk'", TextView.class);
    target.tvPic = Utils.findRequiredViewAsType(source, R.id.tv_pic, "field 'tvPic'", TextView.class);
    target.pullList = Utils.findRequiredViewAsType(source, R.id.pull_list, "field 'pullList'", PullToRefreshRecyclerView.class);
    target.rlRootRecord = Utils.findRequiredViewAsType(source, R.id.rl_root_record, "field 'rlRootRecord'", RelativeLayout.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvVoiceLen = Utils.findRequiredViewAsType(source, R.id.tv_voice_len, "field 'tvVoiceLen'", TextView.class);
    target.tvTooShort = Utils.findRequiredViewAsType(source, R.id.tv_too_short, "field 'tvTooShort'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.inputBar = Utils.findRequiredViewAsType(source, R.id.input_bar, "field 'inputBar'", LinearLayout.class);
    target.tvNotify = Utils.findRequiredViewAsType(source, R.id.tv_notify, "field 'tvNotify'", AutoScrollTextView.class);
    target.llRootNotify = Utils.findRequiredViewAsType(source, R.id.ll_root_notify, "field 'llRootNotify'", LinearLayout.class);
    target.btnTitleBack = Utils.findRequiredViewAsType(source, R.id.btn_title_back, "field 'btnTitleBack'", ImageButton.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title_txt, "field 'tvTitleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewChatActivity target = this.target;
    // Reads target into a local and clears the field before touching views, so a second unbind
    // throws here instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field set in the constructor, in the same order, so the activity keeps no view
    // references once unbound; a field added to one list must be added to the other.
    target.btnTitleMenu = null;
    target.tvRemind = null;
    target.tvContacts = null;
    target.tvLocation = null;
    target.tvRail = null;
    target.tvSetting = null;
    target.btnTitleSetting = null;
    target.btnInputSwitch = null;
    target.etInput = null;
    target.btnTalk = null;
    target.tvPic = null;
    target.pullList = null;
    target.rlRootRecord = null;
    target.tvDate = null;
    target.tvTime = null;
    target.tvVoiceLen = null;
    target.tvTooShort = null;
    target.tvCancel = null;
    target.inputBar = null;
    target.tvNotify = null;
    target.llRootNotify = null;
    target.btnTitleBack = null;
    target.tvTitleText = null;
  }
}
