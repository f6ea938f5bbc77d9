package com.miroro.zues.widget.adapterview;

/**
 * Owns the "loading more" footer of a list.
 */
public interface LoadMoreFooter {
    /** Shows or hides the footer for the list's last visible position. */
    void updateFooter(int lastVisibleItemPosition);

    boolean hasLoadMoreView();
}
