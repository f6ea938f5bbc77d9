/*
 * Shows two white discs that swell outward from the same center and then fade, repeating forever.
 * It uses the same geometry as CircleWaveProgressView, but with no ring or text and with brighter
 * alphas. onLayout sizes the discs from the smaller side. The animator's listener writes progress,
 * which onDraw reads to pick the radii and alphas.
 */
package com.miroro.oasis.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.miroro.oasis.utils.AnimationUtils2;

public class CircleWaveView extends View {

    private int minRadius;
    private int maxRadius;
    private int centerRadius;
    private Paint outerPaint;
    private Paint innerPaint;
    private ValueAnimator animator;
    private float progress;
    private float outerAlphaScale = 0.5f;
    private float innerAlphaScale = 0.2f;
    private float firstPhaseEnd = 1/7f;//最里面的开始
    private float secondPhaseEnd = 3/7f;//最里环和外一环重叠
    private float midLevel = 4/7f;
    private float tailStart = 6/7f;//透明度开始出现变化（外环
    private float tailDecay = 0.4f;//透明度完全消失

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        outerPaint = new Paint();
        outerPaint.setColor(Color.parseColor("#ffffff"));
        outerPaint.setAntiAlias(true);
        innerPaint = new Paint();
        innerPaint.setColor(Color.parseColor("#ffffff"));
        innerPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerRadius = (getWidth() > getHeight() ? getHeight() : getWidth())/2;
        // With centerRadius 91, the outer disc ranges from a 44px radius to 64px, and the inner
        // disc from 44px to 91px.
        maxRadius = (int)(centerRadius/ 91f * 64f);
        minRadius = (int)(centerRadius/ 91f * 44f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In the tail (6/7, 1], a factor drops from 1.0 to 0.6: the outer alpha goes from 122 to
        // 77 and the inner from 49 to 33.
        if (progress > tailStart && progress <= 1) {
            outerPaint.setAlpha(10 + (int)((245 * outerAlphaScale - 10) * ((0.60 + 0.40 * (1 - progress)/(1 - tailStart) * 1))));
            innerPaint.setAlpha(10 + (int)((245 * innerAlphaScale - 10) * ((0.60 + 0.40 * (1 - progress)/(1 - tailStart) * 1))));
        } else if (progress > 1) {
            // Past 1, up to 1.4, the fade runs linearly from 77 to 10 for the outer disc and from
            // 33 to 10 for the inner.
            outerPaint.setAlpha(10 + (int)((245 * outerAlphaScale - 10) * 0.60 * ((1 + tailDecay - progress)/tailDecay * 1)));
            innerPaint.setAlpha(10 + (int)((245 * innerAlphaScale - 10) * 0.60 * ((1 + tailDecay - progress)/tailDecay * 1)));
        } else {
            // Before the tail, the alphas are 127 for the outer disc and 51 for the inner.
            outerPaint.setAlpha((int)(255 * outerAlphaScale));
            innerPaint.setAlpha((int)(255 * innerAlphaScale));
        }
        // The radii grow with progress up to 1, then hold at their largest while the discs fade
        // out.
        if (progress <= 1) {
            canvas.drawCircle(centerRadius, centerRadius, minRadius + (maxRadius - minRadius) * progress, outerPaint);
            canvas.drawCircle(centerRadius, centerRadius, minRadius + (centerRadius - minRadius) * progress, innerPaint);
        } else {
            canvas.drawCircle(centerRadius, centerRadius, maxRadius, outerPaint);
            canvas.drawCircle(centerRadius, centerRadius, centerRadius, innerPaint);
        }
    }

    /**
     * Runs the wave over and over, as in CircleWaveProgressView: the animated value is mapped
     * piecewise onto progress, which onDraw reads.
     */
    public void startAnimation() {
        stopAnimation();
        animator = ValueAnimator.ofFloat(0, 1, 1 + tailDecay);
        animator.setDuration(2000);
        AnimationUtils2.resetAnimatorScale();
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // The segments join at each boundary: 1/7 maps to 4/7 from both sides, and 3/7 maps to
            // 6/7.
            if (value <= firstPhaseEnd) {
                progress = (value/firstPhaseEnd) * midLevel;
            } else if (value <= secondPhaseEnd) {
                progress = midLevel + (tailStart - midLevel - (secondPhaseEnd - value)/(secondPhaseEnd - firstPhaseEnd) * (tailStart - midLevel));
            } else if (value <= 1) {
                progress = 1 - (1 - value)/(1 - secondPhaseEnd) * (1 - tailStart);
            } else {
                progress = value;
            }
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        // Cancels and drops the animator only while it runs.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }
}
