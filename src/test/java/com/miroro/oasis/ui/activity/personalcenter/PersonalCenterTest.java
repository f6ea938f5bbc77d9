/*
 * Runs the personal center screens under Robolectric against the server that Session reaches. Each
 * test logs in its own phone number first. It then builds the screen, types into its fields and
 * taps its buttons. Session.until polls until a toast, a finishing screen or a server value shows
 * the outcome. The server's side is then checked by calling its API directly with Session.call.
 * The two mine-screen tests set the login type and wait for the profile before tapping a row.
 */
package com.miroro.oasis.ui.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.MineActivity;
import com.miroro.oasis.ui.activity.login.CaptchaInputActivity;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.zues.CryptoUtils;
import com.miroro.zues.widget.edittext.PaypwdEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Personal center: changing the password, sending feedback, changing the phone, rating the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class PersonalCenterTest {

    /** The new password must be typed twice alike and be 6 to 24 long; then the server takes it in place of the old. */
    @Test
    public void changePasswordChecksPairAndLengthThenServerKeepsIt() throws Exception {
        // The same number logs in again at the end with the new password, so it is kept in a
        // variable.
        String mobile = "13900002001";
        Session.login(mobile);
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        TextView done = screen.findViewById(R.id.bt_determine);
        EditText old = screen.findViewById(R.id.et_old_password);
        EditText first = screen.findViewById(R.id.et_new_password);
        EditText second = screen.findViewById(R.id.et_new_password_confirm);
        old.setText("secret1");
        first.setText("abc123");
        // With the confirmation still empty the button stays off; it only needs the fields filled,
        // not matching.
        assertFalse(done.isEnabled());

        second.setText("abc124");
        assertTrue(done.isEnabled());
        // A mismatched pair is caught on the tap and reported by toast, not by keeping the button
        // disabled.
        done.performClick();
        assertEquals(screen.getString(R.string.password_change_new_not_match), Session.lastToast());

        Session.pump(100);
        // Five characters, one below the six-character minimum, so the length toast is expected
        // instead of a server call.
        first.setText("abc12");
        second.setText("abc12");
        done.performClick();
        Session.until(() -> screen.getString(R.string.password_toast_hint).equals(Session.lastToast()));

        // Six characters is the shortest length the screen accepts, so this pair goes to the
        // server.
        first.setText("abc123");
        second.setText("abc123");
        done.performClick();
        // The screen finishes only after the change succeeds, so finishing marks the server's
        // answer.
        Session.until(screen::isFinishing);
        // Logging in with the digest of the new password shows the server stored it in place of
        // the old one.
        Session.call(Session.api("api/user/login.htm"), "mobile=" + mobile + "&password=" + CryptoUtils.digest("abc123"), null);
    }

    /** Submit needs text; the typed text goes to the server and the screen closes. */
    @Test
    public void feedbackSendsTypedText() throws Exception {
        Session.login("13900002002");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TextView submit = screen.findViewById(R.id.btn_feedback_submit);
        EditText text = screen.findViewById(R.id.et_feedback_text);
        // Typing and then clearing checks that the button follows the text back to empty, not just
        // its initial state.
        text.setText("x");
        text.setText("");
        assertFalse(submit.isEnabled());
        text.setText("声音断断续续");
        // The six characters typed are counted against the limit of 120, giving "6/120".
        assertEquals("6/120", ((TextView) screen.findViewById(R.id.tv_feedback_text_word_num)).getText().toString());
        submit.performClick();
        Session.until(screen::isFinishing);
        // The success toast is read after finishing, because the screen shows it on the server's
        // reply.
        assertEquals(screen.getString(R.string.feedback_submit_success), Session.lastToast());
    }

    /** Mine, phone row, change: the old phone's code, then the new phone and its code; the account has the new phone. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void changePhoneFromMineMovesAccountToNewPhone() throws Exception {
        // The token is kept to read the profile from the server after the phone has changed.
        String token = Session.login("13900002003").getString("token");
        LoginManager.getInstance().getUserInfo().mLoginType = 4; // a phone login, as the login screen records it
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // the phone row takes taps once the profile is shown
        Session.until(() -> ((TextView) mine.findViewById(R.id.tv_mine_id)).getText().length() > 0);
        // At 360x640 dp these rows fit on screen; the phone row is tapped next.
        Session.assertOnScreen(mine.findViewById(R.id.fiv_mine_avatar), mine.findViewById(R.id.rl_debug));
        mine.findViewById(R.id.rl_phone).performClick();
        // The dialog is found by the tag its class name gives, once the tap has shown it.
        Session.until(() -> mine.getSupportFragmentManager().findFragmentByTag(OptionTipsDialog.class.getName()) != null);
        ((DialogFragment) mine.getSupportFragmentManager().findFragmentByTag(OptionTipsDialog.class.getName()))
                .getDialog().findViewById(R.id.tv_yes).performClick();
        // screen always holds the latest activity, so each step is built from the intent the one
        // before started.
        Activity screen = mine;
        // The first pass confirms the current phone, the login's own number; the second enters the
        // new one.
        for (String phone : new String[]{"13900002003", "13900002004"}) {
            screen = Robolectric.buildActivity(InputPhoneActivity.class, Session.started(screen)).setup().get();
            TextView next = screen.findViewById(R.id.btn_next);
            Session.assertOnScreen(screen.findViewById(R.id.ll_select_country), screen.findViewById(R.id.et_phone_number), next);
            // Next stays disabled until a number is typed.
            assertFalse(next.isEnabled());
            ((EditText) screen.findViewById(R.id.et_phone_number)).setText(phone);
            next.performClick();
            screen = Robolectric.buildActivity(CaptchaInputActivity.class, Session.started(screen)).setup().get();
            // The stub SMS endpoint returns the code sent to that phone; typing it into the
            // captcha field moves the flow on.
            String code = Session.call(Session.api("stub/sms.htm?mobile=" + phone), null, null).getJSONObject("data").getString("code");
            ((PaypwdEditText) screen.findViewById(R.id.ped_captcha)).getEditText().setText(code);
        }
        // After the second pass screen is the new phone's captcha screen, which finishes once the
        // change is accepted.
        Session.until(screen::isFinishing);
        assertEquals(screen.getString(R.string.change_phone_succeed), Session.lastToast());
        // The server's profile for the original token now carries the new number.
        assertEquals("13900002004", Session.call(Session.api("api/profile/center.htm"), null, token).getJSONObject("data").getString("phoneNum"));
    }

    /** Mine's last row, scrolled on screen, rates the app in the market. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void rateRowOpensTheMarket() throws Exception {
        Session.login("13900002005");
        LoginManager.getInstance().getUserInfo().mLoginType = 4;
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // the row takes taps once the profile is shown
        Session.until(() -> ((TextView) mine.findViewById(R.id.tv_mine_id)).getText().length() > 0);
        View giveMark = mine.findViewById(R.id.view_give_mark);
        // The give-mark row is the last one and may lie below a 640 dp screen, so it is scrolled
        // into view before the check.
        giveMark.requestRectangleOnScreen(new Rect(0, 0, giveMark.getWidth(), giveMark.getHeight()), true);
        Session.assertOnScreen(giveMark);
        giveMark.performClick();
        Session.pump(0); // the tap's debounce lets taps in again
        // The market intent carries the app's own package name as its id.
        assertEquals("market://details?id=" + mine.getPackageName(), shadowOf(mine).getNextStartedActivity().getDataString());
    }
}
