package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.activity.FriendChatActivity;

/**
 * The chat's emoji panel against the servers' stand-in: opening it lists the server's packs; picking
 * a paid item buys it (after the confirm dialog), fetches its material, has the engine render it and
 * sends it to the peer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class EmojiPanelTest {

    @After
    public void logOut() {
        Session.logOut();
    }

    @Test
    public void panelListsThePacksAndPickingOneBuysItAndSendsIt() throws Exception {
        JSONObject peerLogin = Session.login("13900006402");
        long peer = peerLogin.getJSONObject("user").getLong("uid");
        JSONObject me = Session.login("13900006401");
        String token = me.getString("token");
        Session.call(Session.api("api/adorn/save.htm"), "faceupId=1&avatarId=1&adornIds=1", token);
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
        assertEquals(3, ((RecyclerView) chat.findViewById(R.id.emoji_tabs)).getAdapter().getItemCount());
        View angry = grid.getChildAt(2);
        assertEquals("生气", ((TextView) angry.findViewById(R.id.tv_select_option_name)).getText().toString());
        assertEquals("10", ((TextView) angry.findViewById(R.id.tv_select_option_price)).getText().toString());

        angry.performClick();
        Session.until(() -> ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("OptionTipsDialog") != null);
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) chat).getSupportFragmentManager()
                .findFragmentByTag("OptionTipsDialog");
        confirm.getDialog().findViewById(R.id.tv_yes).performClick();
        Session.until(() -> grid.getChildAt(2).findViewById(R.id.iv_select_option_owned).getVisibility() == View.VISIBLE);
        JSONObject list = Session.call(Session.api("api/pocket/get-chat-list.htm"), null, token).getJSONObject("data");
        assertEquals(90, list.getInt("coin"));
        assertTrue(list.getJSONArray("pockets").getJSONObject(0).getJSONArray("items").getJSONObject(2).getBoolean("owned"));
        // the material comes down (the downloader's messages are delayed ones), the engine renders it and it goes to the peer
        try (Socket socket = ChatBackendTest.imLogin(peerLogin)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Session.until(() -> in.available() > 0);
            JsonObject atPeer = ChatBackendTest.readFrame(in);
            assertEquals("ImUserPocketChatMessage", atPeer.get("type").getAsString());
            assertEquals(103, atPeer.get("pocketId").getAsInt());
        }
        assertEquals("pocket_103", new String(Files.readAllBytes(
                new File(UnityBridge.Ins().GetResourcePath(), "pocket/pocket_103.u3d").toPath()), "UTF-8"));
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.rl_loading).getVisibility());
    }
}
