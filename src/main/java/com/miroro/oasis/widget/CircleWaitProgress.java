/*
 * A progress indicator drawn as a thin circular outline, with a filled pie slice inside it. The
 * slice grows clockwise from twelve o'clock in proportion to progress/max. The circle takes the
 * smaller side of the area left after padding and the stroke width, and it is placed at the
 * top-left of that area. One paint is switched from stroke to fill between the two shapes.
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
 * 转圈的进度等待
 */
public class CircleWaitProgress extends View {

    private int trackColor = Color.parseColor("#ccffffff");

    private Paint paint;
    private int strokeWidth;
    private int arcInset;
    private int startAngle = -90;
    private Path path;
    private int max = 100;
    private int progress = 0;

    public CircleWaitProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public CircleWaitProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(trackColor);
        paint.setAntiAlias(true);
        path = new Path();
        // The outline stroke is 2dp, and the slice is inset 4dp from the outline, leaving a gap
        // between them.
        strokeWidth = (int)(2 * context.getResources().getDisplayMetrics().density);
        arcInset = (int)(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of zero or less would make the sweep fraction meaningless, so nothing but the base
        // view is drawn.
        if (max <= 0) {
            return;
        }
        int realWidthStart = getPaddingLeft() + strokeWidth;
        int realHeightStart = getPaddingTop() + strokeWidth;
        int realWidth = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * strokeWidth;
        int realHeight = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * strokeWidth;
        // This value is the diameter, the smaller inner side. Content of 100x80 gives 80, so the
        // circle has radius 40 and its center is 40px right of and below the start.
        int realRadius = realHeight > realWidth ? realWidth : realHeight;

        //画基本圆
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(realWidthStart + realRadius/2, realHeightStart + realRadius/2, realRadius/2, paint);

        //画扇形
        float sweep = progress/(float)max;
        paint.setStyle(Paint.Style.FILL);
        path.reset();
        path.setLastPoint(realWidthStart + realRadius/2, realHeightStart + arcInset);
        // The angle -90 is twelve o'clock. The sweep is 360 times the fraction, so progress 25 of
        // 100 gives a 90° quarter.
        path.addArc(realWidthStart + arcInset, realHeightStart + arcInset, realWidthStart + realRadius - arcInset, realHeightStart + realRadius - arcInset, startAngle, 360 * sweep);
        // Joining the arc's end to the center and closing back to its start turns the arc into a
        // filled wedge.
        path.lineTo(realWidthStart + realRadius/2, realHeightStart + realRadius/2);
        path.close();
        canvas.drawPath(path, paint);

    }
}
