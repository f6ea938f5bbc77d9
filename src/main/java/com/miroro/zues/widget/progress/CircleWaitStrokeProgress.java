/*
 * Draws a single pink stroked arc with round caps whose length follows progress out of max; setMax
 * and setProgress only store the value and redraw.
 */
package com.miroro.zues.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn around the view's edge, clockwise from the top, in proportion to progress / max:
 * a countdown or a record timer around a button.
 */
public class CircleWaitStrokeProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;

    public CircleWaitStrokeProgress(Context context) {
        this(context, null);
    }

    public CircleWaitStrokeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#FFFF2C76"));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for max or progress at or below zero, which also keeps the division
        // below from using zero.
        if (max <= 0 || progress <= 0) {
            return;
        }
        // The stroke is centred on the path, so insetting by half its width keeps the ring just
        // inside the view's edge.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Progress above max draws a full circle; with max 60 and progress 15 the sweep is 90
        // degrees clockwise from the top.
        canvas.drawArc(bounds, -90, 360f * Math.min(progress, max) / max, false, paint);
    }
}
