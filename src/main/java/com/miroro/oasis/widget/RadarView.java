/*
 * Draws a triangular radar chart. setValues clamps three scores into 0..100 and invalidates.
 * onDraw strokes the full-scale triangle, then fills a second one whose corners sit at each
 * score's fraction of the radius; triangle builds both paths.
 */
package com.miroro.oasis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A three-axis radar of photo test scores (0..100): the outer triangle is 100, the filled one
 * joins the three scores. The first axis points up, the others follow clockwise.
 */
public class RadarView extends View {
    private static final int MAX_SCORE = 100;

    private final int[] values = new int[3];
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.parseColor("#92A4C1"));
        gridPaint.setStrokeWidth(2);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setColor(Color.parseColor("#99FF3775"));
    }

    public void setValues(int value1, int value2, int value3) {
        values[0] = Math.max(0, Math.min(MAX_SCORE, value1));
        values[1] = Math.max(0, Math.min(MAX_SCORE, value2));
        values[2] = Math.max(0, Math.min(MAX_SCORE, value3));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 160 dp each way, and resolveSize keeps that unless the parent's measure spec
        // caps or fixes the size.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Leaves a tenth of the half-size as margin, so the stroked grid edge stays inside the
        // view.
        float radius = Math.min(cx, cy) * 0.9f;
        canvas.drawPath(triangle(cx, cy, radius, new int[]{MAX_SCORE, MAX_SCORE, MAX_SCORE}), gridPaint);
        canvas.drawPath(triangle(cx, cy, radius, values), valuePaint);
    }

    private static Path triangle(float cx, float cy, float radius, int[] scores) {
        Path path = new Path();
        for (int i = 0; i < 3; i++) {
            // Axis angles are -90, 30 and 150 degrees. With y growing downwards, that is up, lower
            // right and lower left.
            double angle = Math.toRadians(-90 + 120 * i);
            // For a 320 px view the radius is 144, so a score of 50 on the first axis puts the
            // corner at (160, 88).
            float r = radius * scores[i] / MAX_SCORE;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
