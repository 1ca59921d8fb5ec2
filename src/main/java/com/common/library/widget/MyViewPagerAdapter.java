/*
 * The pager asks for pages by position; each stored view is attached to the container when its
 * page is built and detached when it is destroyed.
 */
package com.common.library.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter whose pages are the views added to it, in order.
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private final List<View> mViews = new ArrayList<>();

    public void addView(View page) {
        mViews.add(page);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The stored view itself is the page key that isViewFromObject matches by identity.
        View page = mViews.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
