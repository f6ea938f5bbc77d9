package com.miroro.zues.widget.kpswitch.helper;

import android.view.View;
import android.view.ViewGroup;

import com.miroro.zues.widget.kpswitch.IFSPanel;
import com.miroro.zues.widget.kpswitch.ISwitchPanel;

/**
 * Watches the height of the root layout of a screen with a switch panel: when the keyboard takes
 * room (the root shrinks) the panel gives its place up, when the keyboard leaves (the root grows)
 * the panel may come back.
 */
public class RootHelper {
    private final ViewGroup root;
    private int oldHeight = -1;

    public RootHelper(ViewGroup root) {
        this.root = root;
    }

    public void handleBeforeMeasure(int width, int height) {
        if (oldHeight < 0) {
            oldHeight = height;
            return;
        }
        int offset = oldHeight - height;
        oldHeight = height;
        if (offset == 0) {
            return;
        }
        View panel = findPanel(root);
        if (!(panel instanceof IFSPanel)) {
            return;
        }
        if (offset > 0) {
            ((IFSPanel) panel).setPanelActive(true);
        } else if (((ISwitchPanel) panel).isKeyboardShowing()) {
            ((IFSPanel) panel).setPanelActive(false);
        }
    }

    private static View findPanel(View view) {
        if (view instanceof ISwitchPanel) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findPanel(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
