/*
 * Fills HeartChartDialog's five view fields from a root view by id and nulls all five on unbind.
 * After unbind, the dialog's code sees null in each of these fields.
 */
package com.torbevio.wefam.ui.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.ChartView;

public class HeartChartDialog_ViewBinding implements Unbinder {
  private HeartChartDialog target;

  @UiThread
  public HeartChartDialog_ViewBinding(HeartChartDialog target, View source) {
    this.target = target;

    target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tvFrom'", TextView.class);
    target.tvTo = Utils.findRequiredViewAsType(source, R.id.tv_to, "field 'tvTo'", TextView.class);
    // This lookup also casts to ChartView, so the layout's chart_view must be of that class.
    target.chartView = Utils.findRequiredViewAsType(source, R.id.chart_view, "field 'chartView'", ChartView.class);
    target.btnTitleBack = Utils.findRequiredViewAsType(source, R.id.btn_title_back, "field 'btnTitleBack'", ImageButton.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'tvTitleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeartChartDialog target = this.target;
    // Unbinding twice throws IllegalStateException, because target is nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFrom = null;
    target.tvTo = null;
    target.chartView = null;
    target.btnTitleBack = null;
    target.tvTitleText = null;
  }
}
