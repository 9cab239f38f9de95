/*
 * Connects UserFragment's package-private view fields to the views of its inflated layout and
 * later disconnects them. The constructor stores the fragment, then looks up each id in source and
 * assigns the typed view directly to the matching field. unbind takes the fragment back out,
 * rejects a second call, and sets each of those fields to null, so this list and UserFragment's
 * @BindView fields must stay in step.
 */
package com.torbevio.wefam.ui.fragment;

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
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

/**
 * Fills all eighteen UserFragment view fields; construction throws if any id is missing or its view
 * is not the declared type, so the layout must keep every one.
 */
public class UserFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null between construction and unbind; its null state is what marks the bindings as
   * cleared.
   */
  private UserFragment target;

  @UiThread
  public UserFragment_ViewBinding(UserFragment target, View source) {
    this.target = target;

    // Lookups run in order, so when one id fails, the fields before it are already assigned and
    // the rest stay unset.
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", RoundedImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.rlRootIcon = Utils.findRequiredViewAsType(source, R.id.rl_root_icon, "field 'rlRootIcon'", RelativeLayout.class);
    target.avVoice = Utils.findRequiredViewAsType(source, R.id.av_voice, "field 'avVoice'", ArrowView.class);
    target.avModifyPass = Utils.findRequiredViewAsType(source, R.id.av_modify_pass, "field 'avModifyPass'", ArrowView.class);
    target.avSuggestion = Utils.findRequiredViewAsType(source, R.id.av_suggestion, "field 'avSuggestion'", ArrowView.class);
    target.avDiscover = Utils.findRequiredViewAsType(source, R.id.av_discover, "field 'avDiscover'", ArrowView.class);
    target.avAction = Utils.findRequiredViewAsType(source, R.id.av_action, "field 'avAction'", ArrowView.class);
    target.avTerms = Utils.findRequiredViewAsType(source, R.id.av_terms, "field 'avTerms'", ArrowView.class);
    target.avClearCache = Utils.findRequiredViewAsType(source, R.id.av_clear_cache, "field 'avClearCache'", ArrowView.class);
    // avVersionUpdate and tvRedTips must both be bound before UserFragment's layout listener calls
    // updateRedTips, which reads both.
    target.avVersionUpdate = Utils.findRequiredViewAsType(source, R.id.av_version_update, "field 'avVersionUpdate'", ArrowView.class);
    target.abAboutLocation = Utils.findRequiredViewAsType(source, R.id.ab_about_location, "field 'abAboutLocation'", ArrowView.class);
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btnLogout'", Button.class);
    target.btnTitleBack = Utils.findRequiredViewAsType(source, R.id.btn_title_back, "field 'btnTitleBack'", ImageButton.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'tvTitleText'", TextView.class);
    target.tvRedTips = Utils.findRequiredViewAsType(source, R.id.tv_red_tips, "field 'tvRedTips'", TextView.class);
    target.btnDelAccount = Utils.findRequiredViewAsType(source, R.id.btn_del_account, "field 'btnDelAccount'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeat call throw rather than run twice.
    this.target = null;

    // After this point, UserFragment code that touches a view field, such as refreshUserInfo or
    // updateRedTips, would meet null, so it must not run once the view is unbound.
    target.imgIcon = null;
    target.tvName = null;
    target.tvPhone = null;
    target.rlRootIcon = null;
    target.avVoice = null;
    target.avModifyPass = null;
    target.avSuggestion = null;
    target.avDiscover = null;
    target.avAction = null;
    target.avTerms = null;
    target.avClearCache = null;
    target.avVersionUpdate = null;
    target.abAboutLocation = null;
    target.btnLogout = null;
    target.btnTitleBack = null;
    target.tvTitleText = null;
    target.tvRedTips = null;
    target.btnDelAccount = null;
  }
}
