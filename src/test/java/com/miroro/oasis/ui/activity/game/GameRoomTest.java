package com.miroro.oasis.ui.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Game: joining a room (as the home screen does) opens the game of that room and takes the wait dialog away; room chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class GameRoomTest {

    @Test
    public void joinRoomOpensItsGameAndDropsWaitDialog() throws Exception {
        String host = Session.login("13900006001").getString("token");
        long roomId = Session.call(Session.api("api/room/create.htm"), "gameId=2&name=test", host)
                .getJSONObject("data").getJSONObject("room").getLong("roomId");
        Session.login("13900006002");

        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        GameActivity.joinRoom(home, roomId);
        Session.pump(1500);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("gameId", 0));
        // the wait dialog over the calling screen is gone once the room answered
        assertNull(home.getSupportFragmentManager().findFragmentByTag(GlobalProgressDialog.class.getName()));
    }

    @Test
    public void chatLineIsSentToTheRoomAndListedWithOthers() throws Exception {
        String host = Session.login("13900006003").getString("token");
        long roomId = Session.call(Session.api("api/room/create.htm"), "gameId=2&name=test", host)
                .getJSONObject("data").getJSONObject("room").getLong("roomId");
        Session.call(Session.api("api/room/chat/send.htm"), "roomId=" + roomId + "&content=有人吗", host);
        Session.login("13900006004");
        UnityBridge.Init(RuntimeEnvironment.getApplication(), null);
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        GameActivity.joinRoom(home, roomId);
        Session.pump(1500);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Session.pump(1500);
        RecyclerView list = game.findViewById(R.id.list_banrrage);
        int shown = list.getAdapter().getItemCount();
        ((EditText) game.findViewById(R.id.et_game_click_send_danmu)).setText("来了");
        game.findViewById(R.id.ib_game_danmu_send).performClick();
        Session.pump(1000);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        Session.pump(1500);
        JSONArray chat = Session.call(Session.api("api/room/chat/list.htm?roomId=" + roomId), null, host)
                .getJSONObject("data").getJSONArray("items");
        assertEquals("来了", chat.getJSONObject(1).getString("content"));
        assertEquals(shown + 1, list.getAdapter().getItemCount());
    }
}
