package com.miroro.zues;

import android.app.Application;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * A second tap within the interval is dropped; a later one passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeClickListenerTest {
    private int clicks;

    @Test
    public void doubleTapRunsOnce() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                clicks++;
            }
        });
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 1000);
        view.performClick();
        view.performClick();
        assertEquals(1, clicks);
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + SafeClickListener.MIN_INTERVAL);
        view.performClick();
        assertEquals(2, clicks);
    }
}
