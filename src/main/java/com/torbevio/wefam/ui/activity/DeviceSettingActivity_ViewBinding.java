/*
 * Connects 29 view fields of DeviceSettingActivity to views in its layout on construction, and
 * sets each one back to null on unbind. The layout ids use snake_case and the fields use
 * camelCase, so the pairing here is the only link between the two names. Each lookup is required,
 * so a missing id or a view of the wrong class makes binding throw right away, not later when a
 * field is used.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.ArrowView;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

public class DeviceSettingActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, so the binding can clear the same activity's fields exactly once.
   */
  private DeviceSettingActivity target;

  /**
   * Runs on the UI thread against the already-inflated source view; the assignments have no
   * dependency on each other, so their order does not matter.
   */
  @UiThread
  public DeviceSettingActivity_ViewBinding(DeviceSettingActivity target, View source) {
    this.target = target;

    // The string argument names the field in the exception message if the id is missing or the
    // view has the wrong class.
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", RoundedImageView.class);
    target.rlRootUser = Utils.findRequiredViewAsType(source, R.id.rl_root_user, "field 'rlRootUser'", RelativeLayout.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'tvGender'", TextView.class);
    target.rbMan = Utils.findRequiredViewAsType(source, R.id.rb_man, "field 'rbMan'", RadioButton.class);
    target.rbWoman = Utils.findRequiredViewAsType(source, R.id.rb_woman, "field 'rbWoman'", RadioButton.class);
    target.rgGender = Utils.findRequiredViewAsType(source, R.id.rg_gender, "field 'rgGender'", RadioGroup.class);
    target.tvImei = Utils.findRequiredViewAsType(source, R.id.tv_imei, "field 'tvImei'", TextView.class);
    // ArrowView is the app's own view class, and it is checked the same way as the platform
    // widgets.
    target.avWhiteList = Utils.findRequiredViewAsType(source, R.id.av_white_list, "field 'avWhiteList'", ArrowView.class);
    target.cbWhiteList = Utils.findRequiredViewAsType(source, R.id.cb_white_list, "field 'cbWhiteList'", CheckBox.class);
    target.avSosContact = Utils.findRequiredViewAsType(source, R.id.av_sos_contact, "field 'avSosContact'", ArrowView.class);
    target.avTiming = Utils.findRequiredViewAsType(source, R.id.av_timing, "field 'avTiming'", ArrowView.class);
    target.llRootOther = Utils.findRequiredViewAsType(source, R.id.ll_root_other, "field 'llRootOther'", LinearLayout.class);
    // Bound as a plain View with no class check, since no specific type is required.
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tvBirthday'", TextView.class);
    target.rlRootBirthday = Utils.findRequiredViewAsType(source, R.id.rl_root_birthday, "field 'rlRootBirthday'", RelativeLayout.class);
    target.etHeight = Utils.findRequiredViewAsType(source, R.id.et_height, "field 'etHeight'", EditText.class);
    target.etWeight = Utils.findRequiredViewAsType(source, R.id.et_weight, "field 'etWeight'", EditText.class);
    target.cbTiming = Utils.findRequiredViewAsType(source, R.id.cb_timing, "field 'cbTiming'", CheckBox.class);
    target.tvTimingOpen = Utils.findRequiredViewAsType(source, R.id.tv_timing_open, "field 'tvTimingOpen'", TextView.class);
    target.tvTimingClose = Utils.findRequiredViewAsType(source, R.id.tv_timing_close, "field 'tvTimingClose'", TextView.class);
    target.avSetData = Utils.findRequiredViewAsType(source, R.id.av_set_data, "field 'avSetData'", ArrowView.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    target.tvWatchTips = Utils.findRequiredViewAsType(source, R.id.tv_watch_tips, "field 'tvWatchTips'", TextView.class);
    target.tvAgree = Utils.findRequiredViewAsType(source, R.id.tv_agree, "field 'tvAgree'", TextView.class);
    target.rlWatchTips = Utils.findRequiredViewAsType(source, R.id.rl_watch_tips, "field 'rlWatchTips'", RelativeLayout.class);
    // The cb_1 and cb_2 ids are bound as CheckBox, so changing either one to another widget type
    // in the layout breaks binding.
    target.cb1 = Utils.findRequiredViewAsType(source, R.id.cb_1, "field 'cb1'", CheckBox.class);
    target.cb2 = Utils.findRequiredViewAsType(source, R.id.cb_2, "field 'cb2'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied locally and the field cleared first, so the activity is released even
    // though the fields are nulled afterward.
    DeviceSettingActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is cleared here; a field added to the constructor needs
    // a matching line here.
    target.imgIcon = null;
    target.rlRootUser = null;
    target.etName = null;
    target.tvGender = null;
    target.rbMan = null;
    target.rbWoman = null;
    target.rgGender = null;
    target.tvImei = null;
    target.avWhiteList = null;
    target.cbWhiteList = null;
    target.avSosContact = null;
    target.avTiming = null;
    target.llRootOther = null;
    target.viewLine = null;
    target.tvBirthday = null;
    target.rlRootBirthday = null;
    target.etHeight = null;
    target.etWeight = null;
    target.cbTiming = null;
    target.tvTimingOpen = null;
    target.tvTimingClose = null;
    target.avSetData = null;
    target.tvSearch = null;
    target.btnSubmit = null;
    target.tvWatchTips = null;
    target.tvAgree = null;
    target.rlWatchTips = null;
    target.cb1 = null;
    target.cb2 = null;
  }
}
