/*
 * One user posts two timeline entries whose content is a #...# topic. A second user, with a saved
 * look, is logged in and opens the challenge screen, which is expected to show the later post
 * first. The test likes that challenge, answers it in text, checks the comment through the
 * backend, shares from the success dialog, changes to the other challenge, and records a voice
 * answer held for three seconds. A second test checks that start sends a logged-out user to the
 * account screen, and starts nothing on the application once a user without a look is logged in.
 */
package com.miroro.oasis.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.myhttp.UserInfoParser;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.login.AccountActivity;
import com.miroro.oasis.ui.dialog.DynamicCommentSuccessDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Soul-torture challenge: a logged-in user with an avatar likes a challenge, answers it in text, shares it and changes to the next. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class SoulTortureChallengeTest {

    /** Logs the app in as mobile (a new user, who saved a look first when look is not null) the way a login answer is parsed. */
    private static void login(String mobile, String look) throws Exception {
        // Session.login registers the user and saves it. The steps below then replace the saved
        // record with one parsed from a login-token answer.
        String token = Session.login(mobile).getString("token");
        if (look != null) {
            // The look is uploaded as the face data file, and "1" is the single item worn.
            Session.saveLook(token, look, "1");
        }
        // Asked only after the look is saved, so the user record in this answer is taken after the
        // upload.
        JSONObject reply = Session.call(Session.api("api/user/login-token.htm"), "token=" + token, null);
        // Replaces the user that Session.login put in LoginManager with the parsed one.
        LoginManager.getInstance().setUserInfo((MyUserInfo) UserInfoParser.parse(reply, false).mData);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void challengeIsLikedAnsweredAndChanged() throws Exception {
        // The setter posts both challenges with its own token. The app's user becomes the second
        // login below.
        String setter = Session.login("13900006101").getString("token");
        Session.call(Session.api("api/timeline/add.htm"), "style=0&content=#最怕什么#", setter);
        // Only the second post's id is kept: it is the challenge shown first and the one answered
        // below.
        long id = Session.call(Session.api("api/timeline/add.htm"), "style=0&content=#最想去哪#", setter)
                .getJSONObject("data").getLong("id");
        // A minimal face JSON is enough for this user to have a saved look.
        login("13900006102", "{\"faceups\":{}}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // start queues its intent on home, and that intent is used to build the real screen.
        SoulTortureChallengeActivity.start(home);
        SoulTortureChallengeActivity screen = Robolectric.buildActivity(SoulTortureChallengeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView title = screen.findViewById(R.id.tv_challenge_topic_title);
        // The title is expected without the # marks of the posted content.
        Session.until(() -> "最想去哪".equals(title.getText().toString()));
        Session.assertOnScreen(screen.findViewById(R.id.tv_challenge_voice), screen.findViewById(R.id.iv_challenge_text_send));
        // nothing recorded yet: the voice answer's play, rerecord and send are not offered
        for (int button : new int[]{R.id.tv_challenge_voice_play, R.id.tv_challenge_voice_rerecord, R.id.tv_challenge_voice_send}) {
            assertFalse(screen.findViewById(button).isShown());
        }
        screen.findViewById(R.id.iv_challenge_zan).performClick();
        // A single like from this new user should bring the count to 1.
        Session.until(() -> "1".equals(((TextView) screen.findViewById(R.id.tv_challenge_zan_num)).getText().toString()));

        ((EditText) screen.findViewById(R.id.et_challenge_text_input)).setText("去海边");
        screen.findViewById(R.id.iv_challenge_text_send).performClick();
        // The success dialog marks the text answer as sent. The comment list is then read back as
        // the setter, and its first item must hold the typed text.
        Session.until(() -> screen.getSupportFragmentManager().findFragmentByTag(DynamicCommentSuccessDialog.class.getName()) != null);
        JSONObject answer = Session.call(Session.api("api/timeline/comments.htm?timelineId=" + id), null, setter)
                .getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals("去海边", answer.getString("content"));
        // the answer's dialog shares the challenge to QQ: the share reaches the platform (no client here)
        ((DynamicCommentSuccessDialog) screen.getSupportFragmentManager().findFragmentByTag(DynamicCommentSuccessDialog.class.getName()))
                .getView().findViewById(R.id.tv_share_qq).performClick();
        // share_failed is the expected outcome here, and waiting for it lets the share finish
        // before the screen moves on.
        Session.until(() -> screen.getString(R.string.share_failed).equals(Session.lastToast()));

        // Changing goes to the other challenge the setter posted.
        screen.findViewById(R.id.tv_challenge_change).performClick();
        Session.until(() -> "最怕什么".equals(title.getText().toString()));

        // a voice answer held for 3 s offers its playback and its send
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View voice = screen.findViewById(R.id.tv_challenge_voice);
        // The down event at (1,1) inside the view starts the hold. The up event is sent only after
        // the timer reads 00:03, which until reaches by moving the looper clock with real time, so
        // this step takes at least three seconds.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Session.until(() -> "00:03".equals(((TextView) screen.findViewById(R.id.tv_challenge_voice_timer_seconds)).getText().toString()));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // After release the play button appears. Play and send are then checked to be laid out on
        // screen.
        Session.until(() -> screen.findViewById(R.id.tv_challenge_voice_play).isShown());
        Session.assertOnScreen(screen.findViewById(R.id.tv_challenge_voice_play), screen.findViewById(R.id.tv_challenge_voice_send));
    }

    @Test
    public void startNeedsLoginAndAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the user makes start see no login, so it opens AccountActivity on the
        // application.
        LoginManager.getInstance().clearUserInfo();
        SoulTortureChallengeActivity.start(app);
        assertEquals(AccountActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Logged in without a look.
        login("13900006103", null);
        SoulTortureChallengeActivity.start(app);
        // With a user logged in, start opens nothing on the application.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
