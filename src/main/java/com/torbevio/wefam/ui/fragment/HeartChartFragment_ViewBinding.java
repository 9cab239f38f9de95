package com.torbevio.wefam.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.ChartView;

/**
 * Fills HeartChartFragment's four views; construction throws if any id is missing or has another
 * view type.
 */
public class HeartChartFragment_ViewBinding implements Unbinder {
  private HeartChartFragment target;

  @UiThread
  public HeartChartFragment_ViewBinding(HeartChartFragment target, View source) {
    this.target = target;

    target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tvFrom'", TextView.class);
    target.tvTo = Utils.findRequiredViewAsType(source, R.id.tv_to, "field 'tvTo'", TextView.class);
    target.chartView = Utils.findRequiredViewAsType(source, R.id.chart_view, "field 'chartView'", ChartView.class);
    target.btnTitleBack = Utils.findRequiredViewAsType(source, R.id.btn_title_back, "field 'btnTitleBack'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeartChartFragment target = this.target;
    // Unbinding twice throws; nulling the fields lets the fragment drop its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFrom = null;
    target.tvTo = null;
    target.chartView = null;
    target.btnTitleBack = null;
  }
}
