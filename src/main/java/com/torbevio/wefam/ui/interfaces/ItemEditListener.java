package com.torbevio.wefam.ui.interfaces;

/**
 * 对当前列表中的每一项编辑的回调接口
 */
public interface ItemEditListener<T> {
	/**
	 * 列表项点击（编辑）
	 * @param item 当前列表项
	 * @param index 当前列表项编号
	 */
	void onItemClick(T item, int index);

    /**
     * 列表项长按（删除）
     * @param item 当前列表项
     * @param index 当前列表项编号
     */
    void onItemLongClick(T item, int index);
}
