/*
 * A FrameLayout that acts as an IFSPanel. Height changes go to the static
 * PanelUtils.setPanelHeight, applied to this view. Switching the panel active or inactive is
 * handed to an FSPanelHelper that is bound to this view.
 */
package com.miroro.zues.widget.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.miroro.zues.widget.kpswitch.IFSPanel;
import com.miroro.zues.widget.kpswitch.helper.FSPanelHelper;
import com.miroro.zues.widget.kpswitch.util.PanelUtils;

public class KPSwitchFSPanelFrameLayout extends FrameLayout implements IFSPanel {
    /**
     * Both constructors create it through initHelper, so it is non-null before any panel call.
     * There is no Context-only constructor, so this view is built from XML attributes.
     */
    private FSPanelHelper panelHelper;

    public KPSwitchFSPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public KPSwitchFSPanelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
