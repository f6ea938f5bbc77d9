/*
 * Detects a leftward drag that continues while the last page is showing and reports it to an
 * OverscrollListener, throttled by the overscrollTriggered flag. dispatchTouchEvent seeds the
 * previous raw position on down. onTouchEvent compares each move with the previous event and then
 * refreshes that position. A task posted after a callback clears the flag two seconds later.
 */
package com.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 一个支持触发在最后一页滚动的viewpager
 *
 */

public class OverscrollViewPager extends ViewPager {

    private boolean overscrollTriggered;
    private int lastRawX;
    private int lastRawY;
    private int touchSlop;
    private OverscrollListener overscrollListener;

    public OverscrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                PagerAdapter adapter = getAdapter();
                // The delta is measured against the previous event, not the down point, so each
                // single move must exceed the slop. Moving from raw x 500 to 480 gives rawDeltaX
                // 20, which fires with slop 16 if the vertical change is under 20.
                if(adapter != null && getCurrentItem() == adapter.getCount() -1){
                    //达到最后一页
                    final int rawDeltaX = lastRawX - (int) ev.getRawX();
                    final int rawDeltaY = lastRawY - (int) ev.getRawY();
                    if (rawDeltaX > touchSlop && Math.abs(rawDeltaX) > Math.abs(rawDeltaY)) {
                        if (!overscrollTriggered) {
                            overscrollTriggered = true;
                            if(overscrollListener != null){
                                overscrollListener.onOverscroll();
                                // allow the next trigger after a short pause
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        overscrollTriggered = false;
                                    }
                                }, 2000);
                            }
                        }
                    }
                }
                // Refreshed on every move on any page, so the next comparison starts from this
                // event.
                lastRawY = (int) ev.getRawY();
                lastRawX = (int) ev.getRawX();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Seeding here catches the down even when a child consumes it and onTouchEvent never
        // receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastRawX = (int) ev.getRawX();
            lastRawY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OverscrollListener{
        void onOverscroll();
    }

}
