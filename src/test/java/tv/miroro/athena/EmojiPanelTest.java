package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.activity.FriendChatActivity;

/**
 * The chat's emoji panel against the servers' stand-in: opening it lists the server's packs; picking
 * a paid item buys it (after the confirm dialog), fetches its material, has the engine render it and
 * sends it to the peer, twice in a row; one the user cannot pay for is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class EmojiPanelTest {

    @After
    public void logOut() {
        Session.logOut();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void panelListsThePacksAndPickingOneBuysItAndSendsIt() throws Exception {
        JSONObject peerLogin = Session.login("13900006402");
        long peer = peerLogin.getJSONObject("user").getLong("uid");
        JSONObject me = Session.login("13900006401");
        String token = me.getString("token");
        Session.saveLook(token, "{\"faceups\":{}}", "1");
        Activity oasis = Session.startAppAs(me);
        IMEvent event = new IMEvent();
        event.ownerId = "all";
        event.nickname = String.valueOf(peer);
        FriendChatActivity.start(oasis, event);
        Activity chat = Robolectric.buildActivity(FriendChatActivity.class, Session.started(oasis, FriendChatActivity.class.getName()))
                .setup().get();

        chat.findViewById(R.id.iv_btn_emoji).performClick();
        RecyclerView grid = chat.findViewById(R.id.emoji_viewPager);
        Session.until(() -> grid.getChildCount() == 3);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_emoji_menu).getVisibility());
        RecyclerView tabs = chat.findViewById(R.id.emoji_tabs);
        assertEquals(3, tabs.getAdapter().getItemCount());
        assertEquals(3, tabs.getChildCount()); // each pack's tab on the strip, none only after a swipe
        Session.assertOnScreen(tabs.getChildAt(2));
        // an item priced in points the user lacks is refused: the points page is offered, the item stays unowned
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        grid.getChildAt(1).performClick();
        FragmentManager dialogs = ((FragmentActivity) chat).getSupportFragmentManager();
        Session.until(() -> dialogs.findFragmentByTag("OptionTipsDialog") != null);
        DialogFragment ask = (DialogFragment) dialogs.findFragmentByTag("OptionTipsDialog");
        ask.getDialog().findViewById(R.id.tv_yes).performClick();
        Session.until(() -> dialogs.findFragmentByTag("OptionTipsDialog") != ask && dialogs.findFragmentByTag("OptionTipsDialog") != null);
        Dialog refused = ((DialogFragment) dialogs.findFragmentByTag("OptionTipsDialog")).getDialog();
        assertEquals("积分不足", ((TextView) refused.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.iv_select_option_owned).getVisibility());
        refused.findViewById(R.id.tv_no).performClick();
        tabs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        View angry = grid.getChildAt(2);
        assertEquals("生气", ((TextView) angry.findViewById(R.id.tv_select_option_name)).getText().toString());
        assertEquals("10", ((TextView) angry.findViewById(R.id.tv_select_option_price)).getText().toString());

        angry.performClick();
        Session.until(() -> dialogs.findFragmentByTag("OptionTipsDialog") != null);
        ((DialogFragment) dialogs.findFragmentByTag("OptionTipsDialog")).getDialog().findViewById(R.id.tv_yes).performClick();
        Session.until(() -> grid.getChildAt(2).findViewById(R.id.iv_select_option_owned).getVisibility() == View.VISIBLE);
        JSONObject list = Session.call(Session.api("api/pocket/get-chat-list.htm"), null, token).getJSONObject("data");
        assertEquals(90, list.getInt("coin"));
        assertTrue(list.getJSONArray("pockets").getJSONObject(0).getJSONArray("items").getJSONObject(2).getBoolean("owned"));
        // the material comes down (the downloader's messages are delayed ones), the engine renders it and it goes to the
        // peer; the sender's row shows it sent once the server's echo is back; a second one sent then goes the same way
        RecyclerView rows = chat.findViewById(R.id.lv_message_list);
        try (Socket socket = ChatBackendTest.imLogin(peerLogin)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            for (int sent = 1; sent <= 2; sent++) {
                int count = sent;
                Session.until(() -> in.available() > 0 && shown(rows, count));
                JsonObject atPeer = ChatBackendTest.readFrame(in);
                assertEquals("ImUserPocketChatMessage", atPeer.get("type").getAsString());
                assertEquals(103, atPeer.get("pocketId").getAsInt());
                if (sent == 1) {
                    grid.getChildAt(2).performClick();
                }
            }
        }
        assertEquals("pocket_103", new String(Files.readAllBytes(
                new File(UnityBridge.Ins().GetResourcePath(), "pocket/pocket_103.u3d").toPath()), "UTF-8"));
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.rl_loading).getVisibility());
    }

    /** Whether the chat lists count own emojis, each shown as sent (no progress, no resend). */
    private static boolean shown(RecyclerView rows, int count) {
        int done = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            done += row.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                    && row.findViewById(R.id.iv_resend).getVisibility() == View.GONE ? 1 : 0;
        }
        return done == count;
    }
}
