/*
 * A horizontal seek bar whose colored segment runs from a fixed base value (initValue) to the
 * current value, so it can reach either left or right of the base. The constructor reads the
 * range, values, colors, stroke and indicator bitmap once. onLayout turns values into x positions
 * between the start and end padding on the vertical center. onDraw paints the track, the segment
 * and the indicator. onTouchEvent maps a touch x back to a value, clamped at both ends. Because
 * positions come from onLayout, a setValue made before the first layout computes currentX from
 * zero bounds, and the next layout recomputes it from value.
 */
package com.miroro.oasis.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miroro.oasis.R;

public class BasePointSeekBar extends View {
    private OnSeekListener listener;
    private float startX, startY;
    private float endX, endY;
    private float initX, initY;
    private float currentX, currentY;
    private float indicatorY;

    private int minValue, maxValue, initValue;
    private int value;

    private Paint paint;
    private int strokeWidth;
    private int backgroundColor;
    private int progressColor;

    private Bitmap indicatorBitmap;

    public BasePointSeekBar(Context context) {
        this(context, null);
    }

    public BasePointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BasePointSeekBar);
            // Without XML attributes, or with these unset, the range is -100 to 100, and both the
            // base and the current value are 0.
            minValue = typedArray.getInteger(R.styleable.BasePointSeekBar_bpsb_min_value, -100);
            maxValue = typedArray.getInteger(R.styleable.BasePointSeekBar_bpsb_max_value, 100);
            initValue = typedArray.getInteger(R.styleable.BasePointSeekBar_bpsb_init_value, 0);
            value = typedArray.getInteger(R.styleable.BasePointSeekBar_bpsb_value, 0);

            indicatorBitmap = BitmapFactory.decodeResource(context.getResources(), typedArray.getResourceId(R.styleable.BasePointSeekBar_bpsb_indicator, R.drawable.ic_base_point_seek_bar_indicator));
            backgroundColor = typedArray.getColor(R.styleable.BasePointSeekBar_bpsb_background_color, Color.parseColor("#92A4C1"));
            progressColor = typedArray.getColor(R.styleable.BasePointSeekBar_bpsb_progress_color, Color.parseColor("#FF3775"));
            // The default stroke is 4dp converted to pixels.
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.BasePointSeekBar_bpsb_stroke_width, (int)(4 * context.getResources().getDisplayMetrics().density));
            typedArray.recycle();
        } else {
            minValue = -100;
            maxValue = 100;
            initValue = 0;
            value = 0;

            indicatorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_base_point_seek_bar_indicator);
            backgroundColor = Color.parseColor("#92A4C1");
            progressColor = Color.parseColor("#FF3775");
            strokeWidth = (int)(4 * context.getResources().getDisplayMetrics().density);
        }
        // One paint serves every part of the drawing. onDraw switches its cap and color before
        // each part.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        setValueNotify(value, true);
    }

    public void setValueNotify(int value, boolean notify) {
        this.value = value;
        // The value is mapped linearly onto the track. With a range of -100..100 and a track from
        // 0 to 200, a value of 50 gives 150/200*200+0 = 150.
        this.currentX = (float)(this.value - minValue)/(float)(maxValue - minValue) * (endX - startX) + startX;
        invalidate();
        if (notify && listener != null) {
            listener.onValueChanged(this.value, this.currentX);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        startX = getPaddingStart();
        endX = getMeasuredWidth() - getPaddingEnd();
        // Example: initValue 0, range -100..100, startX 20, endX 220 gives 100/200*200+20 = 120,
        // the base point in the middle.
        initX = (float)(initValue - minValue)/(float)(maxValue - minValue) * (endX - startX) + startX;
        currentX = (float)(value - minValue)/(float)(maxValue - minValue) * (endX - startX) + startX;
        currentY = (getMeasuredHeight() / 2f);
        initY = currentY;
        endY = currentY;
        startY = currentY;

        // Offsets the indicator by half its height, so the bitmap is vertically centered on the
        // line.
        indicatorY = startY - indicatorBitmap.getHeight()/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(backgroundColor);
        canvas.drawLine(startX, startY, endX, endY, paint);

        // The segment uses a butt cap, so its ends stop exactly at the base point and the
        // indicator rather than bulging past them like the rounded track.
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setColor(progressColor);
        // The segment is always drawn from the smaller x to the larger one, whichever side of the
        // base the value lies on.
        if (initX > currentX) {
            canvas.drawLine(currentX, currentY, initX, initY, paint);
        } else {
            canvas.drawLine(initX, initY, currentX, currentY, paint);
        }
        // Shifts the indicator left by half its width, so it is centered on currentX.
        canvas.drawBitmap(indicatorBitmap, currentX - (float)indicatorBitmap.getWidth()/2f, indicatorY, paint);

        if (listener != null) {
            // Called on every draw with the current position, so a listener can keep something
            // aligned with the indicator.
            listener.onDrawValue(value, currentX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        // The inverse of the value-to-x mapping, truncated toward zero. With startX 20, endX 220
        // and range -100..100, eventX 70.5 gives 50.5-100 = -49.5, which becomes -49.
        int eventValue = (int) ((float)(eventX - startX)/(float)(endX - startX) * (float)(maxValue - minValue) + minValue);
        // Touches at or beyond either end snap to the end position and to exactly minValue or
        // maxValue.
        if (eventX <= startX) {
            eventX = startX;
            eventValue = minValue;
        } else if (eventX >= endX) {
            eventX = endX;
            eventValue = maxValue;
        }
        // Moves too small to change the integer value leave the indicator where it is, and they
        // neither redraw nor notify.
        if (eventValue != value) {
            currentX = eventX;
            value = eventValue;
            invalidate();
            if (listener != null) {
                listener.onValueChanged(value, currentX);
            }
        }
        // Returning true for every event, including the initial down, keeps the rest of the
        // gesture coming to this view.
        return true;
    }

    /**
     * onValueChanged fires on touch changes and on setValue unless notify is false. onDrawValue
     * fires on every draw.
     */
    public interface OnSeekListener {
        void onValueChanged(int value, float currentX);

        void onDrawValue(int value, float currentX);
    }
}
