/*
 * Opens the privacy link through ActivityNavigator from a bare activity and builds the H5 screen
 * from the intent that call queued. It waits for the title, then checks the url the WebView
 * loaded. Finally it calls the page's JavaScript bridge registered as "cs" directly, as page
 * script would, and waits for the screen to finish.
 */
package com.miroro.oasis.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.widget.cswebview.CallbackHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An H5 link opens the page of the web host under its title; the page's cs.close() closes the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class H5ActivityTest {

    @Test
    public void privacyLinkLoadsThePageAndThePageClosesIt() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        ActivityNavigator.openH5(from, MyHttpManager.getH5Url(3), "隐私政策");
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        Session.until(() -> "隐私政策".equals(((TextView) h5.findViewById(R.id.tv_title_content)).getText().toString()));
        WebView page = h5.findViewById(R.id.wv_h5);
        // The H5 url of index 3 has to resolve to m/privacy.htm on the same host that Session.api
        // uses.
        assertEquals(Session.api("m/privacy.htm"), shadowOf(page).getLastLoadedUrl());
        assertFalse(h5.isFinishing());
        ((CallbackHolder) shadowOf(page).getJavascriptInterface("cs")).close("{}");
        // until keeps running the main looper, so a finish posted by the bridge call still gets to
        // run before the check.
        Session.until(h5::isFinishing);
    }
}
