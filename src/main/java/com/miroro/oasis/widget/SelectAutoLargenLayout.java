/*
 * Lays out two horizontal rows of views supplied by an ItemAdapter: square top views above bottom
 * views of the same width. The squares are sized so the row would still fit if one slot were
 * scaleFactor times larger. Construction only builds the empty top container and posts
 * layoutItems. Once the view is measured, that call derives the square side from the width and
 * height, sets the top container's height, adds the bottom container, switches this view to wrap
 * its content and fills both rows by index.
 */
package com.miroro.oasis.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 标签选择view
 */
public class SelectAutoLargenLayout extends LinearLayout {

    private ItemAdapter adapter;
    private ValueAnimator enlargeAnimator;
    private ValueAnimator shrinkAnimator;
    private int selectedIndex = -1;
    private int itemSpacing;
    private int itemSize;
    private LinearLayout topContainer;
    private LinearLayout bottomContainer;
    /**
     * Size ratio of the one enlarged slot to the others; layoutItems reserves room for one slot
     * this much larger, in both width and height.
     */
    private float scaleFactor = 1.25f;

    public SelectAutoLargenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SelectAutoLargenLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        // 10dp in pixels, used as the left margin of every item after the first in each row.
        itemSpacing = (int) (context.getResources().getDisplayMetrics().density * 10);
        setOrientation(LinearLayout.VERTICAL);
        topContainer = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        topContainer.setLayoutParams(lp);
        topContainer.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        // Keeps the top items from being shifted to line up text baselines, so the bottom gravity
        // alone places them.
        topContainer.setBaselineAligned(false);
        addView(topContainer);
        // Deferred with post so the sizes are read after this view has been measured. Without an
        // adapter by then, layoutItems does nothing.
        post(() -> layoutItems());
    }

    @Override
    protected void onDetachedFromWindow() {
        if (enlargeAnimator != null && enlargeAnimator.isRunning()) {
            enlargeAnimator.cancel();
            enlargeAnimator = null;
        }
        if (shrinkAnimator != null && shrinkAnimator.isRunning()) {
            shrinkAnimator.cancel();
            shrinkAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    private void layoutItems() {
        if (adapter == null) {
            return;
        }
        int maxWidth = getMeasuredWidth();
        int slotHeight = getMeasuredHeight();
        // The width must hold n-1 normal slots, one slot scaleFactor wide and n-1 gaps. Example:
        // width 1000, 4 items and 30px spacing give (1000 - 90) / (3 + 1.25) = 214, and 3*214 +
        // 267.5 + 90 ≈ 1000.
        int slotWidth = (int) ((maxWidth - (adapter.getCount() - 1) * itemSpacing) / (adapter.getCount() - 1 + scaleFactor));

        if (((int) (slotHeight / scaleFactor)) > slotWidth) {//高度没有占满
            LinearLayout.LayoutParams params = (LayoutParams) topContainer.getLayoutParams();
            // The height holds an enlarged square plus half the spare height. Example: height 400
            // and side 214 give 400 - (400 - 267.5) / 2 = 334, and with bottom gravity the squares
            // sit at its lower edge.
            params.height = slotHeight - (int) ((slotHeight - slotWidth * scaleFactor) / 2);
            topContainer.setLayoutParams(params);
        } else{
            // Here the height is the limit, so the side becomes height / scaleFactor: a height of
            // 200 gives 160, and an enlarged square is exactly 200.
            int slotHeightReal = (int) (slotHeight / scaleFactor);
            LinearLayout.LayoutParams params = (LayoutParams) topContainer.getLayoutParams();
            params.height = slotHeight;
            topContainer.setLayoutParams(params);
            slotWidth = slotHeightReal;
        }
        bottomContainer = new LinearLayout(getContext());
        bottomContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomContainer.setLayoutParams(lp);

        addView(bottomContainer);
        // Lets this view grow to include the bottom row under the top container; the step is
        // skipped while no layout params are attached.
        if (getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);
        }
        itemSize = slotWidth;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Each top view is created, bound to its index and given a slotWidth square, so the
            // top row matches the width computed above.
            View v = adapter.createTopView(getContext(), topContainer);
            adapter.bindTopView(getContext(), v, i);
            LayoutParams params = new LayoutParams(slotWidth, slotWidth);
            if (i > 0)
                params.leftMargin = itemSpacing;
            v.setLayoutParams(params);
            topContainer.addView(v);
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.createBottomView(getContext(), bottomContainer);
            adapter.bindBottomView(getContext(), v, i);
            // A bottom view keeps its own params if it has them, with only the width forced;
            // otherwise it gets a 25dp height. The cast requires those params to be LinearLayout
            // params.
            LayoutParams params = (LayoutParams) v.getLayoutParams();
            if (params == null) {
                int paddingHeight = (int) (25 * getResources().getDisplayMetrics().density);
                params = new LayoutParams(slotWidth, paddingHeight);
            } else {
                params.width = slotWidth;
            }
            if (i > 0)
                params.leftMargin = itemSpacing;
            v.setLayoutParams(params);
            bottomContainer.addView(v);
        }

    }



    /**
     * Supplies the count and, for each index in each row, a freshly created view that is then
     * bound. Create receives the row container as parent, but the layout adds the view itself.
     */
    public static interface ItemAdapter {
        public int getCount();

        public View createTopView(final Context context, final ViewGroup parent);

        public void bindTopView(final Context context, final View v, final int index);

        public View createBottomView(final Context context, final ViewGroup parent);

        public void bindBottomView(final Context context, final View v, final int index);
    }

}
