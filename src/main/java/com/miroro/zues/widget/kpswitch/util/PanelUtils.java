package com.miroro.zues.widget.kpswitch.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Panel layout helpers.
 */
public class PanelUtils {
    /** Sets the panel's layout height, when it differs, and lays it out again. */
    public static void setPanelHeight(View panel, int panelHeight) {
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        if (params == null) {
            panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
        } else if (params.height != panelHeight) {
            params.height = panelHeight;
            panel.requestLayout();
        }
    }
}
