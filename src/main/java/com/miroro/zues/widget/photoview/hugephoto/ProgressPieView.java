/*
 * Draws a white outline ring and, inside it with a gap, a filled wedge whose angle follows
 * progress out of 100; setProgress clamps the value and redraws.
 */
package com.miroro.zues.widget.photoview.hugephoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress as a pie: a ring with the done part filled, 0 to 100.
 */
public class ProgressPieView extends View {
    private static final int MAX = 100;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.WHITE);
        piePaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100, -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ringPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, ringPaint);
        // The wedge's bounds shrink by twice the stroke width on each side, leaving a gap inside
        // the ring; it starts at -90 degrees, the top, and sweeps clockwise, so progress 25 fills
        // a 90-degree quarter.
        bounds.inset(inset * 2, inset * 2);
        canvas.drawArc(bounds, -90, 360f * progress / MAX, true, piePaint);
    }
}
