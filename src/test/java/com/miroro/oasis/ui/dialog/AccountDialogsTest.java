/*
 * Runs account flows end to end against a backend reached through the Session helper, using real
 * activities on the TestOasisAPP application. Each test logs in or registers its own phone number
 * through Session, clicks through screens and dialogs, and waits on conditions with Session.until
 * because replies arrive later on the main looper. Dialogs are found with
 * ShadowDialog.getLatestDialog or by fragment tag. Follow-on screens come from the shadow's
 * started-activity record and are built by next. LoginManager, AppPrefs and system properties
 * persist between tests, so several tests reset or restore them.
 */
package com.miroro.oasis.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.MineActivity;
import com.miroro.oasis.ui.activity.dynamic.DynamicDetailActivity;
import com.miroro.oasis.ui.activity.login.AccountActivity;
import com.miroro.oasis.ui.activity.login.SetPasswordActivity;
import com.miroro.oasis.ui.activity.personalcenter.FeedbackActivity;
import com.miroro.oasis.ui.activity.profile.SetGenderActivity;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.widget.edittext.PaypwdEditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Account dialogs: destroying the account, binding a phone to a third-party account, the avatar chooser, the novice reward, the welcome's boot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class AccountDialogsTest {

    /** Confirming the destroy dialog removes the account at the server (its phone registers anew) and opens the login screen. */
    @Test
    public void destroyAccountConfirmRemovesAccountAndGoesToLogin() throws Exception {
        Session.login("13900007101");
        LoginManager.getInstance().getUserInfo().mLoginType = 4; // a phone login
        LoginManager.generation = 0; // as the app's own login leaves it
        // setup() takes the screen through create, start and resume before the waits and clicks
        // below.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // the row takes taps once the profile is shown
        Session.until(() -> ((TextView) mine.findViewById(R.id.tv_mine_id)).getText().length() > 0);
        mine.findViewById(R.id.tv_destroy_account).performClick();
        // Checking for tv_yes makes sure the latest dialog is the confirm dialog and not one shown
        // earlier.
        Session.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // one task at a time: the reply's toast is checked before the logout it starts shows its own
        for (long end = System.currentTimeMillis() + 60000; !mine.isFinishing() && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                // Running one task at a time, instead of idling, lets the loop stop as soon as the
                // screen starts finishing, before a later toast can replace the one asserted
                // below.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertEquals(mine.getString(R.string.destroy_account_success), Session.lastToast());
        assertTrue(mine.isFinishing());
        // getNextStartedActivity returns the first activity the screen started, and that must be
        // the account screen.
        assertEquals(AccountActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        // Logs the same phone in again after its account was removed, so a logged-in session
        // remains for whatever runs next.
        Session.login("13900007101");
    }

    /** A WeChat user without a phone who comments gets the bind tips; bind leads through the code to a password bound to that account. */
    @Test
    public void bindTipsLeadsThirdPartyUserToBindPhone() throws Exception {
        // The writer is a separate phone account. Its token is used only to create the post that
        // the third-party user comments on.
        String writer = Session.login("13900007103").getString("token");
        // The new post's id is read from data.id in the add reply.
        long post = Session.call(Session.api("api/timeline/add.htm"), "content=hi&style=0", writer).getJSONObject("data").getLong("id");
        // Logs in through the third-party endpoint without a token. The reply's uid, token, source
        // and openId are copied into the MyUserInfo below.
        JSONObject wx = Session.call(Session.api("api/user/login-wechat.htm"), "unionId=u7104", null).getJSONObject("data");
        MyUserInfo user = new MyUserInfo();
        user.mUserID = String.valueOf(wx.getJSONObject("user").getLong("uid"));
        user.mToken = wx.getString("token");
        user.mSource = wx.getInt("source");
        user.openId = wx.getString("openId");
        // Saving the info and setting the token makes this third-party account, which has no
        // phone, the current user.
        AppPrefs.getInstance().saveUserInfo(user);
        LoginManager.getInstance().setAccessToken(user.mToken);

        // dynamic_id carries the post id to the detail screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class).putExtra("dynamic_id", post);
        Activity screen = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_dynamic_text_comment_input)).setText("好");
        // Sending as a user without a phone brings up the bind tips dialog. Its tv_done button
        // leads to binding.
        screen.findViewById(R.id.tv_dynamic_comment_send).performClick();
        Session.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_done) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        // next builds whatever screen the tips dialog started, which is the phone entry here.
        screen = next(screen);
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText("13900007104");
        screen.findViewById(R.id.btn_next).performClick();
        // After the number is submitted, next builds the screen that btn_next started.
        screen = next(screen);
        // The code is read back from the backend's stub endpoint for that phone.
        String code = Session.call(Session.api("stub/sms.htm?mobile=13900007104"), null, null).getJSONObject("data").getString("code");
        ((PaypwdEditText) screen.findViewById(R.id.ped_captcha)).getEditText().setText(code);
        // No button is clicked before this next call, so filling in the code field alone must
        // start the password screen.
        screen = next(screen);
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret1");
        screen.findViewById(R.id.btn_next).performClick();
        // The password screen closes once the bind is done.
        Session.until(screen::isFinishing);
        // The stored user must now be marked as bound.
        assertTrue(LoginManager.getInstance().getUserInfo().mAccountBinder);
        // A plain login with the bound phone must resolve to the third-party account's uid. That
        // shows the phone was bound to that account and not registered as a new user.
        JSONObject login = Session.call(Session.api("api/user/login.htm"), "mobile=13900007104&password=" + Session.PASSWORD, null);
        assertEquals(user.mUserID, String.valueOf(login.getJSONObject("data").getJSONObject("user").getLong("uid")));
    }

    /** A new phone's register answer carries the novice bonus: the reward shows, and its confirm goes on to gender setup. */
    @Test
    public void noviceRewardFollowsRegisterThenGenderSetup() throws Exception {
        LoginManager.getInstance().setAccessToken(""); // nobody logged in
        // Sends a code to a phone that has no account yet, so the password screen's submit
        // registers it.
        Session.call(Session.api("api/sms/send.htm"), "mobile=13900007105", null);
        String code = Session.call(Session.api("stub/sms.htm?mobile=13900007105"), null, null).getJSONObject("data").getString("code");
        // SetPasswordActivity is started directly with the phone, code and country-code extras,
        // skipping the earlier screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class)
                .putExtra("phone_number", "13900007105").putExtra("captcha_value", code).putExtra("country_code", "+86");
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_password)).setText("secret1");
        screen.findViewById(R.id.btn_next).performClick();
        Session.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_done) != null);
        // The reward dialog is showing while the screen stays open. The screen closes only when
        // the reward is confirmed.
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        assertTrue(screen.isFinishing());
        // The first activity the screen started after confirm must be gender setup.
        assertEquals(SetGenderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Feedback's picture chooser takes an album pick of at least 256x256, which is uploaded; a smaller one is refused. */
    @Test
    public void chooseAvatarRefusesSmallPickAndUploadsLargeOne() throws Exception {
        Session.login("13900007107");
        // The feedback screen's picture list hosts the chooser.
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_feedback_picture_list);
        TextView count = screen.findViewById(R.id.tv_feedback_picture_num);
        // The refusal text is the min-size string formatted with 256 for both width and height.
        String refused = screen.getString(R.string.im_minsize_notify, 256, 256);
        // 200 is below 256 on both sides and must be refused. 300 is above it and must be
        // uploaded.
        for (int size : new int[]{200, 300}) {
            File photo = File.createTempFile("pick", ".png");
            // A plain square PNG is written to a temp file, so the pick has real pixel dimensions
            // to check.
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", photo);
            // The list is measured and laid out by hand each round so that getChildAt(0) returns a
            // view.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the add button drops a click within 500 ms
            // Child 0 is clicked in both rounds, because the refused first pick leaves the list as
            // it was.
            list.getChildAt(0).findViewById(R.id.fiv_feedback_picture).performClick();
            Session.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.photo_album) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
            // Choosing the album starts an activity. The test answers that request with the photo
            // file's Uri, as a gallery result would.
            Session.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // the small one is refused, the large one uploaded and counted
            Session.until(() -> size < 256 ? refused.equals(Session.lastToast()) : "1/4".equals(count.getText().toString()));
        }
        // The refused 200 pick added nothing, so the count of 2 reflects only the accepted 300
        // picture.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** The welcome asks api/boot and has a release newer than the installed one offered. */
    @Test
    public void welcomeOffersNewerReleaseFromBoot() throws Exception {
        Session.login("13900007106");
        // The property is set before the main screen is built and cleared once the offer appears,
        // so it is in effect during boot and does not leak into later tests.
        System.setProperty("backend.release", "99.0.0");
        OasisActivity main = Robolectric.buildActivity(OasisActivity.class).setup().get();
        // The offer is a TipsBottomDialog fragment tagged with its own class name.
        Session.until(() -> main.getSupportFragmentManager().findFragmentByTag(TipsBottomDialog.class.getName()) != null);
        System.clearProperty("backend.release");
        TipsBottomDialog offer = (TipsBottomDialog) main.getSupportFragmentManager().findFragmentByTag(TipsBottomDialog.class.getName());
        assertEquals(main.getString(R.string.have_new_version), ((TextView) offer.getView().findViewById(R.id.tv_title)).getText().toString());
    }

    /** Builds the next screen of this app that from starts. */
    private static Activity next(Activity from) throws Exception {
        // Session.started gives the intent that from launched. Its component class is loaded by
        // name and built with that same intent, so extras carry over.
        Intent next = Session.started(from);
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }
}
