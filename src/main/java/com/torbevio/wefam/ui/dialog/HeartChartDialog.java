/*
 * Heart-rate chart dialog that declares from and to labels, a ChartView, a back button and a
 * title. HeartChartDialog_ViewBinding assigns these from the layout and clears them on unbind.
 */
package com.torbevio.wefam.ui.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.view.ChartView;

/**
 * 心率图表对话框
 */
public class HeartChartDialog extends DialogUtil implements View.OnClickListener {

    @BindView(R.id.tv_from)
    TextView tvFrom;
    @BindView(R.id.tv_to)
    TextView tvTo;
    @BindView(R.id.chart_view)
    ChartView chartView;
    @BindView(R.id.btn_title_back)
    ImageButton btnTitleBack;
    @BindView(R.id.tv_title_text)
    TextView tvTitleText;

    protected HeartChartDialog() {
        super(null);
    }

    @Override
    protected void initView() {
        throw new AbstractMethodError();
    }

    @Override
    public void onClick(View v) {
        throw new AbstractMethodError();
    }
}
