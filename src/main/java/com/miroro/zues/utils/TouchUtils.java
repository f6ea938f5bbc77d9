package com.miroro.zues.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hit tests for touch events.
 */
public class TouchUtils {
    /** @return whether the event's screen position lies inside the view's area on screen */
    public static boolean isTouchInView(MotionEvent event, View view) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
