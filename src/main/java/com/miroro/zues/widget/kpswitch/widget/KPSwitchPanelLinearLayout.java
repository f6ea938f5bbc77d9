/*
 * A LinearLayout panel that implements ISwitchPanel and IFSPanel by forwarding calls to one
 * PanelHelper. Visibility requests are filtered by the helper, and measure specs are replaced by
 * the helper's pair before LinearLayout measures. Two calls bypass the filter: setVisibilityDirect
 * and showPanel both call the superclass directly. setPanelActive also adjusts visibility itself
 * after updating the helper. The frozen flag, extra height and helper height are passed straight
 * through to the helper.
 */
package com.miroro.zues.widget.kpswitch.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miroro.zues.widget.kpswitch.ISwitchPanel;
import com.miroro.zues.widget.kpswitch.IFSPanel;
import com.miroro.zues.widget.kpswitch.helper.PanelHelper;

/**
 * LinearLayout用来显示面板
 */

public class KPSwitchPanelLinearLayout extends LinearLayout implements ISwitchPanel, IFSPanel {

    private PanelHelper panelHelper;

    private boolean locked;

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
        // Created from code with no XML, so the helper receives a null AttributeSet.
        initHelper(null);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(attrs);
    }

    private void initHelper(AttributeSet attrs) {
        panelHelper = new PanelHelper(this, attrs);
    }

    @Override
    public void setPanelHeight(int panelHeight) {
        panelHelper.setPanelHeight(panelHeight);
    }

    @Override
    public void setPanelActive(boolean active) {
        panelHelper.setPanelActive(active);
        // Activating hides a VISIBLE panel with GONE through super, skipping the filter.
        // Deactivating restores VISIBLE only from INVISIBLE, so a panel that is already GONE stays
        // GONE.
        if (active) {
            if (super.getVisibility() == View.VISIBLE) {
                super.setVisibility(View.GONE);
            }
        } else {
            if (super.getVisibility() == View.INVISIBLE) {
                super.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Skips filterSetVisibility entirely, for callers that need a state the helper might refuse.
     */
    public void setVisibilityDirect(final int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public boolean isPanelShown() {
        return panelHelper.isPanelShown();
    }

    @Override
    public void setVisibility(final int visibility) {
        // A true result from the helper drops the request and leaves the current visibility as it
        // is.
        if (panelHelper.filterSetVisibility(visibility)) {
            return;
        }

        super.setVisibility(visibility);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Index 0 is the width spec and index 1 the height spec to measure with.
        int[] pair = panelHelper.processOnMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(pair[0], pair[1]);
    }

    @Override
    public boolean isKeyboardShowing() {
        return panelHelper.isKeyboardShowing();
    }

    @Override
    public void showPanel() {
        // Goes to super so the helper's filter cannot stop the panel from appearing.
        super.setVisibility(VISIBLE);
    }

    @Override
    public void refreshPanel() {
        panelHelper.refreshPanel();
    }

    public void setPanelFrozen(boolean frozen) {
        panelHelper.setPanelFrozen(frozen);
    }

    public void setExtraHeight(int extraHeight) {
        panelHelper.setExtraHeight(extraHeight);
    }

    public void setHelperHeight(int height) {
        panelHelper.setHelperHeight(height);
    }

    @Override
    public boolean isPanelReady() {
        return panelHelper.isPanelReady();
    }
}
