/*
 * Binds ArrowView's four child-view fields by id from a source view and clears them on unbind. The
 * binding keeps its target until unbind, and a second unbind throws.
 */
package com.torbevio.wefam.ui.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eu.norlario.four_family.R;

public class ArrowView_ViewBinding implements Unbinder {
    private ArrowView target;

    @UiThread
    public ArrowView_ViewBinding(ArrowView target, View source) {
        this.target = target;

        // Each lookup fails immediately with an error naming the field if the id is missing or,
        // for the typed lookups, if the view is of another type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
        target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
        target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ArrowView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before the fields are nulled, so a repeated call trips the check
        // above.
        this.target = null;

        target.tvTitle = null;
        target.root = null;
        target.viewLine = null;
        target.img = null;
    }
}
