/*
 * A ViewPager whose touch interception is gated by swipeEnabled, which starts false and is changed
 * only through setSwipeable. While it is false, drags are never taken from child views. Touches
 * sent straight to the pager still reach ViewPager's own handling, and code can still change
 * pages.
 */
package com.minonor.waza.ad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PageSliderView extends ViewPager {

    private boolean swipeEnabled = false;

    public PageSliderView(Context context) {
        super(context);
    }

    public PageSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
    	
    	super.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
    	
        super.setOnPageChangeListener(listener);
    }

    public void setSwipeable(boolean swipeEnabled) {
    	
        this.swipeEnabled = swipeEnabled;
    }
}
