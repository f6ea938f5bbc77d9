package com.miroro.zues.widget.kpswitch.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets one button switch between a bottom panel and the keyboard: a tap shows the panel in the
 * keyboard's place, or brings the keyboard back over it. Touching the input field brings the
 * keyboard back too.
 */
public class KeyboardAttacher {
    public static void attach(final View panel, View switchButton, final View focusView, final SwitchClickListener listener) {
        switchButton.setOnClickListener(v -> {
            boolean toPanel = panel.getVisibility() != View.VISIBLE;
            if (toPanel) {
                panel.setVisibility(View.VISIBLE);
                KeyboardUtil.hideKeyboard(focusView);
            } else {
                KeyboardUtil.showKeyboard(focusView);
                panel.setVisibility(View.INVISIBLE);
            }
            if (listener != null) {
                listener.onClickSwitch(toPanel);
            }
        });
        focusView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onClickSwitch(false);
                }
            }
            return false;
        });
    }

    public interface SwitchClickListener {
        /** @param switchToPanel true when the panel was opened, false when the keyboard was */
        void onClickSwitch(boolean switchToPanel);
    }
}
