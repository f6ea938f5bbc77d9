/*
 * Lets the owner of a pull-to-refresh layout decide whether its content can still scroll up, which
 * is the check that decides whether a downward pull scrolls the content or starts a refresh.
 */
package com.miroro.zues.widget.adapterview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout whose "can the content scroll up" test may be given by a callback.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private CanChildScrollUpCallback canChildScrollUpCallback;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        this.canChildScrollUpCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        // A set callback fully replaces the built-in check; passing null to the setter restores
        // the default.
        if (canChildScrollUpCallback != null) {
            return canChildScrollUpCallback.canChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    public interface CanChildScrollUpCallback {
        boolean canChildScrollUp();
    }
}
