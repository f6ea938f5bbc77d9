package com.miroro.oasis.ui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.login.LoginActivity;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.utils.AppPrefs;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Profile edits: the signature (at most 40 characters) and the gender are saved on the server and in the app's user;
 * after a first login the gender screen goes on to the avatar once the base resources are in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class ProfileEditTest {

    @Test
    public void signatureKeepsFortyCharactersAndSaves() throws Exception {
        String token = Session.login("13900003001").getString("token");
        SetSignatureActivity screen = Robolectric.buildActivity(SetSignatureActivity.class).setup().get();
        EditText field = screen.findViewById(R.id.et_signature);
        TextView done = screen.findViewById(R.id.btn_done);
        assertFalse(done.isEnabled());
        String forty = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
        field.setText(forty);
        field.append("多");
        assertEquals(forty, field.getText().toString());

        field.setText("今天也要开心");
        done.performClick();
        Session.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("今天也要开心", AppPrefs.getInstance().getUserInfo().mSignature);
        JSONObject user = Session.call(Session.api("api/profile/info.htm"), null, token).getJSONObject("data").getJSONObject("user");
        assertEquals("今天也要开心", user.getString("signature"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void chosenGenderSaves() throws Exception {
        String token = Session.login("13900003002").getString("token");
        SetGenderActivity screen = Robolectric.buildActivity(SetGenderActivity.class).setup().get();
        Session.assertOnScreen(screen.findViewById(R.id.cl_male), screen.findViewById(R.id.iv_male),
                screen.findViewById(R.id.cl_female), screen.findViewById(R.id.iv_female), screen.findViewById(R.id.tv_done));
        assertFalse(screen.findViewById(R.id.tv_done).isEnabled()); // no gender picked yet
        screen.findViewById(R.id.cl_female).performClick();
        assertTrue(screen.findViewById(R.id.tv_done).isEnabled());
        screen.findViewById(R.id.tv_done).performClick();
        Session.until(() -> AppPrefs.getInstance().getUserInfo().mGender == 1);
        JSONObject user = Session.call(Session.api("api/profile/info.htm"), null, token).getJSONObject("data").getJSONObject("user");
        assertEquals(1, user.getInt("gender"));
    }

    @Test
    public void genderThatTheServerRefusesDropsTheWaitAndSaysSo() throws Exception {
        String token = Session.login("13900003004").getString("token");
        SetGenderActivity screen = Robolectric.buildActivity(SetGenderActivity.class).setup().get();
        // the session ends on the server (logged out elsewhere), so the update is answered with an error
        Session.call(Session.api("api/user/logout.htm"), "", token);
        screen.findViewById(R.id.cl_male).performClick();
        screen.findViewById(R.id.tv_done).performClick();
        Session.until(() -> Session.lastToast() != null);
        assertEquals(screen.getString(R.string.check_network), Session.lastToast());
        Session.until(() -> screen.getSupportFragmentManager().findFragmentByTag(GlobalProgressDialog.class.getName()) == null);
    }

    /**
     * After a first login (no saved look yet) the gender screen waits for the base resources, then saves the engine's
     * avatar and closes; the next start with the saved token shows the home tab: 男 is a chosen gender, and the saved
     * look is the user's adorn.
     */
    @Test
    public void firstLoginGenderSavesTheAvatarOnceBaseResourcesArrive() throws Exception {
        JSONObject first = Session.login("13900003003");
        String token = first.getString("token");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13900003003");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_done).performClick();
        SetGenderActivity screen = Robolectric.buildActivity(SetGenderActivity.class, Session.started(login)).setup().get();
        screen.findViewById(R.id.cl_male).performClick();
        screen.findViewById(R.id.tv_done).performClick();
        // downloads report through delayed messages; the screen polls each second
        Session.until(screen::isFinishing);
        // the portrait uploaded at the stand-in is the avatar once api/adorn/save answered
        assertTrue(AppPrefs.getInstance().getUserInfo().mAvatar.startsWith(System.getProperty("oasis.host.api")));
        // the session and the server hold the saved adorn: its portrait and its face data
        UserAdorn adorn = LoginManager.getInstance().getUserInfo().mUserAdorn;
        JSONObject saved = Session.call(Session.api("api/adorn/user.htm"), "uid=" + adorn.getUid(), token)
                .getJSONObject("data").getJSONObject("userAdorn");
        assertTrue(adorn.getAvatar().endsWith(".jpg") && adorn.getAdorn().endsWith(".data"));
        assertEquals(adorn.getAvatar(), saved.getString("avatar"));
        assertEquals(adorn.getAdorn(), saved.getString("adorn"));

        Activity home = Session.startAppAs(first);
        assertEquals(adorn.getAdorn(), LoginManager.getInstance().getUserInfo().mUserAdorn.getAdorn());
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains(SetGenderActivity.class.getName()));
        }
    }
}
