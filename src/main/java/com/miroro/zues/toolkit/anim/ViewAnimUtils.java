package com.miroro.zues.toolkit.anim;

import android.view.View;

/**
 * Sets the animated properties of a view, frame by frame from an animator's update.
 */
public class ViewAnimUtils {
    public static void setX(View view, float x) {
        view.setX(x);
    }

    public static void setY(View view, float y) {
        view.setY(y);
    }

    public static void setScaleX(View view, float scale) {
        view.setScaleX(scale);
    }

    public static void setScaleY(View view, float scale) {
        view.setScaleY(scale);
    }

    public static void setRotation(View view, float degrees) {
        view.setRotation(degrees);
    }
}
