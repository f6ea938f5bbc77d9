/*
 * Stacks the first visibleCount + 1 adapter items as centred, overlapping cards, adding them from
 * the back so position 0 is added last and drawn on top. Each card below the top shrinks by
 * scaleStep and moves down by offsetY per level. The extra card at index visibleCount copies the
 * last visible level, so it stays hidden behind that card until the top card is removed.
 */
package com.miroro.oasis.widget.recyclerview.cardslayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardsLayoutManager extends RecyclerView.LayoutManager {

    /**
     * 显示几张
     */
    private int visibleCount;
    /**
     * 使用正方形的卡片，以控件的最短边为准
     */
    private boolean useSquareSize;
    /**
     * 每张卡片的偏移量
     */
    private int offsetY;
    /**
     * 每张卡片缩小的尺寸
     */
    private float scaleStep;

    public CardsLayoutManager(int visibleCount, boolean useSquareSize, int offsetY, float scaleStep) {
        this.visibleCount = visibleCount;
        this.useSquareSize = useSquareSize;
        this.offsetY = offsetY;
        this.scaleStep = scaleStep;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        detachAndScrapAttachedViews(recycler);

        // Starts at min(itemCount, visibleCount + 1) - 1 and counts down: with 5 items and
        // visibleCount 3 it lays out positions 3, 2, 1, 0; with no items the loop does not run.
        for (int i = (getItemCount() > visibleCount + 1 ? visibleCount + 1 : getItemCount()) - 1; i >= 0; i--) {
            View view = recycler.getViewForPosition(i);
            if (useSquareSize) {
                int size = getWidth() > getHeight() ? getHeight() : getWidth();
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                lp.width = size;
                lp.height = size;
                view.setLayoutParams(lp);
            }
            addView(view);
            measureChildWithMargins(view, 0, 0);

            //这里为了让卡片居中显示
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            int leftOffset = widthSpace / 2;
            int topOffset = heightSpace / 2;

            layoutDecoratedWithMargins(view, leftOffset, topOffset, leftOffset + getDecoratedMeasuredWidth(view), topOffset + getDecoratedMeasuredHeight(view));

            // With visibleCount 3, scaleStep 0.1 and offsetY 20, level 1 gets scale 0.9 and shift
            // 20, while level 2 and the hidden card at 3 both get 0.8 and 40.
            if (i == visibleCount) {
                view.setScaleX(1 - scaleStep * (visibleCount - 1));
                view.setScaleY(1 - scaleStep * (visibleCount - 1));
                view.setTranslationY(offsetY * (visibleCount - 1));
            } else {
                view.setScaleX(1 - scaleStep * i);
                view.setScaleY(1 - scaleStep * i);
                view.setTranslationY(offsetY * i);
            }
        }
    }
}
