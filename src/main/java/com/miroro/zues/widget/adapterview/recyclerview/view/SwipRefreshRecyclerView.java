/*
 * Hosts an ExtendedRecyclerView inside a swipe-to-refresh layout and adds pull-up load-more, an
 * optional empty view and list headers and footers. dispatchTouchEvent records whether the current
 * gesture has moved upward past the touch slop. The scroll listener reads that flag when scrolling
 * goes idle and the last item is visible, calls loadMore once, and blocks repeat calls until
 * onLoadMoreComplete or updateFooter clears isLoadingMore. A pull-down first re-enables load-more
 * and resets the extended adapter, then calls the refresh listener. The load-more footer is wired
 * once both an adapter and a load-more listener exist, in whichever order they were set.
 */
package com.miroro.zues.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.miroro.zues.R;
import com.miroro.zues.widget.adapterview.CustomSwipeRefreshLayout;
import com.miroro.zues.widget.adapterview.LoadMoreFooter;
import com.miroro.zues.widget.adapterview.LoadMoreListener;
import com.miroro.zues.widget.adapterview.RefreshListener;
import com.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.helper.LayoutPositionHelper;
import com.miroro.zues.widget.fresco.FrescoBitmapLoader;

/**
 * 支持下拉刷新和上拉加载更多的RecyclerView实现
 */
public class SwipRefreshRecyclerView extends CustomSwipeRefreshLayout implements LoadMoreFooter {

    /**
     * Created in the constructor and added as this layout's only child, filling it; the adapter,
     * layout manager, header and footer calls all delegate to it.
     */
    private ExtendedRecyclerView recyclerView;
    /**
     * Receives every onScrolled and onScrollStateChanged callback forwarded from the internal
     * listener whenever it is non-null.
     */
    private RecyclerView.OnScrollListener userScrollListener;

    /**
     * Set for each gesture in dispatchTouchEvent and read when scrolling goes idle; only the
     * latest move event decides its value.
     */
    private boolean isDraggingUp;
    //手指按下的y值
    private float lastDownY;
    //手指按下的x值
    private float lastDownX;
    /**
     * Platform touch slop in pixels; upward movements no larger than this do not count as dragging
     * up.
     */
    private float touchSlop;

    private View loadMoreView;
    private View emptyView;
    /**
     * Stops loadMore from being called again while a load is in progress; set after loadMore and
     * cleared by onLoadMoreComplete or updateFooter.
     */
    private boolean isLoadingMore = false;
    /**
     * Switched back to true on every pull-down refresh, even if setLoadMoreEnabled(false) was
     * called earlier.
     */
    private boolean loadMoreEnabled = true;
    private boolean refreshEnabled = true;
    private LoadMoreListener loadMoreListener;
    private RefreshListener refreshListener;

    //触发加载更多所需的最少item数
    private int loadMoreThreshold = 10;
    //显示加载更多footer的最小值
    private int footerThreshold = 20;

