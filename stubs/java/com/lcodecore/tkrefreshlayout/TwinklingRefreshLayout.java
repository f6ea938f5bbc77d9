// Stand-in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout 1.0.7, not served).
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A layout around a scrolling child: dragging down at the top of the child refreshes, dragging up
 * at its bottom loads more. Each start calls the listener; the header shows until
 * finishRefreshing.
 */
public class TwinklingRefreshLayout extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout headerContainer;
    private final int touchSlop;
    private final int headHeight;
    private IHeaderView headerView;
    private View targetView;
    private RefreshListenerAdapter refreshListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private float downY;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headHeight = (int) (80 * getResources().getDisplayMetrics().density);
        headerContainer = new FrameLayout(context);
        headerContainer.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (targetView == null && getChildCount() > 0) {
            targetView = getChildAt(0);
        }
        addHeaderContainer();
    }

    private void addHeaderContainer() {
        if (headerContainer.getParent() == null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headHeight);
            params.addRule(ALIGN_PARENT_TOP);
            addView(headerContainer, params);
        }
    }

    public void setHeaderView(IHeaderView headerView) {
        this.headerView = headerView;
        headerContainer.removeAllViews();
        headerContainer.addView(headerView.getView());
        addHeaderContainer();
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /** Over-scroll effects are not drawn by the stand-in. */
    public void setOverScrollRefreshShow(boolean isOverScrollRefreshShow) {
    }

    /** The header always floats over the content in the stand-in. */
    public void setFloatRefresh(boolean ifOpenFloatRefreshMode) {
    }

    /** Shows the header and calls onRefresh, unless a refresh is already running. */
    public void startRefresh() {
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        headerContainer.setVisibility(VISIBLE);
        if (headerView != null) {
            headerView.startAnim(headHeight, headHeight);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(TwinklingRefreshLayout.this);
                }
            }
        });
    }

    /** Calls onLoadMore, unless loading more is already running. */
    public void startLoadMore() {
        if (isLoadingMore) {
            return;
        }
        // No footer is shown while loading more, whereas the real layout shows its bottom view.
        isLoadingMore = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onLoadMore(TwinklingRefreshLayout.this);
                }
            }
        });
    }

    public void finishRefreshing() {
        isRefreshing = false;
        headerContainer.setVisibility(GONE);
        if (headerView != null) {
            headerView.reset();
        }
    }

    public void finishLoadmore() {
        isLoadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown() || dy < -touchSlop && canPullUp()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            // Only the distance at release counts here, and neither the header nor the content
            // follows the finger, whereas the real layout moves them during the drag.
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                if (dy > headHeight && canPullDown()) {
                    startRefresh();
                } else if (dy < -headHeight / 2f && canPullUp()) {
                    startLoadMore();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canPullDown() {
        return enableRefresh && !isRefreshing && (targetView == null || !targetView.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        return enableLoadmore && !isLoadingMore && (targetView == null || !targetView.canScrollVertically(1));
    }
}
