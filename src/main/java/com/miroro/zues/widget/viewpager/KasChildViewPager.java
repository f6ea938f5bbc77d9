/*
 * Keeps the enclosing pager from taking drags during a gesture, and releases the drag to the
 * parent only when the finger moves outward past the first or last page. lastX and the two edge
 * flags carry state between the events of one gesture and are reset on up or cancel.
 */
package com.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager nested in another pager: lets the parent take the drag when swiping
 * past the first or the last page.
 */
public class KasChildViewPager extends ViewPager {

    private float lastX = 0;
    private boolean atFirstPage = false;
    private boolean atLastPage = false;

    public KasChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // At page 0, a leftward move (lastX greater than the new x) latches atFirstPage
                // and keeps the parent blocked for the rest of the gesture. For example, DOWN at
                // 300 then MOVE to 320 lets the parent intercept instead.
                if (getCurrentItem() == 0) {
                    if (lastX > ev.getX() || atFirstPage) {
                        atFirstPage = true;
                        lastX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (getCurrentItem() == getAdapter().getCount() - 1) {
                    // This is the mirror case: a rightward move on the last page keeps the parent
                    // blocked. With a single page, the page-0 branch always runs first.
                    if (lastX < ev.getX() || atLastPage) {
                        atLastPage = true;
                        lastX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                lastX = ev.getX();
                atLastPage = false;
                atFirstPage = false;
                break;
        }
        super.dispatchTouchEvent(ev);
        // Returning true whatever super returns claims every event for this view.
        return true;
    }

}