    /**
     * Single internal listener: onScrolled caches the last visible position, and
     * onScrollStateChanged uses it to decide whether to trigger load-more.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Stays -1 until the first onScrolled; when childCount > 0 there is at least one item, so
        // -1 never passes the end-of-list test.
        private int lastVisiblePosition = -1;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Forwarded before the layout-manager check, so the user listener is notified even
            // when no layout manager is set.
            if (userScrollListener != null) {
                userScrollListener.onScrolled(recyclerView, dx, dy);
            }

            if (SwipRefreshRecyclerView.this.recyclerView.getLayoutManager() == null) {
                return;
            }
            lastVisiblePosition = LayoutPositionHelper.findLastVisiblePosition(SwipRefreshRecyclerView.this.recyclerView.getLayoutManager());

            //兼容Android 4.x版本，根据列表顶部位置判断是否能够触发下拉刷新
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop, refresh is enabled only while the first child is not above the
                // top padding. Example: padding 8 and child top 8 gives enabled; child top -20
                // gives disabled. An empty list uses top 0.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                setEnabled(topRowVerticalPosition >= recyclerView.getPaddingTop() && refreshEnabled);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Image loading pauses only during fling settling and resumes when scrolling stops or
            // a drag begins.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    //静止或拖动时，恢复加载图片
                    FrescoBitmapLoader.resume();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    //惯性滑动时暂停加载图片，优化滑动流畅度
                    FrescoBitmapLoader.pause();
                    break;
                default:
                    break;
            }

            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(recyclerView, newState);
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) {
                return;
            }

            int childCount = layoutManager.getChildCount();
            int itemCount = layoutManager.getItemCount();

            // All five conditions must hold. Example: 25 items, last visible 24, state IDLE,
            // finger moved up, no load running passes; last visible 23 does not.
            if (childCount > 0
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisiblePosition >= itemCount - 1
                    && isDraggingUp
                    && !isLoadingMore) {

                /*
                 * 判断是否上拉加载更多
                 */
                if (loadMoreEnabled && loadMoreListener != null) {

                    // 最小条目数限制
                    if (adapter.getItemCount() >= loadMoreThreshold) {
                        // The threshold is compared with the attached adapter's count. Example:
                        // threshold 10 and 9 items means loadMore is never called.
                        loadMoreListener.loadMore();
                        isLoadingMore = true;
                    }
                }
            }
        }
    };

    public SwipRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Receives the same attrs, so XML attributes set on this layout also apply to the inner
        // list.
        recyclerView = new ExtendedRecyclerView(getContext(), attrs);
        recyclerView.setId(R.id.zues_swiperefresh_recyclerview);

        // Turning off change animations means notifyItemChanged redraws the item in place instead
        // of cross-fading it.
        final RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Tells the list that adapter changes do not alter its own size, so it can skip relayout
        // of itself.
        recyclerView.setHasFixedSize(true);

        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright);

        recyclerView.addOnScrollListener(scrollListener);
        // Sets the parent's listener; a refresh listener must be registered through
        // setRefreshListener. When none is set, a pull only shows the spinner.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (refreshListener != null) {
                    loadMoreEnabled = true;
                    ExtendedRecyclerAdapter adapter = getExtendedAdapter();
                    if (adapter != null) {
                        adapter.reset();
                    }
                    refreshListener.onRefresh();
                }

            }
        });

        // Applies the initial refresh flag; setRefreshEnabled and the pre-Lollipop scroll check
        // change it later.
        setEnabled(refreshEnabled);
        //兼容Android 4.x版本的下拉刷新
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, the layout asks the list whether it can still scroll up, so a pull
            // only starts a refresh at the top.
            setCanChildScrollUpCallback(new CanChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp() {
                    return recyclerView != null && recyclerView.canScrollVertically(-1);
                }
            });
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 初始化LinearLayoutManager和默认的加载更多View
     */
    public void initLayoutManager() {
        // Installs a vertical LinearLayoutManager and the default load-more footer view;
        // setLayoutManager and setLoadMoreView can replace either.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        loadMoreView = new DefaultLoadMoreView(getContext());
    }

    /**
     * The adapter must be non-null because an observer is registered on it. Only full changes,
     * inserts and removals update the empty view.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        });
        updateEmptyView();

        // 已设置加载更多监听时，在adapter设置后设置footer
        if (loadMoreListener != null) {
            // Covers the case where the load-more listener was set before the adapter.
            recyclerView.setLoadMoreFooter(this);
        }
    }

    public ExtendedRecyclerAdapter getExtendedAdapter() {
        return recyclerView.getExtendedRecyclerAdapter();
    }

    /**
     * 添加列表Header
     *
     * @param view 待添加的View
     */
    public void addHeaderView(@NonNull View view) {
        recyclerView.addHeader(view);
    }

    /**
     * @return 返回列表头数量
     */
    public int getHeaderViewsCount() {
        return recyclerView.getHeaderCount();
    }

    /**
     * 移除指定的view
     *
     * @param view : 要移除的view
     */
    public void removeHeaderView(@NonNull View view) {
        recyclerView.removeHeader(view);
    }

    /**
     * Shown instead of the list while the adapter has no items.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        // The empty check uses the adapter returned by getInnerAdapter; with no extended adapter,
        // the list counts as empty.
        RecyclerView.Adapter adapter = getExtendedAdapter() == null ? null : getExtendedAdapter().getInnerAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        // Only the empty view's visibility changes; the list itself is not hidden.
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }

    /**
     * 设置加载更多的监听器
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;

        // 在adapter初始化之后设置footer
        if (getExtendedAdapter() != null) {
            // Covers the case where the adapter was set first. Otherwise setAdapter wires the
            // footer later.
            recyclerView.setLoadMoreFooter(this);
        }
    }

    /**
     * 自定义加载更多View
     */
    public void setLoadMoreView(@NonNull View view) {
        // The new view is used the next time updateFooter adds a footer.
        loadMoreView = view;
    }

    /**
     * 标记加载更多已完成
     */
    public void onLoadMoreComplete() {
        // Must be called after each load finishes, or the end-of-list check never triggers
        // loadMore again.
        isLoadingMore = false;
    }

    /**
     * LoadMoreFooter callback. Example with footerThreshold 20: last visible 25 inserts the footer
     * at index 0 if absent, and 15 removes it. Either way the loading flag is cleared.
     */
    @Override
    public void updateFooter(int lastVisibleItemPosition) {
        // 初始化loadmore footerView
        if (!loadMoreEnabled || recyclerView.getExtendedRecyclerAdapter() == null) {
            return;
        }
        if (loadMoreView == null) {
            loadMoreView = new DefaultLoadMoreView(getContext());
        }
        // 防止重复添加footer view
        if (lastVisibleItemPosition >= footerThreshold) {
            if (!recyclerView.hasFooter(loadMoreView)) {
                recyclerView.addFooter(loadMoreView, 0);
            }
        } else {
            if (recyclerView.hasFooter(loadMoreView)) {
                recyclerView.removeFooter(loadMoreView);
            }
        }

        isLoadingMore = false;
    }

    @Override
    public boolean hasLoadMoreView() {
        // Creates the default view lazily, so the footer check always has a view to look for.
        if (loadMoreView == null) {
            loadMoreView = new DefaultLoadMoreView(getContext());
        }
        return recyclerView.hasFooter(loadMoreView);
    }

    /**
     * 设置是否允许加载更多
     *
     * @param isEnabled true为允许加载更多，false为不允许加载更多
     */
    public void setLoadMoreEnabled(boolean isEnabled) {
        loadMoreEnabled = isEnabled;
        // Disabling removes the footer at once; enabling only restores it on a later updateFooter.
        if (!isEnabled && recyclerView.hasFooter(loadMoreView)) {
            recyclerView.removeFooter(loadMoreView);
        }
    }

    /**
     * 设置是否允许刷新
     *
     * @param isEnabled true为允许下拉刷新，false为不允许下拉刷新
     */
    public void setRefreshEnabled(boolean isEnabled) {
        refreshEnabled = isEnabled;
        // Before Lollipop, onScrolled also recomputes enabled as the top-position test combined
        // with this flag.
        setEnabled(refreshEnabled);
    }

    /**
     * 停止下拉刷新
     */
    public void stopRefreshing() {
        setRefreshing(false);
    }

    /**
     * 设置数据刷新监听
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Example: down at y 500 with slop 16. Moving to 480 gives delta 20 upward, so dragging up;
     * returning to 490 gives delta 10, so not.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDraggingUp = false;
                lastDownY = ev.getY();
                lastDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curY = ev.getY();
                float deltaY = Math.abs(curY - lastDownY);
                float dY = curY - lastDownY;
                if (deltaY > touchSlop && dY < 0) {
                    isDraggingUp = true;
                } else {
                    isDraggingUp = false;
                }
                break;
            default:
                break;
        }

        // Events always go on to the parent; this override only observes them.
        return super.dispatchTouchEvent(ev);
    }
}
