/*
 * Draws an animated banner in which three colored bands with slanted right edges (light, mid,
 * dark) sweep in from the left, plus translucent circles that follow the last band. The later
 * bands start further left but move faster. onMeasure derives the slant width and per-frame speeds
 * from the size, seeds the band positions once and places the particles. Each onDraw advances the
 * three positions, caps them at the width, rebuilds the paths for the current phase and paints
 * them. onDraw does not invalidate itself, so the bands move only when the view is redrawn; RIGHT
 * gravity mirrors the whole drawing.
 */
package com.miroro.oasis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShowBannerFlagView extends View {

    private Paint lightPaint;
    private Paint midPaint;
    private Paint darkPaint;
    private Path lightPath;
    private Path midPath;
    private Path darkPath;
    /**
     * Horizontal distance between the top and bottom ends of each band's slanted edge, equal to
     * height / slope; a height of 150 gives 50.
     */
    private int slantWidth;
    /**
     * Bottom-right x of the light, mid and dark bands; they advance each draw and are capped at
     * the width, and a value of zero or less means that band has not entered yet.
     */
    private int pos1, pos2, pos3;
    private int speed1, speed2, speed3;
    private float slope = 3.0f;
    /**
     * Target sweep time in ms; the speeds assume one frame per 16.6 ms.
     */
    private long duration = 500;
    /**
     * Particles are drawn only once this reaches 1, and their drift scales with (progress - 1) /
     * 3.
     */
    private float progress;

    private List<Particle> particles = new ArrayList<>();
    private Paint particlePaint;
    private Gravity gravity = Gravity.LEFT;

    /**
     * Set after the first measure, so later measures update speeds and particles without
     * restarting the bands.
     */
    private boolean initialized;

    public ShowBannerFlagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public ShowBannerFlagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        lightPaint = new Paint();
        midPaint = new Paint();
        darkPaint = new Paint();
        lightPaint.setColor(Color.argb(255, 130, 230, 245));
        midPaint.setColor(Color.argb(255, 80, 140, 236));
        darkPaint.setColor(Color.argb(255, 61, 51, 71));

        lightPath = new Path();
        midPath = new Path();
        darkPath = new Path();

        particlePaint = new Paint();
        particlePaint.setColor(Color.parseColor("#15ffffff"));
        particlePaint.setAntiAlias(true);
        // onMeasure fills entries 0 to 4 by index, so the list must hold at least five particles.
        particles.add(new Particle());
        particles.add(new Particle());
        particles.add(new Particle());
        particles.add(new Particle());
        particles.add(new Particle());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        slantWidth = (int) (getMeasuredHeight() / slope);

        // Per-frame speeds: the dark band covers 1.5 widths in about duration / 16.6 frames.
        // Example: width 1080 gives ceil(1620 / 30.12) + 1 = 55, then 44 for mid and 38 for light.
        speed3 = (int) Math.ceil((getMeasuredWidth() * 3 / 2.f) / (double) (duration / 16.6)) + 1;
        speed2 = (int) (speed3 * 0.8);
        speed1 = (int) (speed3 * 0.7);

        if (!initialized) {
            initialized = true;
            initPositions();
        }

        // initiate particles
        if (gravity == Gravity.LEFT) {
            // Base position, drift and radius of each particle as fractions of the measured size,
            // reset on every measure; the RIGHT set differs and is drawn on a mirrored canvas.
            particles.get(0).setValues(getMeasuredWidth() / 4.f, getMeasuredHeight() / 3.f, -getMeasuredHeight() / 5.f, -getMeasuredHeight() / 4.f, getMeasuredHeight() * 5 / 12.f);
            particles.get(1).setValues(getMeasuredWidth() / 7.f, getMeasuredHeight() * 3 / 4.f, -getMeasuredHeight() / 6.f, getMeasuredHeight() / 6.f, getMeasuredHeight() / 3.f);
            particles.get(2).setValues(getMeasuredWidth() * 7 / 12.f, 0, getMeasuredHeight() / 6.f, getMeasuredHeight() / 6.f, getMeasuredHeight() / 2.f);
            particles.get(3).setValues(getMeasuredWidth() / 2.f, getMeasuredHeight() * 2 / 3.f, -getMeasuredHeight() / 6.f, getMeasuredHeight() / 4.f, getMeasuredHeight() * 2 / 3.f);
            particles.get(4).setValues(getMeasuredWidth() * 3 / 4.f, getMeasuredHeight() * 5 / 6.f, getMeasuredHeight() / 3.f, getMeasuredHeight() * 5 / 24.f, getMeasuredHeight() / 2.f);
        } else {
            particles.get(0).setValues(getMeasuredWidth() / 3.f, getMeasuredHeight() * 2 / 3.f, -getMeasuredHeight() / 8.f, -getMeasuredHeight() / 2.f, getMeasuredHeight() * 5 / 12.f);
            particles.get(1).setValues(getMeasuredWidth() / 7.f, getMeasuredHeight() * 3 / 4.f, -getMeasuredHeight() / 6.f, -getMeasuredHeight() / 6.f, getMeasuredHeight() / 3.f);
            particles.get(2).setValues(getMeasuredWidth() * 7 / 12.f, getMeasuredHeight() / 2.f, getMeasuredHeight() * 2 / 3.f, -getMeasuredHeight() / 6.f, getMeasuredHeight() / 2.f);
            particles.get(3).setValues(getMeasuredWidth() / 2.f, getMeasuredHeight() / 3.f, -getMeasuredHeight() / 6.f, getMeasuredHeight() * 5 / 12.f, getMeasuredHeight() * 2 / 3.f);
            particles.get(4).setValues(getMeasuredWidth() * 3 / 4.f, getMeasuredHeight() * 2 / 3.f, getMeasuredHeight() / 3.f, getMeasuredHeight() * 5 / 24.f, getMeasuredHeight() / 2.f);
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (gravity == Gravity.RIGHT) {
            // Mirrors horizontally about the center, so the same path code makes RIGHT bands sweep
            // in from the right.
            canvas.scale(-1, 1, getWidth() / 2, getHeight() / 2);
        }

        // Each band moves by its own speed per draw and stops at the right edge once it would pass
        // it.
        pos1 = (pos1 + speed1) > getWidth() ? getWidth() : pos1 + speed1;
        pos2 = (pos2 + speed2) > getWidth() ? getWidth() : pos2 + speed2;
        pos3 = (pos3 + speed3) > getWidth() ? getWidth() : pos3 + speed3;

        // Only the light band has entered. A reset path starts at (0,0), so the shape runs from
        // the top-left corner out to the slanted edge and back along the bottom.
        if (pos2 <= 0) {
            lightPath.reset();
            lightPath.lineTo(pos1 - slantWidth, 0);
            lightPath.lineTo(pos1, getHeight());
            lightPath.lineTo(0, getHeight());
            lightPath.close();
            canvas.drawPath(lightPath, lightPaint);
        } else if (pos3 <= 0) {
            // The mid band's slanted edge still meets the left side below the top, at y = height -
            // pos2 * slope. The mid triangle and the light shape are both cut along that line, so
            // they share an edge.
            if (pos2 * slope <= getHeight()) {
                midPath.reset();
                midPath.setLastPoint(0, getHeight() - pos2 * slope);
                midPath.lineTo(pos2, getHeight());
                midPath.lineTo(0, getHeight());
                midPath.close();

                lightPath.reset();
                lightPath.lineTo(pos1 - slantWidth, 0);
                lightPath.lineTo(pos1, getHeight());
                lightPath.lineTo(pos2, getHeight());
                lightPath.lineTo(0, getHeight() - pos2 * slope);
                lightPath.close();


            } else {
                // The mid band now spans the full height. The light shape starts at the mid band's
                // top corner through setLastPoint, which sets the start point of an empty path.
                midPath.reset();
                midPath.lineTo(pos2 - slantWidth, 0);
                midPath.lineTo(pos2, getHeight());
                midPath.lineTo(0, getHeight());
                midPath.close();

                lightPath.reset();
                lightPath.setLastPoint(pos2 - slantWidth, 0);
                lightPath.lineTo(pos1 - slantWidth, 0);
                lightPath.lineTo(pos1, getHeight());
                lightPath.lineTo(pos2, getHeight());
                lightPath.close();

            }
            // Later draws paint over earlier ones, so the order decides which band shows where the
            // shapes touch.
            canvas.drawPath(lightPath, lightPaint);
            canvas.drawPath(midPath, midPaint);
        } else {
            if (pos1 * slope <= getHeight()) {
                darkPath.reset();
                darkPath.setLastPoint(0, pos3 * slope);
                darkPath.lineTo(pos3, getHeight());
                darkPath.lineTo(0, getHeight());
                darkPath.close();

                midPath.reset();
                midPath.lineTo(pos2 - slantWidth, 0);
                midPath.lineTo(pos2, getHeight());
                midPath.lineTo(pos3, getHeight());
                midPath.lineTo(0, pos3 * slope);
                midPath.close();

                lightPath.reset();
                lightPath.setLastPoint(pos2 - slantWidth, 0);
                lightPath.lineTo(pos1 - slantWidth, 0);
                lightPath.lineTo(pos1, getHeight());
                lightPath
                        .lineTo(pos2, getHeight());
                lightPath.close();


            } else {
                // Full-height dark band; mid and light become quadrilaterals between consecutive
                // slanted edges.
                darkPath.reset();
                darkPath.lineTo(pos3 - slantWidth, 0);
                darkPath.lineTo(pos3, getHeight());
                darkPath.lineTo(0, getHeight());
                darkPath.close();

                midPath.reset();
                midPath.setLastPoint(pos3 - slantWidth, 0);
                midPath.lineTo(pos2 - slantWidth, 0);
                midPath.lineTo(pos2, getHeight());
                midPath
                        .lineTo(pos3, getHeight());
                midPath.close();

                lightPath.reset();
                lightPath.setLastPoint(pos2 - slantWidth, 0);
                lightPath.lineTo(pos1 - slantWidth, 0);
                lightPath.lineTo(pos1, getHeight());
                lightPath.lineTo(pos2, getHeight());
                lightPath.close();

            }
            canvas.drawPath(lightPath, lightPaint);
            canvas.drawPath(midPath, midPaint);
            canvas.drawPath(darkPath, darkPaint);
        }

        if (progress >= 1) {
            for (Particle p : particles) {
                // Particles shift by pos3 - width, which stays negative until the dark band
                // reaches the right edge, so they slide in with it; any particle lying entirely
                // left of x = 0 is skipped.
                float nextX = p.x + p.dx * (progress - 1) / 3 + (pos3 - getWidth());
                float nextY = p.y + p.dy * (progress - 1) / 3;
                if (nextX + p.radius > 0)
                    canvas.drawCircle(nextX, nextY, p.radius, particlePaint);
            }
        }
    }

    private void initPositions() {
        // Each start subtracts its own speed, so the first draw lands on the intended offsets.
        // Example: width 1080 with speeds 38, 44 and 55 starts at 322, -442 and -1037, so the
        // first draw shows light at 360 and mid and dark at -398 and -982.
        pos1 = getMeasuredWidth() / 3 - speed1;
        pos2 = pos1 - getMeasuredWidth() * 2 / 3 - speed2;
        pos3 = pos2 - getMeasuredWidth() / 2 - speed3;
    }

    private class Particle {
        private float x, y, dx, dy, radius;

        public Particle() {
        }

        public void setValues(float x, float y, float dx, float dy, float radius) {
            this.x = x;
            this.y = y;
            this.dx = dx;
            this.dy = dy;
            this.radius = radius;
        }
    }

    /**
     * LEFT draws as laid out; RIGHT mirrors the canvas before drawing.
     */
    public enum Gravity {
        LEFT, RIGHT
    }

}
