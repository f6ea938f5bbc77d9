/*
 * Brings up the parts the chat page needs (router, local backend, config, ChatManager with
 * IMBridgeImpl, UnityBridge), logs in a fresh user and feeds messages through Incoming before
 * opening IMMessageListFragment for peer "42". The tests then read the laid-out rows, check that
 * tearing down the activity releases a video row's MediaPlayer, and hold the voice button to bring
 * up the recorder. tearDown releases the session manager and stops the backend, so each test
 * starts on new ones.
 */
package tv.miroro.athena.ui.fragment;

import android.Manifest;
import android.app.Application;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.component.bridge.IMBridgeImpl;
import com.miroro.oasis.session.LoginManager;
import com.miroro.zues.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.Incoming;
import tv.miroro.athena.R;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.basis.router.Router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat page shows the messages of its conversation, oldest first, each in its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMMessageListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppUtils.bindApplication(RuntimeEnvironment.getApplication());
        if (!Fresco.hasBeenInitialized()) {
            SoLoader.setInTestMode();
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        Router.init(new Router.Builder(RuntimeEnvironment.getApplication()));
        // hosts on this machine: the IM client connects once the chat page resumes
        Backend.start(0, 0);
        // the app's side of the chat, as OasisAPP sets it up
        ConfigManager.setApplication(RuntimeEnvironment.getApplication());
        ChatManager.init(new IMBridgeImpl());
        UnityBridge.Init(RuntimeEnvironment.getApplication(), null);
        IMUserInfo info = new IMUserInfo();
        // A uid unique to this run keeps sessions stored for other users out of this chat.
        info.uid = "m" + System.nanoTime();
        info.gender = "1";
        Incoming.login(info);
    }

    @After
    public void tearDown() {
        ChatSessionManager.release();
        Backend.stop();
    }

    @Test
    public void showsTheMessagesOfTheChat() {
        Incoming.receive("42", "你好");
        // A message to another peer, placed between the two to "42", must not appear in this chat,
        // which shows 2 rows in arrival order.
        Incoming.receive("43", "别处的");
        Incoming.receive("42", "在吗");

        RecyclerView list = openChat(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "42");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("你好", text(list, 0));
        assertEquals("在吗", text(list, 1));
    }

    /** Closing the chat releases the player of each video row. */
    @Test
    public void closingTheChatReleasesTheVideoPlayers() {
        // a user with a phone bound, so no bind dialog stands over the chat
        LoginManager.getInstance().getUserInfo().mAccountBinder = true;
        Incoming.receiveVideo("42", "http://localhost/v.mp4");

        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        RecyclerView list = openChat(screen.get(), "42");
        // The video row keeps its player in a private mediaPlayer field of its view, read here by
        // reflection.
        MediaPlayer player = ReflectionHelpers.getField(list.findViewHolderForAdapterPosition(0).itemView, "mediaPlayer");

        // Drives the activity to destroyed. A MediaPlayer whose shadow reports END has been
        // released.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** Opens the chat with peer over activity; returns its message list, laid out at 720x1280. */
    private static RecyclerView openChat(FragmentActivity activity, String peer) {
        IMMessageListFragment fragment = IMMessageListFragment.newInstance("all", peer);
        // commitNow attaches the fragment at once, and idling the main looper runs what it posted,
        // so its view and adapter exist before layout.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.lv_message_list);
        // An exact 720x1280 measure and layout creates view holders for the visible rows. Without
        // them findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** Holding the voice button shows the recorder (its hint, timer and avatar preview) over the chat. */
    @Test
    public void holdingTheVoiceButtonShowsTheRecorder() {
        // Robolectric reports any permission not granted this way as denied, so these are granted
        // before the button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The logged-in user gets an adorn, so the recorder's avatar preview has one to show.
        UserAdorn adorn = new UserAdorn();
        adorn.setAdorn("[1]");
        LoginManager.getInstance().getUserInfo().mUserAdorn = adorn;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IMMessageListFragment fragment = IMMessageListFragment.newInstance("all", "42");
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        // The voice button swaps in the hold-to-talk view, which must be shown before it can take
        // a touch.
        activity.findViewById(R.id.iv_btn_voice).performClick();
        View talk = activity.findViewById(R.id.tv_voice_input);
        assertTrue(talk.isShown());
        // A bare ACTION_DOWN at (1, 1) with no up event follows, so the press is still held when
        // the recorder view and its top hint are checked.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(activity.findViewById(R.id.chat_voice_record_view).isShown());
        assertTrue(activity.findViewById(R.id.tv_top_tips).isShown());
    }

    private static String text(RecyclerView list, int position) {
        // Reads the row's msg_content text. The row must already be laid out.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.msg_content)).getText().toString();
    }
}
