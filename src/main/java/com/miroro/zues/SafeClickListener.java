package com.miroro.zues;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming within {@link #MIN_INTERVAL} ms of the last one it
 * passed on, so a double tap does not run an action twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    public static final long MIN_INTERVAL = 500L;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
