/*
 * Connects a RemindDetailActivity to the views of its layout. The constructor looks up each view
 * by id in the given source view and stores it in the matching field of the target, and unbind
 * clears those fields again. The constructor must run before the activity touches any of these
 * fields. unbind may run only once per binding, because a second call finds the target already
 * cleared and throws.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class RemindDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only between construction and unbind; null afterwards marks the binding as
   * spent.
   */
  private RemindDetailActivity target;

  @UiThread
  public RemindDetailActivity_ViewBinding(RemindDetailActivity target, View source) {
    this.target = target;

    // Each lookup is required, so the library throws, naming the field in the quoted text, if the
    // id is missing from the layout or the view is not of the given class. A layout change must
    // therefore keep every one of these ids and types. Note that recordLength is read from
    // tv_length, not from an id spelled like the field.
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.et_title, "field 'etTitle'", EditText.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.rbVoice = Utils.findRequiredViewAsType(source, R.id.rb_voice, "field 'rbVoice'", RadioButton.class);
    target.rbTxt = Utils.findRequiredViewAsType(source, R.id.rb_txt, "field 'rbTxt'", RadioButton.class);
    target.rgType = Utils.findRequiredViewAsType(source, R.id.rg_type, "field 'rgType'", RadioGroup.class);
    target.rlRootVoice = Utils.findRequiredViewAsType(source, R.id.rl_root_voice, "field 'rlRootVoice'", RelativeLayout.class);
    target.imgVoice = Utils.findRequiredViewAsType(source, R.id.img_voice, "field 'imgVoice'", ImageView.class);
    target.recordLength = Utils.findRequiredViewAsType(source, R.id.tv_length, "field 'recordLength'", TextView.class);
    target.imgDel = Utils.findRequiredViewAsType(source, R.id.img_del, "field 'imgDel'", ImageView.class);
    target.flTalk = Utils.findRequiredViewAsType(source, R.id.fl_talk, "field 'flTalk'", FrameLayout.class);
    target.tvTalk = Utils.findRequiredViewAsType(source, R.id.tv_talk, "field 'tvTalk'", TextView.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    target.tvVoiceLen = Utils.findRequiredViewAsType(source, R.id.tv_voice_len, "field 'tvVoiceLen'", TextView.class);
    target.tvTooShort = Utils.findRequiredViewAsType(source, R.id.tv_tooshort, "field 'tvTooShort'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.cbRepeat = Utils.findRequiredViewAsType(source, R.id.cb_repeat, "field 'cbRepeat'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemindDetailActivity target = this.target;
    // A second call finds null here and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the view tree, so touching any of
    // them after unbind gives a NullPointerException.
    target.etTitle = null;
    target.tvTime = null;
    target.tvDate = null;
    target.rbVoice = null;
    target.rbTxt = null;
    target.rgType = null;
    target.rlRootVoice = null;
    target.imgVoice = null;
    target.recordLength = null;
    target.imgDel = null;
    target.flTalk = null;
    target.tvTalk = null;
    target.etContent = null;
    target.btnSubmit = null;
    target.tvVoiceLen = null;
    target.tvTooShort = null;
    target.tvCancel = null;
    target.cbRepeat = null;
  }
}
