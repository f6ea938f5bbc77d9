package com.miroro.oasis.utils;

import android.animation.ValueAnimator;

import com.miroro.zues.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * Keeps the game animations running when the system's animator duration scale is 0 (animations
 * turned off in the developer options), since their countdowns follow the animators.
 */
public class AnimationUtils2 {

    /**
     * Sets the animator duration scale back to 1 when it is 0.
     */
    public static void resetAnimatorScale() {
        try {
            Method get = ValueAnimator.class.getMethod("getDurationScale");
            if ((float) get.invoke(null) == 0f) {
                Method set = ValueAnimator.class.getDeclaredMethod("setDurationScale", float.class);
                set.setAccessible(true);
                set.invoke(null, 1f);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtils.error("AnimationUtils2", "resetAnimatorScale", e);
        }
    }
}
