/*
 * Drives a LoginActivity under Robolectric to check two BaseActivity behaviours. With both storage
 * permissions granted on the application shadow, each callback passed to requestPermissionsThen
 * runs in registration order and the activity stays open. An activity created from a launcher MAIN
 * intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT is already finishing. Each test builds its own
 * activity and shares no state with the other.
 */
package com.miroro.oasis.ui.base;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miroro.oasis.ui.activity.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Work queued behind the storage permission runs, once each and in order, when the permission
 * is granted; the screen stays open. A launcher start that only brings the app to the front closes
 * its duplicate screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    @Test
    public void queuedTasksRunOnceWhenStorageIsGranted() {
        // Both permissions are granted before the activity is built, so the test never has to
        // answer a permission prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        BaseActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<String> runs = new ArrayList<>();
        // The assertions below read the list right after these two calls, with no looper idling,
        // so both callbacks must run within the calls themselves.
        activity.requestPermissionsThen(() -> runs.add("first"));
        activity.requestPermissionsThen(() -> runs.add("second"));
        assertEquals(2, runs.size());
        assertEquals("first", runs.get(0));
        assertEquals("second", runs.get(1));
        // A grant must not close the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void launcherIntentBroughtToFrontClosesTheDuplicate() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Only create() runs here, not setup(), so the screen must already be finishing once
        // onCreate returns.
        assertTrue(Robolectric.buildActivity(LoginActivity.class, intent).create().get().isFinishing());
    }
}
