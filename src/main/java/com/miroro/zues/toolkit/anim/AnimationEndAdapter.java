package com.miroro.zues.toolkit.anim;

import android.view.animation.Animation;

/**
 * Animation listener with empty methods, for listeners that only need the end (or a few events).
 */
public class AnimationEndAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
