/*
 * Decides when this pager takes a touch sequence away from its children. It measures the drag from
 * the down position and intercepts once the move is clearly horizontal. The intercepting flag
 * holds that decision until the next down or up.
 */
package com.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that intercepts mostly horizontal drags beyond the touch slop.
 */
public class KasParentViewPager extends ViewPager {

    private float downX;
    private float downY;

    private boolean intercepting;
    private final int touchSlop;
    private int[] excludeBounds;


    public KasParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                intercepting = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once intercepting, later moves skip the distance test.
                if (intercepting) {
                    return true;
                }
                float curY = event.getY();
                float curX = event.getX();
                float dx = Math.abs(curX - downX);
                float dy = Math.abs(curY - downY);

                // The horizontal distance must exceed the slop and be more than twice the vertical
                // one. With slop 16, dx 40 and dy 15 intercepts (20 > 15), while dy 25 does not.
                if (dx > touchSlop && 0.5f * dx > dy) {
                    intercepting = true;
                    return true;
                } else {
                    intercepting = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                intercepting = false;
                break;
        }
        // Events not decided here still reach the ViewPager's own intercept logic, which may
        // intercept on its own.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (excludeBounds != null
                && ev.getX() >= excludeBounds[0] && ev.getX() <= excludeBounds[1]
                && ev.getY() >= excludeBounds[2] && ev.getY() <= excludeBounds[3]) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
