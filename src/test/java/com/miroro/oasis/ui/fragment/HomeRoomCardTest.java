/*
 * Creates a room on the server as one account, logs in a second account as the app's user, starts
 * OasisActivity and taps the first home card once the list has items. It then checks that the
 * started GameActivity intent carries the created room's id, and that the server's player list for
 * that room holds the user's uid.
 */
package com.miroro.oasis.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.game.GameActivity;
import com.miroro.oasis.utils.AppPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home tab offers a room waiting for players as its first card; tapping it opens the game in that room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class HomeRoomCardTest {

    @Test
    public void waitingRoomCardOpensTheRoom() throws Exception {
        // The first login is the host and its token creates the room; the second login is the user
        // whose seat is checked.
        long roomId = Session.createRoom(3, Session.login("13900002411").getString("token"));
        JSONObject me = Session.login("13900002412");
        MyUserInfo user = LoginManager.getInstance().getUserInfo();
        user.mLoginType = 4; // a phone login keeps this type
        AppPrefs.getInstance().saveUserInfo(user);
        AppPrefs.getInstance().setAdolescentMode(false);
        OasisActivity home = Robolectric.buildActivity(OasisActivity.class).setup().get();
        home.setWaitingWelcome(false);
        home.startApp(0);
        RecyclerView cards = home.findViewById(R.id.rv_home_page_banner);
        Session.until(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0);
        // RecyclerView creates its child views only during layout, so measuring and laying it out
        // at 720 by 1280 gives it a child at index 0 to click.
        cards.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 720, 1280);
        cards.getChildAt(0).performClick();
        Intent game = Session.started(home, GameActivity.class.getName());
        assertEquals(roomId, game.getLongExtra("roomId", 0));
        // the user is seated in it
        String players = Session.call(Session.api("api/room/get.htm?roomId=" + roomId), null, me.getString("token"))
                .getJSONObject("data").getJSONArray("players").toString();
        // The trailing comma keeps a uid from matching the start of a longer one, such as 12
        // inside 123; the players JSON is shown as the failure message.
        assertTrue(players, players.contains("\"uid\":" + me.getJSONObject("user").getLong("uid") + ","));
    }
}
