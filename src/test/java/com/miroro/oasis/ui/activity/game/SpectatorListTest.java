/*
 * Drives a game room end to end against the backend. The host logs in, creates a room with game id
 * 2 and enters it, then taps the spectator area. The test builds the spectator list screen from
 * the intent the game started. Because the host holds a seat, that screen offers a stand-up
 * button; after tapping it, the test expects the button hidden and the list holding the host
 * alone.
 */
package com.miroro.oasis.ui.activity.game;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.ui.Session;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Game: a seated player opens the room's spectators from the game, stands up there and is listed among them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class SpectatorListTest {

    @Test
    public void playerStandsUpFromSpectatorList() throws Exception {
        JSONObject host = Session.login("13900006704");
        long roomId = Session.createRoom(2, host.getString("token"));
        GameActivity game = Session.enterRoom(roomId).get();
        game.findViewById(R.id.view_spectator_area).performClick();
        // Session.started yields the intent the game screen started for the spectator list, so the
        // screen built below gets the same extras the game passed.
        Intent intent = Session.started(game, GameSpectatorListActivity.class.getName());
        GameSpectatorListActivity screen = Robolectric.buildActivity(GameSpectatorListActivity.class, intent).setup().get();
        View standUp = screen.findViewById(R.id.tv_game_stand_up);
        assertEquals(View.VISIBLE, standUp.getVisibility());
        CommonRecyclerViewAdapter<User> list = (CommonRecyclerViewAdapter<User>)
                ((SwipRefreshRecyclerView) screen.findViewById(R.id.rv_spectator_list)).getExtendedAdapter().getInnerAdapter();
        standUp.performClick();
        // The hidden state checked is INVISIBLE, not GONE. Waiting on both conditions together
        // keeps the exact count check below from running before the list has refreshed.
        Session.until(() -> standUp.getVisibility() == View.INVISIBLE && list.getItemCount() > 0);
        assertEquals(1, list.getItemCount());
        assertEquals(host.getJSONObject("user").getString("nickname"), list.getItem(0).getNickname());
    }
}
