/*
 * Looks up the bind and join TextViews by id in the source view and stores them in MainMenuPop's
 * fields; unbind nulls both and may run only once, a second call throwing IllegalStateException.
 */
package com.torbevio.wefam.ui.pop;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class MainMenuPop_ViewBinding implements Unbinder {
  private MainMenuPop target;

  @UiThread
  public MainMenuPop_ViewBinding(MainMenuPop target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent or the view is not a TextView.
    target.tvBind = Utils.findRequiredViewAsType(source, R.id.tv_bind, "field 'tvBind'", TextView.class);
    target.tvJoin = Utils.findRequiredViewAsType(source, R.id.tv_join, "field 'tvJoin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainMenuPop target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBind = null;
    target.tvJoin = null;
  }
}
