/*
 * A LinearLayout that acts as an IFSPanel. Its height is set through the static
 * PanelUtils.setPanelHeight on this view. Active or inactive switching is forwarded to an
 * FSPanelHelper that each constructor binds to this view.
 */
package com.miroro.zues.widget.kpswitch.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.miroro.zues.widget.kpswitch.IFSPanel;
import com.miroro.zues.widget.kpswitch.helper.FSPanelHelper;
import com.miroro.zues.widget.kpswitch.util.PanelUtils;

public class KPSwitchFSPanelLinearLayout extends LinearLayout implements IFSPanel {

    /**
     * Assigned in every constructor via initHelper, so setPanelActive never sees it unset.
     */
    private FSPanelHelper panelHelper;

    public KPSwitchFSPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    /**
     * TargetApi only tells lint to accept the three-argument LinearLayout constructor here; it
     * adds no runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public KPSwitchFSPanelLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    private void initHelper() {
        panelHelper = new FSPanelHelper(this);
    }

    @Override
    public void setPanelHeight(int panelHeight) {
        PanelUtils.setPanelHeight(this, panelHeight);
    }

    @Override
    public void setPanelActive(boolean active) {
        panelHelper.setPanelActive(active);
    }
}
