/*
 * Makes the horizontal ViewPager page vertically. It feeds the pager touch events whose
 * coordinates are swapped proportionally between the axes, and it draws each page shifted along Y
 * instead of X. Vertical handling is enabled on each down and switched off on up or after a mainly
 * horizontal gesture.
 */
package com.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * ViewPager that pages vertically by swapping the touch axes and moving pages along Y.
 */

public class VerticalViewPager extends ViewPager {

    private float lastX;
    private float lastY;
    private final int touchSlop;

    private boolean verticalEnabled = false;
    private boolean horizontalDrag;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration =ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        setPageTransformer(false, new DefaultTransformer());
    }

    private MotionEvent swapAxes(MotionEvent event) {
        final float width = getWidth();
        final float height = getHeight();

        // Maps each coordinate by its fraction of the view size. In a 1080x1920 view, (108, 1440)
        // becomes (810, 192), and swapping again gives back (108, 1440).
        final float newX = (event.getY() / height) * width;
        final float newY = (event.getX() / width) * height;

        event.setLocation(newX, newY);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!verticalEnabled){
            return false;
        }
        boolean intercept = false;
        try {
            intercept = super.onInterceptTouchEvent(swapAxes(ev));
        } catch (Exception ex) {
            intercept = false;
        } finally {
            // The event is changed in place, so the second swap restores its original coordinates
            // for later handlers, even if super threw.
            swapAxes(ev);
        }
        return intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            verticalEnabled = true;
        }
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                lastX = event.getX();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if(horizontalDrag){
                    return false;
                }
                float curY = event.getY();
                float curX = event.getX();
                // These distances come from the unswapped event, so dx is real horizontal motion.
                // A move counts as horizontal when dx exceeds the slop and is more than twice dy.
                float dx = Math.abs(curX -lastX);
                float dy = Math.abs(curY - lastY);

                if(dx > touchSlop && 0.5f * dx > dy){
                    horizontalDrag = true;
                    return false;
                }else {
                    horizontalDrag = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ending a horizontal drag returns before super sees the up, and it keeps vertical
                // handling off until the next down.
                if(horizontalDrag){
                    horizontalDrag =false;
                    verticalEnabled = false;
                    return false;
                }else {
                    horizontalDrag = false;
                }
                break;
        }
        if(!verticalEnabled){
            return false;
        }
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            verticalEnabled = false;
        }
        return super.onTouchEvent(swapAxes(event));
    }

    public class DefaultTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // The X term cancels the horizontal layout offset of each page, and the Y term moves
            // the page by whole heights. At position 1 the page sits one height below; at -1, one
            // height above.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        }
    }

}
