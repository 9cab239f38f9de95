package com.torbevio.wefam.ui.adapter.zhy;

import android.content.Context;

import com.torbevio.wefam.ui.adapter.zhy.base.ItemViewDelegate;
import com.torbevio.wefam.ui.adapter.zhy.base.ViewHolder;

import java.util.List;

/**
 * Adapter with a single row layout: every item is bound by {@link #convert}.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> items) {
        super(context, items);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                CommonAdapter.this.convert(holder, item, position);
            }
        });
    }

    /**
     * Binds one row; position is the item's index in {@link #items}.
     */
    protected abstract void convert(ViewHolder holder, T item, int position);
}
