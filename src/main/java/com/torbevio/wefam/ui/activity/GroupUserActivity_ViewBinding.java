/*
 * Butter Knife binder for GroupUserActivity: the constructor looks up four views in the source
 * view, assigns them to the activity's fields and routes clicks on the send button to sendMsg.
 * unbind reverses all of this and may be called only once.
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

public class GroupUserActivity_ViewBinding implements Unbinder {
  private GroupUserActivity target;

  private View btnSendView;

  @UiThread
  public GroupUserActivity_ViewBinding(final GroupUserActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw if the ID is missing from the layout or the view has the
    // wrong type, naming the field in the message.
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", RoundedImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'sendMsg'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", Button.class);
    btnSendView = view;
    // The debouncing listener guards against repeated rapid taps starting more than one send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendMsg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupUserActivity target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgIcon = null;
    target.tvName = null;
    target.tvPhone = null;
    target.btnSend = null;

    // The view is kept separately so its listener can still be removed after the activity's field
    // is nulled.
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
