/*
 * Looks up the views of a DiscoverAdapter.BenefitHolder by resource id, stores them in the
 * holder's fields, and clears them again on unbind. The binding keeps a reference to the holder
 * until unbind, which nulls both that reference and every view field. A second unbind throws
 * IllegalStateException because the reference is already null. Each lookup is required, so a
 * layout missing any of the seven ids fails during construction.
 */
package com.torbevio.wefam.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class DiscoverAdapter$BenefitHolder_ViewBinding implements Unbinder {
  private DiscoverAdapter.BenefitHolder target;

  @UiThread
  public DiscoverAdapter$BenefitHolder_ViewBinding(DiscoverAdapter.BenefitHolder target,
      View source) {
    this.target = target;

    // tvDel is found under the checkbox id and cast to TextView.
    target.tvDel = Utils.findRequiredViewAsType(source, R.id.cb_news_checkbox, "field 'tvDel'", TextView.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", ImageView.class);
    target.tvNewsTitle = Utils.findRequiredViewAsType(source, R.id.tv_news_title, "field 'tvNewsTitle'", TextView.class);
    target.tvNewsTime = Utils.findRequiredViewAsType(source, R.id.tv_news_time, "field 'tvNewsTime'", TextView.class);
    target.tvNewsDetails = Utils.findRequiredViewAsType(source, R.id.tv_news_details, "field 'tvNewsDetails'", TextView.class);
    // viewLine uses the lookup without a cast because it is held as a plain View.
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    target.rlNewsRoot = Utils.findRequiredViewAsType(source, R.id.rl_news_root, "field 'rlNewsRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverAdapter.BenefitHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDel = null;
    target.imgIcon = null;
    target.tvNewsTitle = null;
    target.tvNewsTime = null;
    target.tvNewsDetails = null;
    target.viewLine = null;
    target.rlNewsRoot = null;
  }
}
