/*
 * Sets the static OasisActivity.isAppRunning flag by hand and creates a scheme screen for each
 * value. It checks which screen, if any, was started, and that the scheme screen finishes itself
 * either way.
 */
package com.miroro.oasis.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.miroro.oasis.OasisActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An opened push notification starts the app from the splash screen unless it is running already. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchemeActivityTest {

    @Test
    public void pushStartsSplashOnlyWhenAppIsNotRunning() {
        // Set before create() so the screen already sees the value while it is being created.
        OasisActivity.isAppRunning = false;
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class).create().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scheme.isFinishing());

        OasisActivity.isAppRunning = true;
        // A fresh SchemeActivity is built, so the started-activity queue checked next belongs to
        // it alone.
        scheme = Robolectric.buildActivity(SchemeActivity.class).create().get();
        assertNull(shadowOf(scheme).getNextStartedActivity());
        assertTrue(scheme.isFinishing());
    }
}
