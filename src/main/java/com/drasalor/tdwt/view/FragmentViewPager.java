/*
 * A ViewPager whose swipe paging is turned off by default. While isCanScroll is false, both touch
 * hooks return false, so the pager neither intercepts nor consumes touches, and child views get
 * them. Calling setScanScroll(true) passes touches back to the normal ViewPager handling.
 */
package com.drasalor.tdwt.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *  可禁止左右滑动的ViewPager
 */

public class FragmentViewPager extends ViewPager {
    /**
     * It starts as false, so swiping stays off until setScanScroll(true) is called.
     */
    private boolean isCanScroll =false;//是否可以左右滑动
    public FragmentViewPager(@NonNull Context context) {
        super(context);
    }

    public FragmentViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    //是否可以左右滑动
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here never steals gestures from the pages' child views.
        if(isCanScroll){
            return super.onInterceptTouchEvent(ev);
        }else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the pager consumes no touch, so the drag never starts a page
        // change.
        if(isCanScroll){
            return super.onTouchEvent(ev);
        }else {
            return false;
        }
    }
}
