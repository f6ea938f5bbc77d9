package com.miroro.oasis.ui.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.ui.fragment.dynamic.MainDynamicFindFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;


/**
 * Game: joining a room (as the home screen does) opens the game of that room and takes the wait dialog away; quick
 * match seats the user in a waiting room and opens it; room chat; the audience count follows the spectators.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class GameRoomTest {

    @Test
    public void joinRoomOpensItsGameAndDropsWaitDialog() throws Exception {
        String host = Session.login("13900006001").getString("token");
        long roomId = Session.createRoom(2, host);
        Session.login("13900006002");

        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        GameActivity.joinRoom(home, roomId);
        Intent intent = Session.started(home);
        assertEquals(2, intent.getIntExtra("gameId", 0));
        // the wait dialog over the calling screen is gone once the room answered
        assertNull(home.getSupportFragmentManager().findFragmentByTag(GlobalProgressDialog.class.getName()));
    }

    @Test
    public void chatLineIsSentToTheRoomAndListedWithOthers() throws Exception {
        String host = Session.login("13900006003").getString("token");
        long roomId = Session.createRoom(2, host);
        Session.call(Session.api("api/room/chat/send.htm"), "roomId=" + roomId + "&content=有人吗", host);
        Session.login("13900006004");
        GameActivity game = Session.enterRoom(roomId).get();
        RecyclerView list = game.findViewById(R.id.list_banrrage);
        // the room chat, polled, lists the line before this user's, then this user's
        Session.until(() -> rowsReading(list, "有人吗") > 0);
        ((EditText) game.findViewById(R.id.et_game_click_send_danmu)).setText("来了");
        game.findViewById(R.id.ib_game_danmu_send).performClick();
        Session.until(() -> rowsReading(list, "来了") > 0);
        // each line is listed once, after a further poll too
        long polls = polls();
        Session.until(() -> polls() >= polls + 2);
        assertEquals(1, rowsReading(list, "有人吗"));
        assertEquals(1, rowsReading(list, "来了"));
        JSONArray chat = Session.call(Session.api("api/room/chat/list.htm?roomId=" + roomId), null, host)
                .getJSONObject("data").getJSONArray("items");
        assertEquals("来了", chat.getJSONObject(1).getString("content"));
    }

    /** The room chat polls the app has sent. */
    private static long polls() {
        return ShadowLog.getLogsForTag("MyHttpManager").stream().filter(l -> l.msg.equals("GET api/room/chat/list.htm")).count();
    }

    private static int rowsReading(RecyclerView list, String line) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_danmu_content)).getText().toString().contains(line)) {
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void quickMatchOpensTheRoomItSeatsTheUserIn() throws Exception {
        JSONObject me = Session.login("13900006010");
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainDynamicFindFragment()).commitNow();
        home.findViewById(R.id.tv_find_header_who_is_undercover).performClick();
        Intent intent = Session.started(home);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("gameId", 0));
        // the room opened is the one the user was seated in
        JSONArray seats = Session.call(Session.api("api/room/get.htm?roomId=" + intent.getLongExtra("roomId", 0)), null,
                me.getString("token")).getJSONObject("data").getJSONArray("players");
        assertTrue(seats.toString().contains("\"uid\":" + me.getJSONObject("user").getLong("uid") + ","));
    }

    @Test
    public void audienceCountFollowsWhoWatchesTheGame() throws Exception {
        String host = Session.login("13900006007").getString("token");
        long roomId = Session.createRoom(4, host);
        String watcher = Session.login("13900006008").getString("token");
        String me = Session.login("13900006009").getString("token");
        for (String token : new String[]{me, host}) {
            Session.call(Session.api("api/room/join.htm"), "roomId=" + roomId, token);
            Session.call(Session.api("api/room/ready.htm"), "roomId=" + roomId + "&ready=true", token);
        }
        GameActivity game = Session.enterRoom(roomId).get();
        TextView audience = game.findViewById(R.id.tv_audience_num);
        assertEquals("0", audience.getText().toString());
        // once the game runs (after the count-down), who joins watches it
        Session.until(() -> status(roomId, host) < -1 || status(roomId, host) > 0);
        Session.call(Session.api("api/room/join.htm"), "roomId=" + roomId, watcher);
        // the room, polled, counts the watcher
        Session.until(() -> "1".equals(audience.getText().toString()));
    }

    private static int status(long roomId, String token) throws Exception {
        return Session.call(Session.api("api/room/get.htm?roomId=" + roomId), null, token).getJSONObject("data")
                .getJSONObject("room").getInt("status");
    }
}
