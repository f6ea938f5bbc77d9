/*
 * Exercises settings screens reached from the mine screen, plus the voice-change screen on its
 * own. The about test steers the server's reported release through the backend.release system
 * property and clears it again. The contact and voice-change tests measure and lay out their
 * RecyclerView by hand before clicking rows. Clicks are checked through the intents Robolectric
 * records and through the stored preferences.
 */
package com.miroro.oasis.ui.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.MineActivity;
import com.miroro.oasis.ui.dialog.TipsBottomDialog;
import com.miroro.oasis.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings reached from the mine screen: update check, contact links, voice changer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class SettingsScreensTest {

    /** The server's release is offered only when newer than the installed one. */
    @Test
    public void aboutOffersOnlyNewerRelease() throws Exception {
        Session.login("13900006801");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The setting row starts AboutActivity; its recorded intent builds that screen.
        mine.findViewById(R.id.rl_setting).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        View update = about.findViewById(R.id.tv_about_update);
        // With no release property set, the server's release is not newer, so only the no-upgrade
        // toast appears.
        update.performClick();
        Session.until(() -> about.getString(R.string.no_need_upgrade).equals(Session.lastToast()));

        // Setting the release to 1.0.1 makes the server report a newer version, so the second
        // check opens the update dialog.
        System.setProperty("backend.release", "1.0.1");
        update.performClick();
        Session.until(() -> about.getSupportFragmentManager().findFragmentByTag(TipsBottomDialog.class.getName()) != null);
        // System properties are shared by the whole JVM, so this one is cleared before later tests
        // run.
        System.clearProperty("backend.release");
        TipsBottomDialog dialog = (TipsBottomDialog) about.getSupportFragmentManager().findFragmentByTag(TipsBottomDialog.class.getName());
        assertEquals(about.getString(R.string.have_new_version), ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
    }

    /** A row of the profile's QQ groups opens QQ's join link with its key; Weibo and WeChat rows come last. */
    @Test
    public void contactUsJoinsQqGroupFromProfile() throws Exception {
        Session.login("13900006802");
        LoginManager.getInstance().getUserInfo().mLoginType = 4; // a phone login, as the login screen records it
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // the QQ row takes taps once the profile is shown
        Session.until(() -> ((TextView) mine.findViewById(R.id.tv_mine_id)).getText().length() > 0);
        mine.findViewById(R.id.rl_qq).performClick();
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, Session.started(mine)).setup().get();
        RecyclerView list = contact.findViewById(R.id.rv_contact_us);
        // One QQ group from the profile plus the Weibo and WeChat rows make three items.
        assertEquals(3, list.getAdapter().getItemCount());
        // Without a measure and layout the RecyclerView has no child views and getChildAt would
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // The data URI ends with the group's key parameter in percent-encoded form.
        assertTrue(shadowOf(contact).getNextStartedActivity().getDataString().endsWith("k%3Doasis80001"));
        list.getChildAt(1).performClick();
        assertEquals("sinaweibo", shadowOf(contact).getNextStartedActivity().getScheme());
        list.getChildAt(2).performClick();
        // The WeChat row starts an activity in that app's package rather than opening a link.
        assertEquals("com.tencent.mm", shadowOf(contact).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Switching on and picking a voice keeps both in the prefs; the screen opened again shows them. */
    @Test
    public void voiceChangeChoiceIsKept() throws Exception {
        // No login is needed, because the choice lives only in local preferences.
        VoiceChangeSettingActivity screen = Robolectric.buildActivity(VoiceChangeSettingActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_voice_change);
        // The voice list stays invisible until the switch turns voice change on.
        assertEquals(View.INVISIBLE, list.getVisibility());
        screen.findViewById(R.id.sb_voice_change).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The third row, index 2, stores voice type 3.
        list.getChildAt(2).performClick();
        assertTrue(AppPrefs.getInstance().isVoiceChangeOpen());
        assertEquals(3, AppPrefs.getInstance().getVoiceChangeType());
        // Reading the raw preferences file checks that the type was written out, not only held by
        // AppPrefs.
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", 0).getInt("voice_change_type", 0));

        // A fresh screen reads the stored choice back and marks the third row as checked.
        screen = Robolectric.buildActivity(VoiceChangeSettingActivity.class).setup().get();
        list = screen.findViewById(R.id.rv_voice_change);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_voice_change_checked).getVisibility());
    }
}
