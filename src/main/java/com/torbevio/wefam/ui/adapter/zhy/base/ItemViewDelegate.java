package com.torbevio.wefam.ui.adapter.zhy.base;

/**
 * One row type of a {@link com.torbevio.wefam.ui.adapter.zhy.MultiItemTypeAdapter}: its layout,
 * which items it shows and how it binds them.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    /**
     * True if this delegate shows the item; the first delegate that claims it wins.
     */
    boolean isForViewType(T item, int position);

    /**
     * @param position index of the item in the adapter's data list
     */
    void convert(ViewHolder holder, T item, int position);
}
