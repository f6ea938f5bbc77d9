/*
 * Draws a vertical column of short labels, one per equal-height cell, and turns touches on the
 * column into index changes. onMeasure picks the cell height from the height spec, the label count
 * and the text size. onDraw and the touch handling both use that height to map between rows and y.
 * A touch reports the cell under the finger on down and on each change of cell while moving, then
 * reports release on up or cancel.
 */
package com.miroro.oasis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SideSlideBar extends View {
    private Paint textPaint;
    private Paint backgroundPaint;
    /**
     * In px; 14sp until setTextSize is called.
     */
    private int textSize = 0;
    /**
     * Set only by onMeasure; it is 0 until the first measure, which getIndexByY treats as having
     * no cells.
     */
    private int itemHeight = 0;
    private boolean pressed = false;
    private List<String> items = new ArrayList<>();
    private int selectedIndex = 0;
    private OnLetterChangedListener listener;
    private boolean drawBackground = true;

    public SideSlideBar(Context context) {
        this(context, null);
    }

    public SideSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // Uses scaledDensity, so the size follows the user's font scale as well as screen density.
        textSize = (int) (getContext().getResources().getDisplayMetrics().scaledDensity * 14);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#333333"));
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Copies the given items into this view's own list and measures the bar again, which sets
     * itemHeight for them.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        requestLayout();
        invalidate();
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        int height = 0;
        if (modeHeight == MeasureSpec.EXACTLY) {//精确
            height = sizeHeight;
            // With zero items the previous itemHeight is kept.
            if (items.size() > 0)
                itemHeight = height / items.size();
        } else {
            // The natural cell is 1.5 times the text size. Example: 42px text gives 63, so 26
            // items want 1638px.
            int itemHeightFix = (int) (textSize * 3.0f / 2);
            int heightFromItem = itemHeightFix * items.size();
            // An AT_MOST limit below that squeezes the cells: a 1200px limit gives 1200 / 26 = 46
            // per cell.
            if (modeHeight == MeasureSpec.AT_MOST && sizeHeight < heightFromItem) {
                height = sizeHeight;
                if (items.size() > 0)
                    itemHeight = height / items.size();
            } else {
                itemHeight = itemHeightFix;
                height = heightFromItem;
            }
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            width = sizeWidth;
        } else {
            // A width that is not exact becomes 1.25 cell heights, so 46 gives 57.
            width = (int) (itemHeight * 5.0f / 4);
        }
        if (itemHeight > width) {//限定比例
            // When the width is exact and narrower than a cell, the cells shrink to squares and
            // the height shrinks to match, so the measured height can end up below an exact height
            // spec.
            itemHeight = width;
            height = itemHeight * items.size();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawBackground) {
            if (pressed) {
                backgroundPaint.setColor(Color.parseColor("#33000000"));
            } else {
                backgroundPaint.setColor(Color.TRANSPARENT);
            }
            // The background is drawn only when enabled: translucent dark while pressed,
            // transparent otherwise.
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), backgroundPaint);
        }
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Baseline offset within a cell, taken from the font metrics and added to each cell's top,
        // so the labels sit near the cell's vertical middle.
        int offset = itemHeight / 2 - fontMetricsInt.descent + (fontMetricsInt.bottom -
                fontMetricsInt.top) / 2;
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            //计算每个item的x坐标
            float x = (getMeasuredWidth() - textPaint.measureText(item)) / 2;
            //根据item的index和每个item的height计算y坐标
            float y = (i * itemHeight) + offset;
            //绘制文本
            canvas.drawText(item, x, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The handler always returns true, so this view keeps receiving the rest of the gesture
        // after ACTION_DOWN.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = 0;
                if (listener != null) {
                    listener.onTouchReleased();
                }
                pressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                selectedIndex = getIndexByY((int) ev.getY());
                pressed = true;
                invalidate();
                // The listener's y is the cell center: cell 3 with 46px cells gives 3*46 + 23 =
                // 161. The empty check keeps items.get from running when there are no items.
                if (listener != null && !items.isEmpty()) {
                    listener.onLetterChanged(selectedIndex, items.get(selectedIndex),
                            itemHeight * selectedIndex + itemHeight / 2);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final int newSelectIndex = getIndexByY((int) ev.getY());
                // A move reports only when the finger crosses into another cell.
                if (newSelectIndex != selectedIndex) {
                    selectedIndex = newSelectIndex;
                    if (listener != null && !items.isEmpty()) {
                        listener.onLetterChanged(selectedIndex, items.get(selectedIndex),
                                itemHeight * selectedIndex + itemHeight / 2);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Up and cancel both reset the index to 0, clear the pressed background and report
                // the release.
                selectedIndex = 0;
                pressed = false;
                invalidate();
                if (listener != null) {
                    listener.onTouchReleased();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private int getIndexByY(int y) {
        // no items measured yet
        if (itemHeight == 0) {
            return 0;
        }
        // Integer division truncates toward zero, so y from -45 to -1 with 46px cells also maps to
        // 0, and larger negatives are caught below. Example: y 500 gives 10.
        int index = y / itemHeight;
        if (index < 0) {
            return 0;
        }
        // Touches below the bar clamp to the last item, or to 0 when there are none.
        if (index >= items.size()) {
            return items.size() == 0 ? 0 : items.size() - 1;
        }
        return index;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setTextSize(int textSize) {
        // Converts sp to px, then measures again for the new cell height.
        this.textSize = (int) (getContext().getResources().getDisplayMetrics().scaledDensity * textSize);
        textPaint.setTextSize(this.textSize);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public interface OnLetterChangedListener {
        /**
         * letter is the item text at selectedIndex, and y is that cell's center in this view's
         * coordinates.
         */
        void onLetterChanged(int selectedIndex, String letter, int y);

        void onTouchReleased();
    }
}
