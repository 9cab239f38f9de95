/*
 * Binds DeviceUserActivity's view fields from the inflated layout and routes send-button clicks to
 * sendMsg. The constructor looks up each required view by id and fails with the quoted field
 * description if it is missing or of the wrong type. It also keeps the send button so unbind can
 * detach the listener. unbind may run only once: it clears the stored target, nulls the activity's
 * view fields and removes the click listener.
 */
package com.torbevio.wefam.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.rounded.RoundedImageView;

public class DeviceUserActivity_ViewBinding implements Unbinder {
  private DeviceUserActivity target;

  private View sendView;

  @UiThread
  public DeviceUserActivity_ViewBinding(final DeviceUserActivity target, View source) {
    this.target = target;

    View view;
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", RoundedImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tvGender, "field 'tvGender'", TextView.class);
    target.tvImei = Utils.findRequiredViewAsType(source, R.id.tvImei, "field 'tvImei'", TextView.class);
    // Looked up as a plain View first because the same view is both cast into btnSend and kept in
    // sendView for unbinding.
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'sendMsg'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", Button.class);
    sendView = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap does not call
    // sendMsg twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMsg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceUserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw on the check above.
    this.target = null;

    target.imgIcon = null;
    target.tvName = null;
    target.tvGender = null;
    target.tvImei = null;
    target.btnSend = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    sendView.setOnClickListener(null);
    sendView = null;
  }
}
