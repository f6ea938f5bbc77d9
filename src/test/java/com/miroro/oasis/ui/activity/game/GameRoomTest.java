package com.miroro.oasis.ui.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Game: joining a room opens the game of that room and takes the wait dialog away; the prepare button readies the player, and with all seated ready the game starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class GameRoomTest {

    @Test
    public void joinRoomThenReadyStartsGame() throws Exception {
        String host = Session.login("13900006001").getString("token");
        long roomId = Session.call(Session.api("api/room/create.htm"), "gameId=2&name=test", host)
                .getJSONObject("data").getJSONObject("room").getLong("roomId");
        Session.call(Session.api("api/room/ready.htm"), "roomId=" + roomId + "&ready=true", host);
        Session.login("13900006002");
        // the splash screen starts the avatar engine before any screen shows
        UnityBridge.Init(RuntimeEnvironment.getApplication(), null);

        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        GameActivity.joinRoom(home, roomId);
        Session.pump(1500);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("gameId", 0));
        // the wait dialog over the calling screen is gone once the room answered
        assertNull(home.getSupportFragmentManager().findFragmentByTag(GlobalProgressDialog.class.getName()));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        Session.pump(1500);
        game.findViewById(R.id.btn_game_content_prepare).performClick();
        Session.pump(1500);
        JSONObject room = Session.call(Session.api("api/room/get.htm?roomId=" + roomId), null, host)
                .getJSONObject("data").getJSONObject("room");
        assertEquals(-2, room.getInt("status"));
    }
}
