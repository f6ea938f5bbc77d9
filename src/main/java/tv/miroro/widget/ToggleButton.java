/*
 * Draws a two-state switch whose whole look follows one number, fraction, from 0 (off) to 1 (on):
 * onDraw blends the track colours and moves the spot by it. The constructor reads colours, border
 * width and the animate flag from XML attributes and wires clicks to flip the state. setToggle
 * stores the new state, then either animates fraction from where it stands or sets it at once, and
 * calls the listener every time, even when the state did not change.
 */
package tv.miroro.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tv.miroro.widget.togglebutton.R;

/**
 * A switch drawn as a rounded track with a round spot. A click toggles it; toggleOn, toggleOff and
 * clicks tell the listener, setting no state silently.
 */
public class ToggleButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int onColor = Color.parseColor("#4ebb7f");
    private int offBorderColor = Color.parseColor("#dadbda");
    private int offColor = Color.WHITE;
    private int spotColor = Color.WHITE;
    /**
     * Defaults to 2dp in pixels (4 px at density 2) unless the toggleBorderWidth attribute
     * overrides it.
     */
    private float borderWidth;
    private boolean animate = true;
    private boolean toggleOn;
    /** Spot position: 0 off, 1 on. */
    private float fraction;
    private ValueAnimator animator;
    private OnToggleChangedListener listener;

    public interface OnToggleChangedListener {
        void onToggle(boolean toggleOn, ToggleButton toggleButton);
    }

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderWidth = 2 * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
        onColor = a.getColor(R.styleable.ToggleButton_onColor, onColor);
        offBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, offBorderColor);
        offColor = a.getColor(R.styleable.ToggleButton_offColor, offColor);
        spotColor = a.getColor(R.styleable.ToggleButton_spotColor, spotColor);
        borderWidth = a.getDimension(R.styleable.ToggleButton_toggleBorderWidth, borderWidth);
        animate = a.getBoolean(R.styleable.ToggleButton_animate, animate);
        a.recycle();
        setOnClickListener(v -> {
            if (toggleOn) {
                toggleOff();
            } else {
                toggleOn();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    public void toggleOn() {
        setToggle(true);
    }

    public void toggleOff() {
        setToggle(false);
    }

    /**
     * Cancelling first keeps an older animator from writing fraction alongside the new one; the
     * new one starts from the current fraction, so a click mid-way reverses smoothly from there.
     * Before the view is attached there is nothing to animate, so fraction jumps to its end value.
     */
    private void setToggle(boolean on) {
        toggleOn = on;
        if (animator != null) {
            animator.cancel();
        }
        if (animate && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(fraction, on ? 1f : 0f).setDuration(200);
            animator.addUpdateListener(va -> {
                fraction = (float) va.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            fraction = on ? 1f : 0f;
            invalidate();
        }
        if (listener != null) {
            listener.onToggle(on, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Worked numbers for w=100, h=50, border 4 px: r=25; off draws a 4 px ring of
        // offBorderColor around offColor and the spot (radius 21) sits at x=25; on, inset is 0,
        // the whole track is onColor and the spot sits at x=75.
        float r = h / 2;
        // Off: border colour with the off colour inside; on: the on colour grows over it.
        rect.set(0, 0, w, h);
        paint.setColor(blend(offBorderColor, onColor, fraction));
        canvas.drawRoundRect(rect, r, r, paint);
        float inset = borderWidth * (1 - fraction);
        rect.set(inset, inset, w - inset, h - inset);
        paint.setColor(blend(offColor, onColor, fraction));
        canvas.drawRoundRect(rect, r - inset, r - inset, paint);
        float spotR = r - borderWidth;
        float cx = r + (w - 2 * r) * fraction;
        paint.setColor(spotColor);
        canvas.drawCircle(cx, r, spotR, paint);
    }

    /**
     * Mixes each RGB channel linearly and drops alpha, so the result is opaque; e.g. red going
     * from 0 to 200 at f=0.5 gives 100, with the cast truncating any fraction.
     */
    private static int blend(int from, int to, float f) {
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
