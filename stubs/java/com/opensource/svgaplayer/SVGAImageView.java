// Stand-in for SVGAPlayer-Android's SVGAImageView (com.github.yyued:SVGAPlayer-Android 2.x, not served).
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that plays its SVGADrawable. The stand-in keeps the play state and the frame the
 * callers step to; it draws no frames.
 */
public class SVGAImageView extends ImageView {
    private boolean isAnimating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    /** Starts playing when the view holds an SVGADrawable. */
    public void startAnimation() {
        isAnimating = getDrawable() instanceof SVGADrawable;
    }

    public void pauseAnimation() {
        isAnimating = false;
    }

    public void stopAnimation() {
        isAnimating = false;
    }

    /** Stops; the drawable stays (clear only hides the frame, and no frame is drawn here). */
    public void stopAnimation(boolean clear) {
        isAnimating = false;
    }

    /** Moves to the frame and plays on from it when andPlay is true. */
    public void stepToFrame(int frame, boolean andPlay) {
        if (getDrawable() instanceof SVGADrawable) {
            ((SVGADrawable) getDrawable()).setCurrentFrame(frame);
            isAnimating = andPlay;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAnimating = false;
    }
}
