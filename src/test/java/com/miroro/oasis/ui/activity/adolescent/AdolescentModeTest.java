/*
 * In the first test a password is typed on the entry screen, and the confirm intent it starts
 * carries that password as an extra. On the confirm screen a different password gives the error
 * toast, and the same one turns the local mode on. The second test opens guardian mode on the
 * backend and checks the restrict screen's done button: disabled with three digits, enabled with
 * four. A wrong password shows a toast, and the right one finishes the screen.
 */
package com.miroro.oasis.ui.activity.adolescent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.CryptoUtils;
import com.miroro.zues.widget.edittext.PaypwdEditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Adolescent mode: the 4-digit password is typed twice and must match before the server opens the mode;
 * the restrict screen lets the user on only with that password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class AdolescentModeTest {

    @Test
    public void passwordSetTwiceMustMatchToOpenMode() throws Exception {
        Session.login("13900001001");
        // Turned off first, so the later wait on isAdolescentMode can pass only through the
        // matching entry.
        AppPrefs.getInstance().setAdolescentMode(false);
        AdolescentPasswordActivity entry = Robolectric.buildActivity(AdolescentPasswordActivity.class).setup().get();
        type(entry.findViewById(R.id.et_password), "1234");
        Intent confirm = shadowOf(entry).getNextStartedActivity();
        // The first entry passes the typed digits to the confirm screen as the "password" extra.
        assertEquals("1234", confirm.getStringExtra("password"));

        AdolescentPasswordActivity second = Robolectric.buildActivity(AdolescentPasswordActivity.class, confirm).setup().get();
        type(second.findViewById(R.id.et_password), "4321");
        Session.until(() -> second.getString(R.string.input_password_error_toast).equals(Session.lastToast()));
        // A mismatch leaves the mode off.
        assertFalse(AppPrefs.getInstance().isAdolescentMode());

        type(second.findViewById(R.id.et_password), "1234");
        Session.until(() -> AppPrefs.getInstance().isAdolescentMode());
    }

    @Test
    public void restrictScreenLetsOnOnlyWithThePassword() throws Exception {
        JSONObject login = Session.login("13900001002");
        Session.call(Session.api("api/guardian/open.htm"), "password=" + CryptoUtils.digest("2468"), login.getString("token"));
        AdolescentRestrictActivity restrict = Robolectric.buildActivity(AdolescentRestrictActivity.class).setup().get();
        Button done = restrict.findViewById(R.id.btn_done);
        type(restrict.findViewById(R.id.et_password), "246");
        // With three digits the button stays disabled.
        assertFalse(done.isEnabled());

        type(restrict.findViewById(R.id.et_password), "1357");
        assertTrue(done.isEnabled());
        done.performClick();
        Session.until(() -> "密码错误".equals(Session.lastToast()));
        // A wrong password leaves the screen open.
        assertFalse(restrict.isFinishing());

        type(restrict.findViewById(R.id.et_password), "2468");
        done.performClick();
        Session.until(restrict::isFinishing);
    }

    /**
     * Sets all the digits on the field's inner EditText at once, replacing any earlier text, so
     * each call stands for a full entry.
     */
    private static void type(PaypwdEditText field, String digits) {
        field.getEditText().setText(digits);
    }
}
