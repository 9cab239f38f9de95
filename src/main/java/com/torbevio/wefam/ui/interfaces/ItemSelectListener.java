package com.torbevio.wefam.ui.interfaces;

/**
 * 对当前列表中的每一项选中时候的回调接口
 */
public interface ItemSelectListener<T> {
	/**
	 * 列表项选择
	 * @param item 当前列表项
	 * @param index 当前列表项编号
	 */
	void onItemSelected(T item, int index);
}
