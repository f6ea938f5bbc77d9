/*
 * Handles swipes for the two-card layout of SimpleCardShowLayoutManager: only adapter position 0
 * moves, sideways only, and reordering is off. While the card is dragged, onChildDraw grows and
 * fades in the card beneath and tilts the dragged one. A finished swipe tells the listener,
 * removes the item from items (which must be the adapter's list), rebinds everything and logs an
 * event to Analytics.
 */
package com.miroro.oasis.widget.recyclerview.cardslayoutmanager;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.miroro.zues.toolkit.analytics.Analytics;

import java.util.List;

public class SimpleCardShowTouchHelperCallBack extends ItemTouchHelper.Callback {

    private RecyclerView recyclerView;
    private List items;
    private SwipeListener swipeListener;

    public interface SwipeListener {
        void onCardSwiped(RecyclerView.ViewHolder viewHolder);
    }

    public SimpleCardShowTouchHelperCallBack(RecyclerView recyclerView, List items) {
        this.recyclerView = recyclerView;
        this.items = items;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getAdapterPosition() == 0 ? makeMovementFlags(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) : makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        viewHolder.itemView.setRotation(0);
        if (swipeListener != null) {
            swipeListener.onCardSwiped(viewHolder);
        }
        items.remove(viewHolder.getAdapterPosition());
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        Analytics.getInstance().getTracker().onEvent("UNLIKE");
    }


    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // The field is replaced with the RecyclerView passed to each draw, so a later onSwiped
        // notifies that view's adapter.
        this.recyclerView = recyclerView;
        // fraction uses half the width, not the 0.3 threshold: on a 1000 px list a 250 px drag
        // gives 0.5, so the card beneath grows from 0.7 to 0.85 and reaches alpha 0.5.
        double fraction = Math.abs(dX) / (this.recyclerView.getWidth() * 0.5);
        //边界修正 最大为1
        if (fraction > 1) {
            fraction = 1;
        }
        int childCount = this.recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child except the last one, the top card being dragged, is scaled and faded;
            // with two cards that is only the second one.
            if (i == childCount - 1) continue;
            View view = this.recyclerView.getChildAt(i);

            view.setScaleX((float) (0.7 + 0.3 * fraction));
            view.setScaleY((float) (0.7 + 0.3 * fraction));
            view.setAlpha((float) fraction);
        }
        //child的旋转角度,最大旋转角度为20度 根据dx变大角度变大，变化范围是-20度到+20
        float rotate = (dX / (this.recyclerView.getWidth() * getSwipeThreshold(viewHolder)));
        if (rotate > 1) {
            rotate = 1;
        } else if (rotate < -1) {
            rotate = -1;
        }
        //左右位移占宽度的百分比
        float dXPercent = dX / this.recyclerView.getWidth();
        // rotate is dX over 0.3 of the width, clamped to [-1, 1]; a 150 px drag on a 1000 px list
        // gives 0.5, or 10 degrees. When dX is exactly one full width in either direction, the
        // card is drawn unrotated instead.
        if (dXPercent == 1 || dXPercent == -1) {
            viewHolder.itemView.setRotation(0);
        } else {
            viewHolder.itemView.setRotation(rotate * 20);
        }
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return 0.3f;
    }
}
