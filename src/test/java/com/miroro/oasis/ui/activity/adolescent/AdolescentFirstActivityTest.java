/*
 * Opens guardian mode on the backend with a digested password, turns adolescent mode on in the app
 * prefs, and opens the entry screen. Its button must read as the close action, and tapping it
 * starts the password screen. There a wrong password gives the error toast, and the right one
 * turns guardian mode off on the backend, checked through the report API.
 */
package com.miroro.oasis.ui.activity.adolescent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.CryptoUtils;
import com.miroro.zues.widget.edittext.PaypwdEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Adolescent mode entry: while the mode is on, its button closes it with the guardian password only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class AdolescentFirstActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void openModeClosesOnlyWithItsPassword() throws Exception {
        String token = Session.login("13900006502").getString("token");
        // The password is digested before it is sent, as Session.PASSWORD is.
        Session.call(Session.api("api/guardian/open.htm"), "password=" + CryptoUtils.digest("2468"), token);
        // Set locally as well as on the server, so the app and the backend both have the mode on.
        AppPrefs.getInstance().setAdolescentMode(true);
        AdolescentFirstActivity first = Robolectric.buildActivity(AdolescentFirstActivity.class).setup().get();
        TextView button = first.findViewById(R.id.btn_open_close);
        Session.assertOnScreen(first.findViewById(R.id.iv_close), button);
        assertEquals(first.getString(R.string.close_adolescent_model), button.getText().toString());
        button.performClick();
        Intent next = shadowOf(first).getNextStartedActivity();

        AdolescentPasswordActivity password = Robolectric.buildActivity(AdolescentPasswordActivity.class, next).setup().get();
        PaypwdEditText field = password.findViewById(R.id.et_password);
        // Only the digits are set and no button is tapped: the check runs on the text alone.
        field.getEditText().setText("1357");
        Session.until(() -> "密码错误".equals(Session.lastToast()));
        field.getEditText().setText("2468");
        // Polls the report API until isOpenGuardian is false, so this waits on the server state
        // rather than on the screen.
        Session.until(() -> !Session.call(Session.api("api/guardian/report.htm"), null, token).getJSONObject("data").getBoolean("isOpenGuardian"));
    }
}
