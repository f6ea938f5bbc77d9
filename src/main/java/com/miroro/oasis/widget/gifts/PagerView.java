/*
 * Horizontal pager that lays each child out one full width apart and moves between pages by
 * scrolling itself. onInterceptTouchEvent takes over a gesture only when a horizontal drag passes
 * a slop and no nested child under the finger can scroll that way. onTouchEvent then follows the
 * finger and, on release, picks a page and starts the OverScroller. computeScroll drives that
 * animation and, once it settles on an exact page edge, updates currentPage and notifies the
 * PageChangeListener.
 */
package com.miroro.oasis.widget.gifts;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * PagerView
 * <br/>
 * The view which can scroll left/right by ViewPages
 */
public class PagerView extends ViewGroup {
    private float minFlingVelocity;
    private float maxFlingVelocity;
    /**
     * Shared by both touch handlers and cleared on each ACTION_DOWN, so the velocity covers only
     * the current gesture.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    private int currentPage = 0;

    private float downX;
    private float downY;
    private float downScrollX;
    private PageChangeListener pageListener;

    private boolean dragging;
    private ViewConfiguration viewConfig;
    private OverScroller scroller;

    public PagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        viewConfig = ViewConfiguration.get(context);
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
    }

    public PagerView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with this view's own specs, so each page may take the full pager
        // size; the pager then sizes itself by the default rules.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int leftOffset = 0;
        int rightOffset = getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans i*width to (i+1)*width. With width 1000 the third child sits at
            // 2000..3000, so scrolling by one width shows the next page.
            child.layout(leftOffset, 0, rightOffset, getHeight());
            leftOffset += getWidth();
            rightOffset += getWidth();
        }
    }

    /**
     * Determines whether to intercept the touch event. If handled as a drag, then consume the event and return true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }

        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //保持触摸点信息，以便后续计算滑动距离。
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                downScrollX = getScrollX();
                return false;

            case MotionEvent.ACTION_MOVE:
                float xOffset = downX - event.getX();
                // Uses 1.5 times the system paging slop, so a drag must move farther than usual
                // before the pager claims it.
                float touchSlop = viewConfig.getScaledPagingTouchSlop() * 1.5f;
                // A drag counts only toward an existing page: a finger moving left (xOffset > 0)
                // needs a page to the right, and a finger moving right needs currentPage above 0.
                boolean xDirection = (xOffset > 0 && currentPage < getChildCount() - 1) || (xOffset < 0 && currentPage > 0);
                // Passing -xOffset makes canScroll test direction xOffset, the way the content
                // would move. If a nested child can take that scroll, or a drag is already
                // flagged, the event is left to the children.
                if (canScroll(this, false, (int) -xOffset, (int) event.getX(), (int) event.getY())
                        || dragging) {
                    //另外的view进行响应，本身不处理
                    break;
                } else if (Math.abs(xOffset) > touchSlop
                        && xDirection) {
                    //拖动view滚动屏幕
                    dragging = true;
                    return true;
                }
        }

        return false;
    }

    /**
     * 判断另外的子view是否可以响应滑动事件
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int posX, int posY) {
        // Hit-tests children from the topmost down, shifting the touch point into each child's
        // coordinates by this view's scroll and the child's left/top. It recurses, so the deepest
        // view under the finger is asked first.
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            // Count backwards - let topmost views consume scroll distance
            // first.
            for (int i = count - 1; i >= 0; i--) {
                // This will not work for transformed views in Honeycomb+
                final View child = group.getChildAt(i);
                if (posX + scrollX >= child.getLeft()
                        && posX + scrollX < child.getRight()
                        && posY + scrollY >= child.getTop()
                        && posY + scrollY < child.getBottom()
                        && canScroll(child, true, dx,
                        posX + scrollX - child.getLeft(), posY
                                + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        // checkV is false for the pager itself, so only its descendants count; for each of them,
        // canScrollHorizontally(-dx) decides.
        return checkV && v.canScrollHorizontally(-dx);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getChildCount() <= 1) {
            return false;
        } else {
            int width = getWidth();
            int scrollX = getScrollX();
            int pageCount = getChildCount();
            // With 3 pages of width 1000 the scroll range is 0..2000: scrolling left needs scrollX
            // above 0, and scrolling right needs it below 2000.
            if (direction < 0) {
                return scrollX > 0;
            } else if (direction > 0) {
                return scrollX < width * (pageCount - 1);
            } else {
                return false;
            }
        }
    }

    /**
     * 处理view滚动及滑动手势
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);

        int pageCount = getChildCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downScrollX = getScrollX();
            // ACTION_DOWN falls through to here with a drag distance of zero, so it just scrolls
            // to the clamped start position and claims the gesture.
            case MotionEvent.ACTION_MOVE:
                float dragDistance = (downX - event.getX());
                float scrollX = downScrollX + dragDistance;
                if (pageCount > 1) {
                    if (scrollX > getWidth() * (pageCount - 1)) {
                        scrollX = getWidth() * (pageCount - 1);
                    } else if (scrollX < 0) {
                        scrollX = 0;
                    }
                    scrollTo((int) scrollX, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pageCount > 1) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float xVelocity = velocityTracker.getXVelocity();
                    int currentScrollX = getScrollX();
                    // index is the page to the left of the current scroll. It is capped at
                    // pageCount-2 so that index+1 is always a real page.
                    int index = currentScrollX / getWidth();
                    if (index + 1 >= pageCount) {
                        index = pageCount - 2;
                    }
                    // A slow release snaps to the nearer page. A fast fling with negative velocity
                    // goes to index+1, and a fast fling the other way stays on index. With width
                    // 1000, 3 pages and scrollX 1400: slow gives 1, a left fling gives 2, a right
                    // fling gives 1.
                    if (Math.abs(xVelocity) < minFlingVelocity) {
                        //取整后仿ViewPages自动选取当前滑动到的位置
                        index += (currentScrollX - index * getWidth()) > getWidth() / 2 ? 1 : 0;
                    } else if (xVelocity < 0) {
                        //快速滑动至最近一页
                        index++;
                    }
                    // Scrolls from the current position to the chosen page edge; computeScroll
                    // runs the animation and reports the page once it lands.
                    int dx = index * getWidth() - currentScrollX;
                    scroller.startScroll(getScrollX(), 0, dx, 0);
                    ViewCompat.postInvalidateOnAnimation(this);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
    }

    /**
     * 自动滚动至指定位置（ViewPages的处理过程）
     *
     * @param pageIndex 位置序号
     * @param smooth    是否丝滑地滚动
     */
    public void setCurrentItem(int pageIndex, boolean smooth) {
        if (pageIndex > (getChildCount() - 1)) {
            pageIndex = getChildCount() - 1;
        }
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        // Nothing happens with one page or fewer, or when the target page is already current.
        if (getChildCount() > 1 && currentPage != pageIndex) {
            if (smooth) {
                // The smooth path leaves currentPage and the listener to computeScroll, which
                // updates them when the animation ends exactly on the target page.
                int dx = pageIndex * getWidth() - getScrollX();
                scroller.startScroll(getScrollX(), 0, dx, 0);
                this.invalidate();
            } else {
                currentPage = pageIndex;
                scrollTo(currentPage * getWidth(), 0);
                if (pageListener != null) {
                    pageListener.onPageChanged(pageIndex);
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // After the animation, a scroll that sits exactly on a page edge selects that page:
            // 2000 with width 1000 gives page 2. Any partial offset leaves currentPage unchanged.
            int index = getScrollX() / getWidth();
            int offset = getScrollX() % getWidth();
            if (index != currentPage && offset == 0) {
                currentPage = index;
                if (pageListener != null) {
                    pageListener.onPageChanged(index);
                }
            }

        }
    }

    public void setPageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    public interface PageChangeListener {
        void onPageChanged(int page);
    }
}
