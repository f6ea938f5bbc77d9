/*
 * Shows two white discs that swell outward and fade in a repeating wave. Over them it draws a ring
 * that fills counterclockwise from twelve o'clock with progress/maxProgress, and the progress
 * number at the center. onLayout sizes everything from the smaller side of the view.
 * startAnimation runs a linear animator forever, and its listener maps each animated value onto
 * waveFraction and redraws. onDraw picks both disc radii and alphas from waveFraction. The
 * progress setters only store a value and redraw, so the ring and number update whether or not the
 * wave is running.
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

/**
 * 转圈的进度等待
 */
public class CircleWaveProgressView extends View {

    private int minRadius;
    private int maxRadius;
    private int centerRadius;
    private Paint outerWavePaint;
    private Paint innerWavePaint;
    private ValueAnimator animator;
    private float waveFraction;//从内到外开始的比例
    private float firstPhaseEnd = 1/7f;//最里面的开始
    private float secondPhaseEnd = 3/7f;//最里环和外一环重叠
    private float midLevel = 4/7f;
    private float tailStart = 6/7f;//透明度开始出现变化（外环
    private float tailDecay = 0.4f;//透明度完全消失
    private int ringInset;
    private int progress = 0;
    private int maxProgress = 100;
    private Paint ringPaint;
    private Paint textPaint;

    public CircleWaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public CircleWaveProgressView(Context context) {
        this(context, null);
    }

    public CircleWaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        outerWavePaint = new Paint();
        outerWavePaint.setColor(Color.parseColor("#ffffff"));
        outerWavePaint.setAntiAlias(true);
        innerWavePaint = new Paint();
        innerWavePaint.setColor(Color.parseColor("#ffffff"));
        innerWavePaint.setAntiAlias(true);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.parseColor("#ffffff"));
        ringPaint.setAlpha((int)(0.6f * 255));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerRadius = (getWidth() > getHeight() ? getHeight() : getWidth())/2;
        // The radii are fixed fractions of half the smaller side: with centerRadius 91, maxRadius
        // is 64 and minRadius is 44.
        maxRadius = (int)(centerRadius/ 91f * 64f);
        minRadius = (int)(centerRadius/ 91f * 44f);
        // Insetting the arc bounds by this amount makes the ring's radius equal minRadius, so in
        // the 91 example the ring spans 47 to 135.
        ringInset = centerRadius - minRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In the tail (6/7, 1], a factor falls from 1.0 to 0.7: the outer alpha goes from 49 to 37
        // and the inner from 24 to 20.
        if (waveFraction > tailStart && waveFraction <= 1) {
            outerWavePaint.setAlpha((int)(((1 - waveFraction) * 0.30/(1 - tailStart) + 0.70) * 39 + 10));
            innerWavePaint.setAlpha((int)(((1 - waveFraction) * 0.30/(1 - tailStart) + 0.70) * 14.5f + 10));
        } else if (waveFraction > 1) {
            // Past 1, up to 1.4, the factor falls from 1 to 0, so the outer alpha fades from 37
            // and the inner from 20, both down to 10.
            outerWavePaint.setAlpha((int)(((1 + tailDecay - waveFraction)/tailDecay) * (0.70 * 39)) + 10);
            innerWavePaint.setAlpha((int)(((1 + tailDecay - waveFraction)/tailDecay) * (0.70 * 14.5)) + 10);
        } else {
            // Before the tail, both discs keep steady alphas of 51 and 25.
            outerWavePaint.setAlpha(51);
            innerWavePaint.setAlpha(25);
        }

        // Both radii grow linearly until waveFraction reaches 1, when the outer disc is at
        // maxRadius and the inner at the full half side. After that they hold those sizes while
        // they fade.
        if (waveFraction <= 1) {
            canvas.drawCircle(centerRadius, centerRadius, minRadius + (maxRadius - minRadius) * waveFraction, outerWavePaint);
            canvas.drawCircle(centerRadius, centerRadius, minRadius + (centerRadius - minRadius) * waveFraction, innerWavePaint);
        } else {
            canvas.drawCircle(centerRadius, centerRadius, maxRadius, outerWavePaint);
            canvas.drawCircle(centerRadius, centerRadius, centerRadius, innerWavePaint);
        }
        //画进度
        canvas.drawArc(ringInset, ringInset, centerRadius * 2 - ringInset, centerRadius * 2 - ringInset, -90, -360f * progress / maxProgress, false, ringPaint);
        //画数字
        textPaint.setTextSize(minRadius/5f * 4);
        // The text size is four fifths of minRadius, so the number fits inside the ring.
        float fontWidth = textPaint.measureText(String.valueOf(progress));
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        int fontHeight = fontMetrics.descent - fontMetrics.ascent;
        // Centers the glyph box vertically. With an ascent of -30 and a descent of 8, the box
        // height is 38 and the baseline sits 19-8 = 11px below the center.
        int baseY = centerRadius + (fontHeight/2 - fontMetrics.descent);
        canvas.drawText(String.valueOf(progress), centerRadius - fontWidth/2, baseY, textPaint);
    }

    public void startAnimation() {
        stopAnimation();
        // The three values are spaced evenly over the 2000ms, so with the linear interpolator the
        // value rises from 0 to 1 in the first second and from 1 to 1.4 in the next.
        animator = ValueAnimator.ofFloat(0, 1, 1 + tailDecay);
        animator.setDuration(2000);
        AnimationUtils2.resetAnimatorScale();
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // This piecewise mapping makes the wave rush out first. Values 0..1/7 give 0..4/7,
                // values up to 3/7 give 4/7..6/7, values up to 1 give 6/7..1, and above 1 the
                // value passes through for the fade. For example, 2/7 maps to 5/7.
                if (value <= firstPhaseEnd) {
                    waveFraction = (value/firstPhaseEnd) * midLevel;
                } else if (value <= secondPhaseEnd) {
                    waveFraction = midLevel + (tailStart - midLevel - (secondPhaseEnd - value)/(secondPhaseEnd - firstPhaseEnd) * (tailStart - midLevel));
                } else if (value <= 1) {
                    waveFraction = 1 - (1 - value)/(1 - secondPhaseEnd) * (1 - tailStart);
                } else {
                    waveFraction = value;
                }
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        // Only a running animator is cancelled and dropped, so calling stopAnimation when nothing
        // is running does nothing.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    public void setMaxProgress(int progressMax) {
        this.maxProgress = progressMax;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
