/*
 * A RelativeLayout that acts as an IFSPanel. Its height goes through the static
 * PanelUtils.setPanelHeight for this view. Active or inactive switching is delegated to an
 * FSPanelHelper that is bound to this view at construction.
 */
package com.miroro.zues.widget.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.miroro.zues.widget.kpswitch.IFSPanel;
import com.miroro.zues.widget.kpswitch.helper.FSPanelHelper;
import com.miroro.zues.widget.kpswitch.util.PanelUtils;

public class KPSwitchFSPanelRelativeLayout extends RelativeLayout implements IFSPanel {
    /**
     * Set by initHelper in both constructors. With no Context-only constructor, instances come
     * from XML inflation or explicit attribute sets.
     */
    private FSPanelHelper panelHelper;

    public KPSwitchFSPanelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public KPSwitchFSPanelRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
