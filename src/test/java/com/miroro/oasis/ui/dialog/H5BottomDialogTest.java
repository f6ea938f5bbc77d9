/*
 * Shows the H5 bottom dialog with a page URL in its arguments under Robolectric, then checks that
 * the WebView loaded that URL with JavaScript on. It then calls close on the object the dialog
 * bound as the page's cs interface and checks that the dialog is dismissed.
 */
package com.miroro.oasis.ui.dialog;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.miroro.oasis.R;
import com.miroro.oasis.constants.H5DialogOptions;
import com.miroro.oasis.widget.cswebview.CallbackHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 dialog loads its page and closes when the page calls {@code cs.close()}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5BottomDialogTest {

    @Test
    public void pageCloseCallDismissesTheDialog() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        H5BottomDialog dialog = new H5BottomDialog();
        Bundle args = new Bundle();
        // The options go in under the key H5DialogOptions; only the URL is checked afterwards.
        args.putSerializable("H5DialogOptions", new H5DialogOptions("http://127.0.0.1/h5/gift.html", 750, 1000, 0, null));
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "h5");
        // show commits a fragment transaction, and idling the main looper runs it so getDialog()
        // has a view to search.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = dialog.getDialog().findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1/h5/gift.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(dialog.isDismissed());

        // The shadow WebView keeps the objects added with addJavascriptInterface, so the test can
        // call close the way page script would.
        CallbackHolder page = (CallbackHolder) shadowOf(webView).getJavascriptInterface("cs");
        page.close("{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isDismissed());
    }
}
