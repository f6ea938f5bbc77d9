/*
 * ImageView that plays its background AnimationDrawable while attached to a window and stops it on
 * detach or temporary detach, as happens during list recycling. startAnimation posts the start to
 * the view's message queue and reports start and, for one-shot animations, end through the
 * listener when it is non-null. Visibility changes are passed on to the drawable.
 */
package com.miroro.zues.widget.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 背景为AnimationDrawable时自动播放动画的ImageView。
 */

public class AnimationImageView extends AppCompatImageView {

    /**
     * Cached by startAnimation and used for duration and posted starts; stopAnimation reads the
     * background again.
     */
    private AnimationDrawable animationDrawable;
    private AnimationCallback listener;

    public AnimationImageView(Context context) {
        this(context, null);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the animation on attach, and stops it again on detach.
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {

        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Drawable mDrawable = getBackground();
        if (mDrawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) mDrawable;
            // Passes visibility to the drawable with restart true, so an AnimationDrawable
            // restarts from its first frame when shown.
            ad.setVisible(visibility == VISIBLE, true);
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        // Stopped while temporarily detached, such as when a list recycles the view, and restarted
        // on reattach below.
        stopAnimation();
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        startAnimation();
    }

    /**
     * Sum of all frame durations in milliseconds, for example frames of 100, 100 and 200 give 400;
     * 0 before any AnimationDrawable has been cached.
     */
    public int getTotalDuration() {

        int totalDuration = 0;
        if (animationDrawable != null) {
            int frameNums = animationDrawable.getNumberOfFrames();

            for (int i = 0; i < frameNums; i++) {
                totalDuration += animationDrawable.getDuration(i);
            }
        }
        return totalDuration;
    }

    private void startAnimation() {
        Drawable mDrawable = getBackground();
        if (!(mDrawable instanceof AnimationDrawable)) {
            return;
        }
        animationDrawable = (AnimationDrawable) mDrawable;

        // Posting defers start until the view has been attached and laid out. The end callback is
        // timed from the summed frame durations, not from the drawable itself.
        post(new Runnable() {
            @Override
            public void run() {
                if (animationDrawable == null) {
                    return;
                }
                animationDrawable.start();
                if (listener != null) {
                    listener.onAnimationStart();
                }
                if (animationDrawable.isOneShot()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAnimationEnd();
                            }
                        }
                    }, getTotalDuration());
                }
            }
        });
    }

    private void stopAnimation() {
        Drawable mDrawable = getBackground();
        if (mDrawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) mDrawable;
            if (ad.isRunning()) {
                ad.stop();
            }
        }
    }
}
