/*
 * A RelativeLayout panel that implements ISwitchPanel and IFSPanel by handing its calls to a
 * PanelHelper built from this view and its attributes. setVisibility asks the helper first and may
 * be ignored. onMeasure measures with the width and height specs the helper returns. showPanel
 * alone sets VISIBLE through the superclass without filtering.
 */
package com.miroro.zues.widget.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.miroro.zues.widget.kpswitch.ISwitchPanel;
import com.miroro.zues.widget.kpswitch.IFSPanel;
import com.miroro.zues.widget.kpswitch.helper.PanelHelper;

public class KPSwitchPanelRelativeLayout extends RelativeLayout implements ISwitchPanel, IFSPanel {
    private PanelHelper panelHelper;

    public KPSwitchPanelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    public KPSwitchPanelRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(attrs);
    }

    private void initHelper(AttributeSet attrs) {
        panelHelper = new PanelHelper(this, attrs);
    }

    @Override
    public void setVisibility(final int visibility) {
        // When the helper reports the call as handled, the superclass is never told and visibility
        // stays unchanged.
        if (panelHelper.filterSetVisibility(visibility)) {
            return;
        }
        super.setVisibility(visibility);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pair holds the width spec then the height spec to pass on in place of the originals.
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
        // Bypasses filterSetVisibility so showing the panel is never blocked.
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
