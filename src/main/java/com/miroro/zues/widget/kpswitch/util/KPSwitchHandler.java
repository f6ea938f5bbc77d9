package com.miroro.zues.widget.kpswitch.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.widget.kpswitch.IFSPanel;

/**
 * Follows the keyboard of an activity through the layouts of its content: when the visible part
 * of the window loses more than {@link #MIN_KEYBOARD_HEIGHT_DP} at the bottom, the keyboard
 * shows, and that loss is its height.
 */
public class KPSwitchHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    private final Activity activity;
    private final View content;
    private final IFSPanel panel;
    private final KeyboardUtil.OnKeyboardShowingListener listener;
    private final boolean callbackEnabled;
    private boolean keyboardShowing;

    KPSwitchHandler(Activity activity, IFSPanel panel, KeyboardUtil.OnKeyboardShowingListener listener,
                    boolean callbackEnabled) {
        this.activity = activity;
        this.content = activity.findViewById(android.R.id.content);
        this.panel = panel;
        this.listener = listener;
        this.callbackEnabled = callbackEnabled;
        // until the keyboard shows here, the panel takes the height it had last time (or the default)
        if (panel != null) {
            panel.setPanelHeight(KeyboardUtil.getKeyboardHeight(activity));
        }
    }

    View getContent() {
        return content;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int hidden = content.getRootView().getHeight() - visible.bottom;
        boolean showing = hidden > DensityUtils.dp2px(activity, MIN_KEYBOARD_HEIGHT_DP);
        if (showing) {
            KeyboardUtil.saveKeyboardHeight(activity, hidden);
            if (panel != null) {
                panel.setPanelHeight(hidden);
            }
        }
        if (showing == keyboardShowing) {
            return;
        }
        keyboardShowing = showing;
        if (panel != null) {
            panel.setPanelActive(showing);
        }
        if (callbackEnabled && listener != null) {
            listener.onKeyboardShowing(showing);
        }
    }
}
