/*
 * Connects the five views that LocationActivity declares with @BindView, looking each one up by id
 * and expected type under the given root view, and sets them back to null on unbind.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class LocationActivity_ViewBinding implements Unbinder {
  private LocationActivity target;

  /**
   * Each lookup fails if the id is absent or the view has another type, so the binding never
   * leaves these fields partly set.
   */
  @UiThread
  public LocationActivity_ViewBinding(LocationActivity target, View source) {
    this.target = target;

    target.ivZoomIn = Utils.findRequiredViewAsType(source, R.id.btn_zoom_in, "field 'ivZoomIn'", ImageButton.class);
    target.ivZoomOut = Utils.findRequiredViewAsType(source, R.id.btn_zoom_out, "field 'ivZoomOut'", ImageButton.class);
    target.ivLoc = Utils.findRequiredViewAsType(source, R.id.btn_locate, "field 'ivLoc'", ImageButton.class);
    target.tvLocTime = Utils.findRequiredViewAsType(source, R.id.tv_locate_time, "field 'tvLocTime'", TextView.class);
    target.btnTitleMenu = Utils.findRequiredViewAsType(source, R.id.btn_title_menu, "field 'btnTitleMenu'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivZoomIn = null;
    target.ivZoomOut = null;
    target.ivLoc = null;
    target.tvLocTime = null;
    target.btnTitleMenu = null;
  }
}
