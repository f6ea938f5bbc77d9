/*
 * Takes the same visibleCount, offsetY and scaleStep as CardsLayoutManager, so the drag
 * interpolation in onChildDraw starts from the scale and offset each card was laid out with. items
 * must be the list the adapter renders, because a swipe removes from it by adapter position and
 * then forces a full rebind, which lays out the stack again.
 */
package com.miroro.oasis.widget.recyclerview.cardslayoutmanager;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.miroro.zues.toolkit.analytics.Analytics;

import java.util.List;

/**
 * Only the top card can be swiped left or right. While it is dragged, the cards behind it move
 * toward the next level up. A swipe removes the top card from items, the list the adapter shows.
 */
public class CardsLayoutTouchHelperCallBack extends ItemTouchHelper.Callback {
    /**
     * 每张卡片缩小的尺寸
     */
    private float scaleStep;
    /**
     * 显示几张
     */
    private int visibleCount;
    /**
     * 每张卡片的偏移量
     */
    private int offsetY;
    private RecyclerView recyclerView;
    private List items;
    private SwipeListener swipeListener;

    public interface SwipeListener {
        void onCardSwiped(RecyclerView.ViewHolder viewHolder);
    }

    public CardsLayoutTouchHelperCallBack(RecyclerView recyclerView, List items, int visibleCount, int offsetY, float scaleStep) {
        this.recyclerView = recyclerView;
        this.items = items;
        this.visibleCount = visibleCount;
        this.offsetY = offsetY;
        this.scaleStep = scaleStep;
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
            // The listener runs before the removal, so the holder still reports the adapter
            // position it was swiped from.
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

        double swipValue = Math.sqrt(dX * dX + dY * dY);
        // fraction compares drag distance with the threshold distance: on a 1000 px list
        // (threshold 0.3, so 300 px) a 150 px drag gives 0.5, and anything from 300 px on gives 1.
        double fraction = swipValue / (recyclerView.getWidth() * getSwipeThreshold(viewHolder));
        //边界修正 最大为1
        if (fraction > 1) {
            fraction = 1;
        }
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Children sit in the order they were added, so the last one is the top card and is
            // skipped; with visibleCount + 1 cards, child 0 is the hidden extra card and stays
            // where it is.
            if (i == childCount - 1) continue;
            if (i == 0 && childCount == (visibleCount + 1)) continue;
            View view = recyclerView.getChildAt(i);

            // With 4 children, i = 1 is level 2: with scaleStep 0.1, offsetY 20 and fraction 0.5
            // it goes from 0.8 and 40 to 0.85 and 30, and it matches level 1 at fraction 1.
            int level = childCount - i - 1;
            view.setScaleX((float) (1 - scaleStep * level + scaleStep * fraction));
            view.setScaleY((float) (1 - scaleStep * level + scaleStep * fraction));

            view.setTranslationY((float) (offsetY * level - offsetY * fraction));
        }
        //child的旋转角度,最大旋转角度为20度 根据dx变大角度变大，变化范围是-20度到+20
        float rotate = (dX / (recyclerView.getWidth() * getSwipeThreshold(viewHolder)));
        if (rotate > 1) {
            rotate = 1;
        } else if (rotate < -1) {
            rotate = -1;
        }
        viewHolder.itemView.setRotation(rotate * 20);
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return 0.3f;
    }
}
