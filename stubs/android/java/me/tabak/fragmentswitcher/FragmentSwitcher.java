/*
 * Stand-in for me.tabak.fragmentswitcher (FragmentSwitcher), which no registry here serves. Written from its
 * callers: shows one page of its adapter at a time, changed by setCurrentItem and not by swiping.
 */
package me.tabak.fragmentswitcher;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FragmentSwitcher extends ViewPager {

    public FragmentSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
