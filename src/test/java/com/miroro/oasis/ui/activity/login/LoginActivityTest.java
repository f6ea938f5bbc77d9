/*
 * Runs the login and agreement screens under a plain Application, with no backend. The phone-login
 * reply is injected straight into onMessage as a JSON string, and the next started activity shows
 * where the screen went. With stage 1 the screen starts gender setup and finishes; with stage 2 it
 * finishes and starts nothing. The agreement test taps each clickable span in the confirmation
 * text and reads the title that span hands to the page it opens.
 */
package com.miroro.oasis.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.miroro.oasis.R;

import com.miroro.oasis.ui.activity.profile.SetGenderActivity;
import com.miroro.zues.widget.span.ClickSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A phone login answered with stage 1 (profile not set up) goes on to gender setup; any other
 * stage only closes the login screen. The agreement screen links both texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {

    @Test
    public void stageOneOpensGenderSetup() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only data.stage is supplied, so the route taken rests on the stage value alone.
        activity.onMessage("loginByPhone", "{\"data\":{\"stage\":1}}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetGenderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The agreement screen's text links the user agreement and the privacy policy, each to its page. */
    @Test
    public void agreementTextLinksBothPages() {
        UserAgreementAndLawSelectActivity screen = Robolectric.buildActivity(UserAgreementAndLawSelectActivity.class).setup().get();
        TextView content = screen.findViewById(R.id.tv_confirm_content);
        Spanned text = (Spanned) content.getText();
        List<String> titles = new ArrayList<>();
        for (ClickSpan link : text.getSpans(0, text.length(), ClickSpan.class)) {
            // Each click starts one page, and reading the next started activity right after keeps
            // every title paired with the span that opened it.
            link.onClick(content);
            titles.add(shadowOf(screen).getNextStartedActivity().getBundleExtra("extra").getString("mTitle"));
        }
        // The expected list also fixes the order: the agreement link must come before the privacy
        // link among the spans returned.
        assertEquals(Arrays.asList(screen.getString(R.string.about_user_agreement), screen.getString(R.string.about_privacy_law)), titles);
    }

    @Test
    public void otherStageOnlyCloses() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.onMessage("loginByPhone", "{\"data\":{\"stage\":2}}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
