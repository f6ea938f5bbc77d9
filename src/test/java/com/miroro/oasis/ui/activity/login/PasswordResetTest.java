/*
 * Resets a password through the two reset screens against the backend. The phone is logged in
 * first so that an account exists. The forgot-password screen then sends an SMS code, whose value
 * is fetched from the backend's stub endpoint and typed in; the next tap opens the new-password
 * screen. There a mismatched pair must raise the input-error toast, and only the matching pair
 * finishes the screen. An API login with the new password's digest follows.
 */
package com.miroro.oasis.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.zues.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Forgotten password: the SMS code sent to the phone and the new password typed twice set the
 * password the phone logs in with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class PasswordResetTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void smsCodeSetsNewPassword() throws Exception {
        String mobile = "13900006501";
        // Logging in first makes sure the number has an account whose password can be reset.
        Session.login(mobile);
        ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        Session.assertOnScreen(forgot.findViewById(R.id.ll_select_country), forgot.findViewById(R.id.et_phone_number),
                forgot.findViewById(R.id.et_captchad), forgot.findViewById(R.id.btn_send_captcha), forgot.findViewById(R.id.btn_next));
        ((EditText) forgot.findViewById(R.id.et_phone_number)).setText(mobile);
        TextView send = forgot.findViewById(R.id.btn_send_captcha);
        send.performClick();
        // the code is sent: the button counts down
        Session.until(() -> !send.isEnabled());
        String code = Session.call(Session.api("stub/sms.htm?mobile=" + mobile), null, null)
                .getJSONObject("data").getString("code");
        ((EditText) forgot.findViewById(R.id.et_captchad)).setText(code);
        forgot.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(forgot).getNextStartedActivity();

        SetNewPwdActivity set = Robolectric.buildActivity(SetNewPwdActivity.class, next).setup().get();
        ((EditText) set.findViewById(R.id.et_new_password)).setText("newpass1");
        ((EditText) set.findViewById(R.id.et_new_password_confirm)).setText("newpass2");
        set.findViewById(R.id.btn_done).performClick();
        // newpass1 and newpass2 differ, so done must stop at the toast without finishing the
        // screen.
        assertEquals(set.getString(R.string.input_password_error_toast), Session.lastToast());
        ((EditText) set.findViewById(R.id.et_new_password_confirm)).setText("newpass1");
        // Lets the screen take in the corrected confirmation before the second tap on done.
        Session.pump(100);
        set.findViewById(R.id.btn_done).performClick();
        Session.until(set::isFinishing);
        // The password is sent as CryptoUtils.digest of the text, not the plain text, matching the
        // password set above.
        Session.call(Session.api("api/user/login.htm"), "mobile=" + mobile + "&password=" + CryptoUtils.digest("newpass1"), null);
    }
}
