/*
 * Binds one row of the geofence list from layout item_fence_rail: its name, its distance limit
 * formatted through a string resource, and its time range.
 */
package com.torbevio.wefam.ui.adapter;

import android.content.Context;

import com.torbevio.wefam.R;
import com.torbevio.wefam.ui.adapter.zhy.CommonAdapter;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;
import com.torbevio.wefam.ui.bean.RailBean;

import java.util.ArrayList;
import java.util.Locale;

public class RailAdapter extends CommonAdapter<RailBean> {
    public RailAdapter(Context context, ArrayList<RailBean> items) {
        super(context, R.layout.item_fence_rail, items);
    }

    @Override
    protected void convert(ViewHolder holder, RailBean item, int position) {
        holder.setText(R.id.tv_rail_name, item.name);
        holder.setText(R.id.tv_rail_limit, String.format(Locale.getDefault(), context.getString(R.string.rail_limit_format), item.disRange));
        holder.setText(R.id.tv_rail_time, item.timeRange);
        // The spacer view is visible only on the last row, so the end of the list gets extra
        // space.
        holder.setVisible(R.id.view_rail_space,position == getItemCount()-1);
    }
}
