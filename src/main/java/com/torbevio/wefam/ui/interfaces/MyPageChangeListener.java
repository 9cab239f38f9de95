/*
 * Subclasses need only implement onPageSelected, the one ViewPager page-change callback left
 * abstract here.
 */
package com.torbevio.wefam.ui.interfaces;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager页面切换监听，滚动相关回调默认为空实现
 */
public abstract class MyPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

}
