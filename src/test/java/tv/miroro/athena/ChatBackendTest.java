package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miroro.imclient.ImPeer;
import com.miroro.imclient.nav.NavItem;
import com.miroro.imclient.message.encoder.MessageEncoder;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.AddFriendActivity;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.widget.HomeTab;

import java.io.DataInputStream;
import java.net.Socket;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.Backend;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.ui.activity.FriendChatActivity;
import tv.miroro.athena.ui.activity.IMEntranceActivity;
import tv.miroro.athena.ui.activity.VideoCallActivity;
import tv.miroro.athena.ui.dialog.IMInvitationDialog;

/**
 * The chat job end to end against the servers' stand-in: A, logged in through the app, finds B, opens the chat
 * and sends a text with the screen's send button; B, on a bare IM socket, receives it and answers; the answer
 * shows in A's chat and, unread, in A's conversation list, until A leaves the chat. A new user's message
 * settings list every toggle; a video call from a chat reaches the peer's socket and ends when the peer hangs up.
 * The chat button on a user's page opens the chat with that user; a tapped mic invitation tells its inviter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class ChatBackendTest {

    /** Before the app starts: ChatManager.init takes the IM host then. */
    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once for the whole class, so every test shares one backend and its users; each test
        // registers its own phone numbers to keep apart.
        Backend.startForApp();
    }

    @After
    public void logOut() {
        // Logs out after every test so the next startAppAs begins from a clean session.
        Session.logOut();
    }

    @Test
    public void textGoesToTheFriendAndTheAnswerComesBack() throws Exception {
        JSONObject a = register("13822220001", "阿甲");
        JSONObject b = register("13822220002", "阿乙");
        // Both uids are needed to check the sender field at B and to address B's answer back to A.
        long uidA = a.getJSONObject("user").getLong("uid");
        long uidB = b.getJSONObject("user").getLong("uid");
        Activity oasis = Session.startAppAs(a);
        ((HomeTab) oasis.findViewById(com.miroro.oasis.R.id.tabs)).getChildAt(1).performClick();
        Session.until(() -> oasis.findViewById(R.id.iv_add) != null && oasis.findViewById(R.id.iv_add).isShown());

        // Declared outside the try so the chat screen can still be destroyed after B's socket has
        // closed.
        ActivityController<FriendChatActivity> chatScreen;
        // B's socket is open before A sends, so the text reaches it live; try-with-resources
        // closes it once the exchange is done.
        try (Socket socketB = imLogin(b)) {
            DataInputStream inB = new DataInputStream(socketB.getInputStream());

            oasis.findViewById(R.id.iv_add).performClick();
            // The AddFriendActivity intent the messages tab started is built by hand, because
            // Robolectric does not launch it.
            Activity find = Robolectric.buildActivity(AddFriendActivity.class, Session.started(oasis, AddFriendActivity.class.getName()))
                    .setup().get();
            EditText search = find.findViewById(com.miroro.oasis.R.id.et_search);
            search.setText("阿乙");
            // Sends the search action as if pressed on the keyboard; the result list fills from
            // the server later, hence the wait for exactly one row.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView users = find.findViewById(com.miroro.oasis.R.id.cv_find_user);
            Session.until(() -> users.getChildCount() == 1);
            users.getChildAt(0).findViewById(com.miroro.oasis.R.id.btn_chat).performClick();
            // The controller is kept, not just the activity, so the test can later run pause, stop
            // and destroy on the chat.
            chatScreen = Robolectric.buildActivity(FriendChatActivity.class, Session.started(find, FriendChatActivity.class.getName())).setup();
            Activity chat = chatScreen.get();

            ((EditText) chat.findViewById(R.id.et_text_input)).setText("你好，阿乙");
            chat.findViewById(R.id.tv_btn_send).performClick();
            // Blocks until B's socket gets the next frame, which must be A's text, sent with A's
            // uid in its user object.
            JsonObject atB = readFrame(inB);
            assertEquals("你好，阿乙", atB.get("content").getAsString());
            assertEquals(uidA, atB.getAsJsonObject("user").get("uid").getAsLong());

            // B's answer goes out as a one-element JSON array, the same framing the IM login uses,
            // addressed to A by toUid.
            socketB.getOutputStream().write(MessageEncoder.encode("[{\"type\":\"ImUserTextChatMessage\","
                    + "\"content\":\"收到\",\"toUid\":" + uidA + ",\"targetType\":1}]"));
            RecyclerView messages = chat.findViewById(R.id.lv_message_list);
            // Waits for both the sent and the received message to be in the adapter and for row 1
            // to be laid out, so both texts can be read.
            Session.until(() -> messages.getAdapter().getItemCount() == 2 && messages.findViewHolderForAdapterPosition(1) != null);
            assertEquals("你好，阿乙", ((TextView) messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.msg_content)).getText().toString());
            assertEquals("收到", ((TextView) messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.msg_content)).getText().toString());
        }
        // the answer, unread, in the conversation list
        Session.until(() -> findText(oasis.getWindow().getDecorView(), "收到") != null);
        // Goes up two parents from the text view to reach the conversation row; this depends on
        // the row layout's nesting.
        View row = (View) findText(oasis.getWindow().getDecorView(), "收到").getParent().getParent();
        assertEquals("阿乙", ((TextView) row.findViewById(R.id.tv_top)).getText().toString());
        // The badge shows 1, the single unread answer.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_notify)).getText().toString());

        // Taking the chat through pause, stop and destroy is what A leaving the chat means here;
        // after it the row's unread badge must become GONE.
        chatScreen.pause().stop().destroy();
        Session.until(() -> ((View) findText(oasis.getWindow().getDecorView(), "收到").getParent().getParent())
                .findViewById(R.id.tv_notify).getVisibility() == View.GONE);
    }

    /** A new user's message settings, opened from the messages tab, list every toggle. */
    @Test
    public void messageSettingsListEveryToggle() throws Exception {
        // A freshly registered user, so the settings show the defaults for a new account.
        Activity oasis = Session.startAppAs(register("13822220003", "阿丙"));
        ((HomeTab) oasis.findViewById(com.miroro.oasis.R.id.tabs)).getChildAt(1).performClick();
        Session.until(() -> oasis.findViewById(R.id.iv_settings_entrance) != null);
        oasis.findViewById(R.id.iv_settings_entrance).performClick();
        // Waits for one toggle row to appear; the other two must then already be present.
        Session.until(() -> oasis.findViewById(R.id.im_rl_qq_undisturbed) != null);
        assertNotNull(oasis.findViewById(R.id.im_rl_stranger_unreceived));
        assertNotNull(oasis.findViewById(R.id.im_rl_stranger_undisturbed));
    }

    /** A calls B from their chat: A's call screen opens and B's socket gets the call; B answers, then hangs up, which ends A's call. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void videoCallReachesThePeerAndEnds() throws Exception {
        // Qualifiers fix a 360x640 dp xhdpi screen, so the on-screen checks below have a known
        // size to test against.
        JSONObject a = register("13822220004", "阿丁");
        JSONObject b = register("13822220005", "阿戊");
        Activity oasis = Session.startAppAs(a);
        try (Socket socketB = imLogin(b)) {
            DataInputStream inB = new DataInputStream(socketB.getInputStream());
            // The peer is addressed only by uid, carried in the nickname field, under owner "all".
            IMEvent peer = new IMEvent(); // as a found user's chat button makes it: the uid goes as nickname
            peer.ownerId = "all";
            peer.nickname = String.valueOf(b.getJSONObject("user").getLong("uid"));
            // Records the chat intent that the next line builds the screen from.
            FriendChatActivity.start(oasis, peer);
            Activity chat = Robolectric.buildActivity(FriendChatActivity.class, Session.started(oasis, FriendChatActivity.class.getName()))
                    .setup().get();
            chat.findViewById(R.id.iv_btn_call).performClick();
            // The call button makes B's socket receive a notification frame whose type, action and
            // caller nickname are checked as sent.
            JsonObject call = readFrame(inB);
            assertEquals(4, call.get("notifyType").getAsInt());
            assertEquals(1, call.getAsJsonObject("meta").get("action").getAsInt());
            assertEquals("阿丁", call.getAsJsonObject("meta").getAsJsonObject("user").get("nickname").getAsString());
            // A's call screen is built from the intent the chat started; before any answer its
            // cancel control must be on screen.
            Activity screen = Robolectric.buildActivity(VideoCallActivity.class, Session.started(chat, VideoCallActivity.class.getName()))
                    .setup().get();
            Session.assertOnScreen(screen.findViewById(R.id.ll_cancel));
            // The notification's target key is the call id that B's agree and cancel requests
            // refer to.
            String id = call.get("notifyTargetKey").getAsString();
            // B answers through HTTP rather than the socket; the message JSON is URL-encoded
            // because it goes in a form body.
            Session.call(Session.api("api/user-linkup/agree.htm"), "id=" + id + "&message=" + URLEncoder.encode("{\"VideoCallType\":0}", "UTF-8"),
                    b.getString("token"));
            // Agreeing sends B a second frame, with action 2.
            assertEquals(2, readFrame(inB).getAsJsonObject("meta").get("action").getAsInt());
            // The call screen switches to its talking controls once the answer reaches A; mute,
            // hang-up and handsfree must then be on screen.
            Session.until(screen.findViewById(R.id.ll_talking_bottom)::isShown);
            Session.assertOnScreen(screen.findViewById(R.id.iv_mute), screen.findViewById(R.id.ll_talking_cancel),
                    screen.findViewById(R.id.iv_handsfree));
            // B hanging up through the API must end A's screen and leave a toast whose text starts
            // with the expected prefix.
            Session.call(Session.api("api/user-linkup/cancel.htm"), "id=" + id, b.getString("token"));
            Session.until(screen::isFinishing);
            assertTrue(Session.lastToast(), Session.lastToast().startsWith("通话时长"));
        }
    }

    /** The chat button on another user's page opens the chat with that user: the chat shows their name. */
    @Test
    public void homepageChatOpensWithThatUser() throws Exception {
        // B is needed only as a profile to open, so only its uid is kept.
        long uidB = register("13822220007", "阿己").getJSONObject("user").getLong("uid");
        Activity oasis = Session.startAppAs(register("13822220008", "阿庚"));
        // Opens B's homepage directly with B's uid as the "uid" extra, not through any UI path.
        Intent page = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class).putExtra("uid", uidB);
        Robolectric.buildActivity(PersonalHomepageActivity.class, page).setup().get().findViewById(com.miroro.oasis.R.id.iv_chatto).performClick();
        // The chat screen comes from the intent the homepage's chat button started.
        Activity screen = Robolectric.buildActivity(FriendChatActivity.class, Session.started(oasis, FriendChatActivity.class.getName()))
                .setup().get();
        TextView title = screen.findViewById(R.id.tv_tittle_name);
        // Polls for the title, since the chat may fill in the name after it is created.
        Session.until(() -> "阿己".equals(title.getText().toString()));
    }

    /** Tapping a mic invitation, not its join button, tells the inviter in a chat text. */
    @Test
    public void tappedMicInvitationNoticeReachesInviter() throws Exception {
        JSONObject b = register("13822220009", "阿辛");
        Activity oasis = Session.startAppAs(register("13822220010", "阿壬"));
        try (Socket socketB = imLogin(b)) {
            DataInputStream inB = new DataInputStream(socketB.getInputStream());
            KasImMessage invite = new KasImMessage(4);
            // B is the invitation's sender, so the notice about the tap must arrive on B's socket.
            invite.sender = new KasImContact(String.valueOf(b.getJSONObject("user").getLong("uid")));
            ShareMessageBody body = new ShareMessageBody();
            body.navItem = new NavItem();
            body.navItem.setType(6);
            body.navItem.setStyle(1);
            invite.body = body;
            // Adds the invitation straight to the ChatSessionManager singleton; the dialog shown
            // next reads its rows from there.
            ChatSessionManager.getInstance().addShareMessage(invite);
            IMInvitationDialog dialog = new IMInvitationDialog();
            dialog.show(((FragmentActivity) oasis).getSupportFragmentManager(), "IMInvitationDialog");
            // Waits until the dialog exists, its list has an adapter, and that adapter has at
            // least one row.
            Session.until(() -> dialog.getDialog() != null && ((RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view)).getAdapter() != null
                    && ((RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
            RecyclerView rows = dialog.getDialog().findViewById(R.id.recycler_view);
            // A dialog's list is not laid out by itself here, so it is measured at 720 wide and at
            // most 1280 high, then laid out to create row views.
            rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            rows.layout(0, 0, 720, 1280);
            // Taps the row itself, not its join button; this is the case that must send the
            // notice.
            rows.getChildAt(0).performClick();
            // The text B receives must equal the app's string resource for this notice.
            assertEquals(oasis.getString(R.string.im_mic_invite_declined), readFrame(inB).get("content").getAsString());
        }
    }

    /** In the half-screen chat a game room opens, back first closes the emoji panel, then the chat, then the screen. */
    @Test
    public void backClosesThePanelThenTheChatThenTheScreen() throws Exception {
        long uidB = register("13822220011", "阿癸").getJSONObject("user").getLong("uid");
        Activity oasis = Session.startAppAs(register("13822220012", "阿子"));
        // Opens the half-screen chat through ActivityNavigator with B's uid and name; the screen
        // is then built from the started IMEntranceActivity intent.
        tv.miroro.athena.common.ActivityNavigator.openSingleChat(oasis, String.valueOf(uidB), "阿癸", null);
        Activity screen = Robolectric.buildActivity(IMEntranceActivity.class, Session.started(oasis, IMEntranceActivity.class.getName()))
                .setup().get();
        // Opening the emoji panel sets up the first back press.
        screen.findViewById(R.id.iv_btn_emoji).performClick();
        assertTrue(screen.findViewById(R.id.chat_emoji_menu).isShown());

        // Back presses are counted: the first only hides the panel and leaves the chat's views in
        // place.
        back(screen);
        assertFalse(screen.findViewById(R.id.chat_emoji_menu).isShown());
        back(screen);
        // The second back closes the chat, so its primary menu leaves the view tree, yet the
        // screen must still be open.
        Session.until(() -> screen.findViewById(R.id.chat_primary_menu) == null);
        assertFalse(screen.isFinishing());
        // The third back finishes the screen itself.
        back(screen);
        assertTrue(screen.isFinishing());
    }

    /**
     * Sends a full key press, down then up, because Android's default back handling acts on the up
     * event; a down event alone would not go back.
     */
    private static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A bare IM socket logged in as user. */
    static Socket imLogin(JSONObject user) throws Exception {
        // Connects to the backend's IM port on the local machine, not through the app.
        Socket socket = new Socket("127.0.0.1", Backend.imPort());
        // A 60 s read timeout makes a missing frame fail the test with an exception instead of
        // blocking it forever.
        socket.setSoTimeout(60000);
        // Logs in with the user's HTTP token in a one-message frame.
        socket.getOutputStream().write(MessageEncoder.encode(
                "[{\"type\":\"ImLoginMessage\",\"token\":\"" + user.getString("token") + "\"}]"));
        // The login reply must have code 0. Reading it here also consumes that frame, so a
        // caller's first readFrame gets the next message.
        assertEquals(0, readFrame(new DataInputStream(socket.getInputStream())).get("code").getAsInt());
        return socket;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; returns null if none
     * matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition stops at once for views that are not ViewGroups, so leaves cost no
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Registers a phone at the stand-in (Session.login) and names the user; returns the login data. */
    private static JSONObject register(String mobile, String nickname) throws Exception {
        // Session.login gives the token and user object the tests need.
        JSONObject login = Session.login(mobile);
        // The nickname is URL-encoded because it is Chinese and goes in a form body.
        Session.call(Session.api("api/profile/update.htm"), "field=nickname&value=" + URLEncoder.encode(nickname, "UTF-8"),
                login.getString("token"));
        // Returns the login data, not the update reply, so callers read uid and token from it.
        return login;
    }

    /** One IM frame as the stand-in sends it (ImPeer decodes the format): its first message. */
    static JsonObject readFrame(DataInputStream in) throws Exception {
        // Parses the frame as a JSON array and returns only element 0; any further messages in the
        // same frame are dropped.
        return new JsonParser().parse(ImPeer.readFrame(in)).getAsJsonArray().get(0).getAsJsonObject();
    }
}
