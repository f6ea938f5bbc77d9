/*
 * Checks GlobalProgressDialog's delayed showing through its static showLoading and
 * dismissProgress. When dismissProgress follows showLoading at once, no fragment appears after the
 * delay. When showLoading is left alone, a fragment tagged with the class name is added, and a
 * later dismissProgress dismisses it. Both cases use one FragmentActivity and the dialog's static
 * calls, so the first case must leave nothing pending.
 */
package com.miroro.oasis.ui.dialog;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.miroro.oasis.ui.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The loading dialog shows only for work that takes longer than 300 ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalProgressDialogTest {

    @Test
    public void loadingShowsAfterTheDelayUnlessDismissedBefore() throws Exception {
        FragmentManager fm = Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager();
        String tag = GlobalProgressDialog.class.getName();

        GlobalProgressDialog.showLoading(fm);
        GlobalProgressDialog.dismissProgress();
        // Waiting past the 300 ms delay before checking means a show that was wrongly kept would
        // already have run.
        waitPastDelay();
        assertNull(fm.findFragmentByTag(tag));

        GlobalProgressDialog.showLoading(fm);
        Session.until(() -> fm.findFragmentByTag(tag) != null);
        GlobalProgressDialog dialog = (GlobalProgressDialog) fm.findFragmentByTag(tag);
        assertFalse(dialog.isDismissed());
        GlobalProgressDialog.dismissProgress();
        // Idling runs the dismissal that dismissProgress posts before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isDismissed());
    }

    private static void waitPastDelay() throws InterruptedException {
        // A real 400 ms sleep followed by idling lets any task scheduled for after the delay run.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
