/*
 * Grid cell image view that draws a semi-transparent dark overlay with a centered +N label when
 * count is positive. It darkens its drawable while pressed and drops the drawable when detached.
 * NineGridView sets the count on its last visible cell.
 */
package com.miroro.oasis.widget.GridImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

/**
 * 类似微信朋友圈最新图片控件封装类
 */
public class NineGridViewWrapper extends AppCompatImageView {
    private int count = 0;
    /**
     * ARGB value with alpha 0x88, roughly half-opaque black.
     */
    private int overlayColor = 0x88000000;
    private float countTextSize = 35f;
    private int countTextColor = Color.WHITE;
    private String countText = "";
    private TextPaint textPaint;


    public NineGridViewWrapper(Context context) {
        this(context, null);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 35 is taken as sp and turned into pixels for the current display.
        countTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, countTextSize, getContext().getResources().getDisplayMetrics());
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER); //左右居中
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(countTextSize);
        textPaint.setColor(countTextColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A count of 0 is the default, and also what NineGridView sets when nothing is hidden; it
        // draws only the image.
        if (count > 0) {
            canvas.drawColor(overlayColor);
            // The baseline moves down by half of ascent plus descent; e.g. height 100, ascent -30
            // and descent 8 give 50 + 11 = 61.
            float textY = getHeight() / 2 - ((textPaint.ascent() + textPaint.descent()) / 2f); //上下居中 （ascent 是负数，所以是加）
            canvas.drawText(countText, getWidth() / 2, textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Drawable drawable = this.getDrawable();
                if (drawable != null) {
                    // MULTIPLY with gray darkens the drawable while the finger is down; UP or
                    // CANCEL clears the filter.
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawable = this.getDrawable();
                if (drawable != null) {
                    drawable.clearColorFilter();
                    ViewCompat.postInvalidateOnAnimation(NineGridViewWrapper.this);
                }
                break;
        }
        // Deferring to super keeps normal click handling, so the grid's click listener still
        // fires.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After reattaching, the cell stays blank until an image is set again, e.g. when the
        // grid's next layout pass calls displayImage.
        setImageDrawable(null);
    }

    public void setCount(int count) {
        this.count = count;
        countText = "+" + count;
        invalidate();
    }
}
