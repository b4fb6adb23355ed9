/*
 * Base ViewPager adapter in which each page's View is its own key object: instantiateItem asks the
 * subclass for a view and adds it, and destroyItem removes it. Views are not cached, so getView
 * runs again whenever a page is recreated; subclasses also supply getCount.
 */
package com.nordenor.sign.rollviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/** 轮播图的页面适配器：子类给出页数和每页的 View */
public abstract class StaticPagerAdapter extends PagerAdapter {

    public abstract View getView(ViewGroup container, int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
