/*
 * Shows a progress dialog whose indicator view slides back and forth sideways until the dialog is
 * dismissed. initViews finds the indicator and starts the animation, and onDismissed stops it, so
 * the animator field is shared by both paths.
 */
package com.miroro.oasis.ui.dialog;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;

public class AIRecognizeProgressDialog extends BaseDialog {
    private View progressIndicator;
    private ValueAnimator animator;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ai_recognise_progress;
    }

    @Override
    public void initViews(View view) {
        cancelable = true;
        canceledOnTouchOutside = false;
        progressIndicator = view.findViewById(R.id.view_progress_indicator);
        startAnimation();
    }

    @Override
    protected void onDismissed(DialogInterface dialog) {
        // The animation is stopped before the base handling so it no longer updates the indicator
        // once the dialog is gone.
        stopAnimation();
        super.onDismissed(dialog);
    }

    private void startAnimation() {
        // Any earlier animator is cancelled first so two animators never move the indicator at
        // once.
        stopAnimation();
        // Runs 0 to 1 in 500 ms and then back again, repeating forever, so one full swing out and
        // back takes 1000 ms.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // 65 dp converted to pixels once, when the listener is created; at density 2.0 this is
            // 130 px.
            private int translationRange = (int) (65 * getResources().getDisplayMetrics().density);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // At density 2.0, a value of 0.5 shifts the indicator 65 px to the right.
                progressIndicator.setTranslationX(val * translationRange);
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
