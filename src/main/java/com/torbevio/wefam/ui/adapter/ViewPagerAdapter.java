/*
 * Pages a fixed array of views for a ViewPager. Page positions map to views by position modulo the
 * array length, so one set of views can repeat without end. The views are reused as they are and
 * never created.
 */
package com.torbevio.wefam.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class ViewPagerAdapter<V extends View> extends PagerAdapter {

    private boolean infinite; //是否无限滚动
    private V[] views;//轮播的视图

    public ViewPagerAdapter(V[] views, boolean infinite) {
        this.views = views;
        this.infinite = infinite;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(container);
    }

    @Override
    public int getCount() {
        // In infinite mode the pager sees Integer.MAX_VALUE pages, and each one maps to an
        // existing view.
        return infinite ? Integer.MAX_VALUE : (views == null ? 0 : views.length);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When every view is already attached, the view about to be reused is removed first,
        // because a View can have only one parent. For example, with 3 views, position 4 maps to
        // views[1].
        if (container.getChildCount() == views.length) {
            container.removeView(views[position % views.length]);
        }
        container.addView(views[position % views.length], 0);
        return views[position % views.length];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
