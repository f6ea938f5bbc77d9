/*
 * Evaluates a quadratic Bézier curve at parameter time, weighting three control points per axis
 * into a new PointF.
 */
package com.miroro.oasis.utils;

import android.graphics.PointF;

public class BezierMath {
    public static PointF quadraticBezierPoint(float time, PointF point0, PointF point1, PointF point2) {
        PointF result = new PointF();
        float time2 = time * time, oneSubTime = 1 - time, oneSubTime2 = oneSubTime * oneSubTime;

        // At time 0.5 the weights are 0.25, 0.5 and 0.25; time 0 gives point0 and time 1 gives
        // point2.
        result.x = (oneSubTime2 * point0.x) + (2 * time * oneSubTime * point1.x) + (time2 * point2.x);
        result.y = (oneSubTime2 * point0.y) + (2 * time * oneSubTime * point1.y) + (time2 * point2.y);

        return result;
    }
}
