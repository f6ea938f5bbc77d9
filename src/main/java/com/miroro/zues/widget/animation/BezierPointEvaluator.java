/*
 * Quadratic Bezier evaluator for animating a Point from a start to an end value through one fixed
 * control point. randomControlPoint builds a control point from a random split of half the
 * horizontal and half the vertical distance.
 */
package com.miroro.zues.widget.animation;

import android.animation.TypeEvaluator;
import android.graphics.Point;

import java.util.Random;

/**
 * 贝塞尔曲线点插值
 */
public class BezierPointEvaluator implements TypeEvaluator {

    private Point controlPoint;

    /**
     * Example: start (0,0), end (200,100) and factor 0.25 give x = 100 × 0.25 = 25 and y = 50 ×
     * 0.75 = 37, with fractions truncated.
     */
    public static Point randomControlPoint(int startX, int startY, int endX, int endY) {
        Point controlPoint = new Point();
        Random random = new Random();
        double factor = random.nextFloat();

        if (endX > startX) {
            controlPoint.x = (endX - startX) / 2;
        } else {
            controlPoint.x = (startX - endX) / 2;
        }
        controlPoint.x = (int) (controlPoint.x * factor);

        if (endY > startY) {
            controlPoint.y = (endY - startY) / 2;
        } else {
            controlPoint.y = (startY - endY) / 2;
        }
        controlPoint.y = (int) (controlPoint.y * (1 - factor));

        return controlPoint;
    }

    public BezierPointEvaluator(Point controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {
        // Start and end values must be Point objects, or the cast throws ClassCastException.
        return interpolate(t, (Point) startValue, (Point) endValue);
    }

    public Point interpolate(float t, Point p0, Point p2) {
        float tt = 1 - t;
        // B(t) = (1-t)²p0 + 2t(1-t)c + t²p2. Example: t=0.5, p0 (0,0), c (25,37), p2 (200,100)
        // gives x=62.5 and y=43.5, truncated to (62,43).
        float x = tt * tt * p0.x + 2 * t * tt * controlPoint.x + t * t * p2.x;
        float y = tt * tt * p0.y + 2 * t * tt * controlPoint.y + t * t * p2.y;
        return new Point((int)x, (int)y);
    }
}
