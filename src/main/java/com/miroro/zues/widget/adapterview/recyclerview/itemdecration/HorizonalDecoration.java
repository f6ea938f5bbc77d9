/*
 * Draws horizontal divider bands under list items, set up through its Builder. For each item,
 * getItemOffsets reserves size pixels of space below it. onDraw then paints a rectangle into that
 * same space, spanning the list's width inside its left and right padding. Both steps use
 * hasDivider, so the space and the drawing always match.
 */
package com.miroro.zues.widget.adapterview.recyclerview.itemdecration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines between the items of a vertical list: a band of the given size and colour under
 * each item, except the last one unless {@link Builder#showLastDivider()} was called.
 */
public class HorizonalDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final boolean showLastDivider;

    private HorizonalDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        showLastDivider = builder.showLastDivider;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        // An item with NO_POSITION, such as one being removed, gets neither space nor a band.
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // With 5 items, positions 0 to 3 get a band, and position 4 gets one only with
        // showLastDivider.
        return position != RecyclerView.NO_POSITION && (showLastDivider || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The band starts below the child's bottom margin, which is where the bottom
                // offset from getItemOffsets begins.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int color;
        private int size = 1;
        private boolean showLastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setColorRes(int colorRes) {
            // Resolves the colour resource into a colour int at once, using the Builder's context.
            return setColor(ContextCompat.getColor(context, colorRes));
        }

        /** @param size height of the divider in px */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setSizeRes(int dimenRes) {
            // getDimensionPixelSize rounds the dimension to whole pixels, and any nonzero value
            // gives at least 1px.
            return setSize(context.getResources().getDimensionPixelSize(dimenRes));
        }

        public Builder showLastDivider() {
            showLastDivider = true;
            return this;
        }

        public HorizonalDecoration build() {
            return new HorizonalDecoration(this);
        }
    }
}
