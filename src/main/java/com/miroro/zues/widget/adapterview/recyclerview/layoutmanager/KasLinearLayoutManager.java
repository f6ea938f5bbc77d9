package com.miroro.zues.widget.adapterview.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miroro.zues.utils.LogUtils;

/**
 * LinearLayoutManager that survives a layout pass run while the adapter's data was changed
 * without a notify (RecyclerView's "Inconsistency detected"): the pass is dropped and logged, and
 * the next notify lays the list out again.
 */
public class KasLinearLayoutManager extends LinearLayoutManager {
    public KasLinearLayoutManager(Context context) {
        super(context);
    }

    public KasLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.error("KasLinearLayoutManager", "layout dropped", e);
        }
    }
}
