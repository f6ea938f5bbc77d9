/*
 * Wraps every adapter it is given in an ExtendedRecyclerAdapter, so headers and footers can be
 * added around the caller's items. When a LoadMoreFooter is set, an observer on the inner adapter
 * asks the footer to update after each change, removal or insertion, passing the last visible
 * position. setAdapter must come before the header and footer methods and before
 * setLoadMoreFooter. Each new adapter clears the load-more footer, so it must be set again.
 */
package com.miroro.zues.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.miroro.zues.widget.adapterview.LoadMoreFooter;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.ExtendedRecyclerAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.helper.LayoutPositionHelper;

/**
 * RecyclerView with header and footer views around its adapter's items. With a load-more footer
 * set, each change of the data lets the footer decide, after the new layout, whether it shows.
 */
public class ExtendedRecyclerView extends RecyclerView {
    private ExtendedRecyclerAdapter extendedAdapter;
    private LoadMoreFooter loadMoreFooter;
    /**
     * Registered on the inner adapter, never the wrapper, and at most once at a time;
     * setLoadMoreFooter and setAdapter add and remove it.
     */
    private final AdapterDataObserver footerObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateFooter();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateFooter();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateFooter();
        }
    };

    public ExtendedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is on the old inner adapter only while a footer is set, so it is
        // unregistered only in that case.
        if (extendedAdapter != null && loadMoreFooter != null) {
            extendedAdapter.getInnerAdapter().unregisterAdapterDataObserver(footerObserver);
        }
        extendedAdapter = adapter == null ? null : new ExtendedRecyclerAdapter(adapter);
        loadMoreFooter = null;
        super.setAdapter(extendedAdapter);
    }

    public ExtendedRecyclerAdapter getExtendedRecyclerAdapter() {
        return extendedAdapter;
    }

    public void setLoadMoreFooter(LoadMoreFooter footer) {
        if (extendedAdapter == null || loadMoreFooter == footer) {
            return;
        }
        // Going from none to a footer registers the observer, and going back to none unregisters
        // it. Swapping one footer for another keeps the single registration.
        if (loadMoreFooter == null) {
            extendedAdapter.getInnerAdapter().registerAdapterDataObserver(footerObserver);
        } else if (footer == null) {
            extendedAdapter.getInnerAdapter().unregisterAdapterDataObserver(footerObserver);
        }
        loadMoreFooter = footer;
    }

    private void updateFooter() {
        // Posting runs the query in a later pass of the view's message queue, not inside the
        // notify call. By then the layout manager can report positions that include the change.
        post(() -> {
            if (loadMoreFooter != null && getLayoutManager() != null) {
                loadMoreFooter.updateFooter(LayoutPositionHelper.findLastVisiblePosition(getLayoutManager()));
            }
        });
    }

    public void addHeader(View view) {
        // The header and footer methods dereference the wrapper without a check, so they need an
        // adapter set first.
        extendedAdapter.addHeader(view);
    }

    public void removeHeader(View view) {
        extendedAdapter.removeHeader(view);
    }

    public int getHeaderCount() {
        return extendedAdapter == null ? 0 : extendedAdapter.getHeaderCount();
    }

    public void addFooter(View view, int index) {
        extendedAdapter.addFooter(view, index);
    }

    public void removeFooter(View view) {
        extendedAdapter.removeFooter(view);
    }

    public boolean hasFooter(View view) {
        return extendedAdapter != null && extendedAdapter.hasFooter(view);
    }
}
