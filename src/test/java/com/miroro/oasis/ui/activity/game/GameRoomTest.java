package com.miroro.oasis.ui.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Game: joining a room (as the home screen does) opens the game of that room and takes the wait dialog away. */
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
}
