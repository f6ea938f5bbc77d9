/*
 * A FrameLayout panel that implements both ISwitchPanel and IFSPanel by forwarding its calls to
 * one PanelHelper built from this view and its XML attributes. Visibility requests and measure
 * specs pass through the helper first. The helper may veto a setVisibility call, and it supplies
 * the width and height specs that FrameLayout then measures with.
 */
package com.miroro.zues.widget.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miroro.zues.widget.kpswitch.ISwitchPanel;
import com.miroro.zues.widget.kpswitch.IFSPanel;
import com.miroro.zues.widget.kpswitch.helper.PanelHelper;

/**
 * FrameLayout用来显示面板
 */

public class KPSwitchPanelFrameLayout extends FrameLayout implements ISwitchPanel, IFSPanel {

    private PanelHelper panelHelper;

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(attrs);
    }

    private void initHelper(AttributeSet attrs) {
        panelHelper = new PanelHelper(this, attrs);
    }

    @Override
    public void setVisibility(final int visibility) {
        // When the helper returns true the request is swallowed and the view keeps its current
        // visibility.
        if (panelHelper.filterSetVisibility(visibility)) {
            return;
        }
        super.setVisibility(visibility);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper returns width at index 0 and height at index 1; super.onMeasure must get
        // these rather than the raw specs.
        int[] pair = panelHelper.processOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(pair[0], pair[1]);
    }

    @Override
    public boolean isPanelShown() {
        return panelHelper.isPanelShown();
    }

    @Override
    public boolean isKeyboardShowing() {
        return panelHelper.isKeyboardShowing();
    }

    @Override
    public void showPanel() {
        // Calls super directly, so the helper's visibility filter cannot block showing the panel.
        super.setVisibility(VISIBLE);
    }

    @Override
    public void refreshPanel() {
        panelHelper.refreshPanel();
    }

    @Override
    public void setPanelHeight(int panelHeight) {
        panelHelper.setPanelHeight(panelHeight);
    }

    @Override
    public void setPanelActive(boolean active) {
        panelHelper.setPanelActive(active);
    }

    @Override
    public boolean isPanelReady() {
        return panelHelper.isPanelReady();
    }
}
