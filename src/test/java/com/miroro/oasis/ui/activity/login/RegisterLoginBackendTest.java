/*
 * Registers a fresh phone number by walking the screens in order: account, phone login, register,
 * captcha and set-password. Each screen is built from the intent its predecessor started. The
 * captcha comes from the backend's stub SMS endpoint, at the address in the oasis.host.api system
 * property. Registration ends once a token lands in AppPrefs. A restart is then simulated: the
 * in-memory user is cleared but prefs are kept, and the main screen must log in with that same
 * token without starting the account screen.
 */
package com.miroro.oasis.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.widget.edittext.PaypwdEditText;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A new user registers through the login screens against the backend; the next start logs in by the saved token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class RegisterLoginBackendTest {

    @Test
    public void newUserRegistersThenTokenLogsIn() throws Exception {
        backend.Backend.startForApp();
        // The number is unique per run so that registering never meets an existing account. A
        // nanoTime of 123456789012345 gives 123456789012 microseconds, whose last eight digits,
        // 56789012, make 13756789012.
        String mobile = String.format("137%08d", (System.nanoTime() / 1000) % 100000000);
        Activity account = open(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        ((CheckBox) account.findViewById(R.id.cb_agree)).setChecked(true);
        account.findViewById(R.id.tv_phone_login).performClick();
        Activity login = next(account, LoginActivity.class);
        login.findViewById(R.id.tv_phone_register).performClick();
        Activity register = next(login, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_phone_number)).setText(mobile);
        register.findViewById(R.id.btn_next).performClick();
        Activity captcha = next(register, CaptchaInputActivity.class);
        String code = new JSONObject(read(System.getProperty("oasis.host.api") + "stub/sms.htm?mobile=" + mobile))
                .getJSONObject("data").getString("code");
        // the code checks itself once typed whole (btn_next sends another)
        ((PaypwdEditText) captcha.findViewById(R.id.ped_captcha)).getEditText().setText(code);
        Activity password = next(captcha, SetPasswordActivity.class);
        ((EditText) password.findViewById(R.id.et_password)).setText("secret12");
        password.findViewById(R.id.btn_next).performClick();
        Session.until(() -> !TextUtils.isEmpty(AppPrefs.getInstance().getLastToken()));
        String token = AppPrefs.getInstance().getLastToken();

        // the next start (memory cleared, prefs kept): the saved token logs in and the tabs stay
        LoginManager.getInstance().clearUserInfo();
        Activity main = open(new Intent(RuntimeEnvironment.getApplication(), OasisActivity.class));
        // Waits for login stage -3 before comparing tokens, so the check below sees the state
        // after the token login has run.
        Session.until(() -> LoginManager.getInstance().getLoginStage() == -3);
        assertEquals(token, AppPrefs.getInstance().getLastToken());
        // Drains every activity the main screen started. A null component is allowed, but none may
        // target AccountActivity.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals(false, i.getComponent() != null && i.getComponent().getClassName().equals(AccountActivity.class.getName()));
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's explicit component, so an implicit intent with no
        // component fails here with a NullPointerException.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Opens the next started screen of the given class, skipping others started on the way. */
    private static Activity next(Activity from, Class<?> cls) throws Exception {
        return open(Session.started(from, cls.getName()));
    }

    private static String read(String url) throws Exception {
        // The \A delimiter makes the whole body one token; an empty body makes next() throw
        // NoSuchElementException.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
