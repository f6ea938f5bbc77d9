/*
 * Runs the view's background AnimationDrawable while the view is attached, and stops it on detach
 * or temporary detach. startAnimation caches the background for getTotalDuration and defers the
 * start to the view's message queue. setVisibility also passes visibility to the drawable.
 */
package com.jalvebex.miroro.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放背景帧动画
 */
public class AnimationImageView extends AppCompatImageView {
    /**
     * Set only by startAnimation and never cleared, so getTotalDuration returns 0 until the first
     * start.
     */
    private AnimationDrawable drawable;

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
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        // Passing restart as true makes the animation begin again from its first frame when the
        // view becomes visible.
        super.setVisibility(visibility);

        final Drawable background = getBackground();
        if (background != null && background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).setVisible(visibility == View.VISIBLE, true);
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        stopAnimation();
        super.onStartTemporaryDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        startAnimation();
    }

    /**
     * Sums the frame durations in milliseconds, e.g. three frames of 100 ms give 300.
     */
    public int getTotalDuration() {
        int duration = 0;
        if (drawable != null) {
            for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
                duration += drawable.getDuration(i);
            }
        }
        return duration;
    }

    private void startAnimation() {
        if (!(getBackground() instanceof AnimationDrawable)) {
            return;
        }
        drawable = (AnimationDrawable) getBackground();
        // Posting runs the start on the UI thread after the current attach work has finished.
        post(new Runnable() {
            @Override
            public void run() {
                if (drawable == null) {
                    return;
                }
                drawable.start();
                if (drawable.isOneShot()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, getTotalDuration());
                }
            }
        });
    }


    /**
     * Reads the current background rather than the cached field, so it stops whatever animation is
     * set now. A background that is not an animation is ignored.
     */
    private void stopAnimation() {
        final Drawable background = getBackground();
        if (background != null && background instanceof AnimationDrawable) {
            final AnimationDrawable frameAnimation = (AnimationDrawable) background;

            if (frameAnimation.isRunning()) {
                frameAnimation.stop();
            }
        }
    }

}
