/*
 * Lays out at most the first two items centred on top of each other, adding position 1 first so
 * that position 0 is drawn above it. The second card starts at scale 0.7 and alpha 0, so it stays
 * invisible until SimpleCardShowTouchHelperCallBack grows and fades it in during a drag.
 * matchParent makes each card fill the manager.
 */
package com.miroro.oasis.widget.recyclerview.cardslayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleCardShowLayoutManager extends RecyclerView.LayoutManager {
    private boolean matchParent;

    public SimpleCardShowLayoutManager(boolean matchParent) {
        this.matchParent = matchParent;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);

        //只显示2张
        for (int i = (getItemCount() > 2 ? 2 : getItemCount()) - 1; i >= 0; i--) {
            View view = recycler.getViewForPosition(i);

            if (matchParent) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
                lp.height = RecyclerView.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(lp);
            }

            if (i == 1) {
                view.setScaleX(0.7f);
                view.setScaleY(0.7f);
                view.setAlpha(0);
            } else {
                // Resets to full size and opacity, because a reused view may still carry the 0.7
                // scale or partial alpha it had as the second card.
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setAlpha(1.0f);
            }

            addView(view);
            measureChildWithMargins(view, 0, 0);

            //这里为了让卡片居中显示
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            int leftOffset = widthSpace / 2;
            int topOffset = heightSpace / 2;

            layoutDecoratedWithMargins(view, leftOffset, topOffset, leftOffset + getDecoratedMeasuredWidth(view), topOffset + getDecoratedMeasuredHeight(view));
        }

    }


}
