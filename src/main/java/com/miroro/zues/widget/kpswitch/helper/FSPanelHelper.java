package com.miroro.zues.widget.kpswitch.helper;

import android.view.View;

/**
 * Keeps a full-screen panel out of the way of the keyboard: when the keyboard closes, a panel
 * left invisible for it is gone.
 */
public class FSPanelHelper {
    private final View panel;
    private boolean keyboardShowing;

    public FSPanelHelper(View panel) {
        this.panel = panel;
    }

    public void setPanelActive(boolean keyboardShowing) {
        this.keyboardShowing = keyboardShowing;
        if (!keyboardShowing && panel.getVisibility() == View.INVISIBLE) {
            panel.setVisibility(View.GONE);
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }
}
