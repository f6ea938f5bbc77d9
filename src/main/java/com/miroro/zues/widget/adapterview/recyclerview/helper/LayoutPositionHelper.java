/*
 * Gives the first or last visible adapter position for a RecyclerView's layout manager.
 * LinearLayoutManager and its GridLayoutManager subclass answer directly. For a staggered grid,
 * the per-span answers are merged into one, and any other manager yields -1.
 */
package com.miroro.zues.widget.adapterview.recyclerview.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Visible positions for the layout managers in use (linear, grid and staggered grid).
 */
public class LayoutPositionHelper {
    /** @return the last visible adapter position, or -1 */
    public static int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            // One entry per span; the largest wins. Spans [4, 7, -1] give 7.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return -1;
    }

    /** @return the first visible adapter position, or -1 */
    public static int findFirstVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int first = -1;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)) {
                // Negative entries are skipped and the smallest remaining one is kept. Spans [2,
                // -1, 3] give 2, and only negatives give -1.
                if (position >= 0 && (first == -1 || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        return -1;
    }
}
