/*
 * Draws short-lived particles. Each startEmanate call makes a copy of the drawable and animates
 * its top-left point along a curve from the start position to a random point higher up, fading it
 * from opaque to clear. Each animation frame stores the point and alpha in its particle and
 * invalidates, and onDraw then paints every live particle at the shared drawable size. One list
 * holds the particles: startEmanate adds to it, the end listener removes from it, and onDraw reads
 * it.
 */
package com.miroro.zues.widget.emanate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.miroro.zues.widget.animation.BezierPointEvaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An overlay that sends copies of a drawable (e.g. a like) floating up from a start point along a
 * random curve, fading out on the way. Each {@link #startEmanate()} sends one more.
 */
public class EmanateView extends View {
    /**
     * Run time of each particle's flight, in milliseconds.
     */
    private static final long DURATION = 1500L;
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    private Drawable drawable;
    private int drawableWidth;
    private int drawableHeight;
    private int startX;
    private int startY;

    public EmanateView(Context context) {
        super(context);
    }

    /**
     * The width and height size every particle on each draw, and the width also bounds the
     * sideways spread of end points.
     */
    public void setEmanateDrawable(Drawable drawable, int width, int height) {
        this.drawable = drawable;
        this.drawableWidth = width;
        this.drawableHeight = height;
    }

    /** Top left of the drawable's first position, in this view's coordinates. */
    public void setStartPosition(int x, int y) {
        this.startX = x;
        this.startY = y;
    }

    public void startEmanate() {
        // Nothing is sent until a drawable with a positive size is set.
        if (drawable == null || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        Point start = new Point(startX, startY);
        // End x lies within one drawable width either side of start: with width 40, nextInt(81)
        // gives 0..80, minus 40 gives -40..40. End y is half the view height above start, clamped
        // at 0: startY 500 and height 800 give 100.
        Point end = new Point(startX + random.nextInt(drawableWidth * 2 + 1) - drawableWidth,
                Math.max(0, startY - getHeight() / 2));
        // A mutated copy per particle lets each fade on its own alpha. A drawable without constant
        // state is shared by all its particles instead.
        final Particle particle = new Particle(drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable);
        ValueAnimator animator = ValueAnimator.ofObject(new BezierPointEvaluator(
                BezierPointEvaluator.randomControlPoint(start.x, start.y, end.x, end.y)), start, end);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            particle.position = (Point) animation.getAnimatedValue();
            // Alpha falls with the fraction: 0 gives 255, 0.5 gives 127, 1 gives 0.
            particle.alpha = (int) (255 * (1 - animation.getAnimatedFraction()));
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The particle leaves the list only when its animation ends, and the redraw clears
                // its last frame.
                particles.remove(particle);
                invalidate();
            }
        });
        particles.add(particle);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Particle particle : particles) {
            Drawable d = particle.drawable;
            // Bounds are set on every draw because position changes each frame.
            d.setBounds(particle.position.x, particle.position.y,
                    particle.position.x + drawableWidth, particle.position.y + drawableHeight);
            d.setAlpha(particle.alpha);
            d.draw(canvas);
        }
    }

    private static class Particle {
        final Drawable drawable;
        /**
         * Holds (0,0) until the animation's first update sets it.
         */
        Point position = new Point();
        int alpha = 255;

        Particle(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
