/*
 * Lets touch paging be switched off with setTouchDisabled, and makes page changes through
 * setCurrentItem(int) jump without animation.
 */
package com.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose touch handling can be switched off.
 */
public class KasViewPager extends ViewPager {
    private int[] excludeBounds;
    private boolean touchDisabled = false;
    private boolean consumeResult = false;



    public KasViewPager(Context context) {
        this(context, null);
    }



    public KasViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // When disabled, super is never consulted, so children receive the whole gesture. An
            // exception from the ViewPager's intercept logic counts as not intercepting.
            return !touchDisabled && super.onInterceptTouchEvent(event);
        } catch (Exception ex) {
            //这里是为了处理一个ViewPager可能抛出Exception的问题
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unhandled by this view, so it goes back up to its
        // ancestors.
        if (touchDisabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (excludeBounds != null && isInExcludeArea(ev)) {
            super.dispatchTouchEvent(ev);
            boolean isConsumed = consumeResult;
            consumeResult = false;
            return isConsumed;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private boolean isInExcludeArea(MotionEvent ev) {
        return ev.getX() >= excludeBounds[0] && ev.getX() <= excludeBounds[1]
                && ev.getY() >= excludeBounds[2] && ev.getY() <= excludeBounds[3];
    }

    public void setTouchDisabled(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // Routes the one-argument call to the non-animated form, so every caller of
        // setCurrentItem(int) jumps straight to the page.
        super.setCurrentItem(item, false);
    }

}
