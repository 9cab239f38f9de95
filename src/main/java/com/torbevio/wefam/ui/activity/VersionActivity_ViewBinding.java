/*
 * Binds VersionActivity's four annotated view fields from the inflated layout by id and expected
 * type. unbind nulls them again and refuses a second call with an IllegalStateException.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;

public class VersionActivity_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until unbind; the null check in unbind relies on this.
   */
  private VersionActivity target;

  @UiThread
  public VersionActivity_ViewBinding(VersionActivity target, View source) {
    this.target = target;

    target.tvCurVer = Utils.findRequiredViewAsType(source, R.id.tv_cur_ver, "field 'tvCurVer'", TextView.class);
    target.tvNewVer = Utils.findRequiredViewAsType(source, R.id.tv_new_ver, "field 'tvNewVer'", TextView.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btn_download, "field 'btnDownload'", Button.class);
    target.btnDownloadGoogle = Utils.findRequiredViewAsType(source, R.id.btn_download_google, "field 'btnDownloadGoogle'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VersionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurVer = null;
    target.tvNewVer = null;
    target.btnDownload = null;
    target.btnDownloadGoogle = null;
  }
}
