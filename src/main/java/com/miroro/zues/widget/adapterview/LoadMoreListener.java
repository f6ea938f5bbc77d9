package com.miroro.zues.widget.adapterview;

/**
 * Asked for the next page when the list is scrolled to its end.
 */
public interface LoadMoreListener {
    void loadMore();
}
