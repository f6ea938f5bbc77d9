package com.miroro.zues.widget.kpswitch.helper;

import android.util.AttributeSet;
import android.view.View;

import com.miroro.zues.widget.kpswitch.util.PanelUtils;

/**
 * The logic of a switch panel: its height follows the keyboard's (or stays at the helper height
 * while frozen or before the keyboard was seen), plus an extra height; while the keyboard shows,
 * a request to show the panel waits until the keyboard is gone.
 */
public class PanelHelper {
    private final View panel;
    private boolean keyboardShowing;
    private boolean frozen;
    private int keyboardHeight;
    private int helperHeight;
    private int extraHeight;

    public PanelHelper(View panel, AttributeSet attrs) {
        this.panel = panel;
    }

    public void setPanelHeight(int panelHeight) {
        keyboardHeight = panelHeight;
        if (!frozen) {
            PanelUtils.setPanelHeight(panel, panelHeight + extraHeight);
        }
    }

    public void setPanelActive(boolean keyboardShowing) {
        this.keyboardShowing = keyboardShowing;
        if (!keyboardShowing && panel.getVisibility() == View.INVISIBLE) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    public boolean isPanelShown() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /**
     * @return true when the panel itself handles the change: a state it already has, or a show
     * while the keyboard is up (the panel then holds the keyboard's place, invisible)
     */
    public boolean filterSetVisibility(int visibility) {
        if (visibility == panel.getVisibility()) {
            return true;
        }
        if (keyboardShowing && visibility == View.VISIBLE) {
            panel.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    /** @return the measure specs to use: the panel's own height, exactly */
    public int[] processOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (frozen || keyboardHeight <= 0 ? helperHeight : keyboardHeight) + extraHeight;
        if (height > 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    public void refreshPanel() {
        panel.requestLayout();
    }

    /** @param frozen true to keep the helper height whatever the keyboard's */
    public void setPanelFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /** The height used until the keyboard's is known, and while frozen. */
    public void setHelperHeight(int height) {
        this.helperHeight = height;
    }

    /** Added to the panel height. */
    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
        panel.requestLayout();
    }

    public boolean isPanelReady() {
        return keyboardHeight > 0 || helperHeight > 0;
    }
}
