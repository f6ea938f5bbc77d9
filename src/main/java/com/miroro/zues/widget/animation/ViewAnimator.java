/*
 * Shows or hides a view either at once or, with ANIM_DIRECTION, by sliding it by its own height
 * with a fade over 200ms. Each call first cancels any running animation on the view, so calls made
 * in quick succession start from the current state.
 */
package com.miroro.zues.widget.animation;

import android.view.View;

/**
 * Shows and hides views, at once or sliding up/down with a fade.
 */
public class ViewAnimator {
    /** Slide in from below (show) or out downwards (hide), fading. */
    public static final int ANIM_DIRECTION = 1;
    private static final long DURATION = 200L;

    public static void show(View view, int anim) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        if (anim == ANIM_DIRECTION) {
            // A view 100px tall starts 100px below its place, fully transparent, and slides up to
            // 0.
            view.setTranslationY(view.getHeight());
            view.setAlpha(0f);
            view.animate().translationY(0).alpha(1f).setDuration(DURATION).start();
        } else {
            view.setTranslationY(0);
            view.setAlpha(1f);
        }
    }

    public static void hide(View view, int anim) {
        view.animate().cancel();
        // A view that is not visible is just set GONE, since there is nothing to slide out.
        if (anim == ANIM_DIRECTION && view.getVisibility() == View.VISIBLE) {
            view.animate().translationY(view.getHeight()).alpha(0f).setDuration(DURATION).withEndAction(() -> {
                view.setVisibility(View.GONE);
                // Offset and alpha are reset after hiding, so a later show without animation
                // appears in place.
                view.setTranslationY(0);
                view.setAlpha(1f);
            }).start();
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
