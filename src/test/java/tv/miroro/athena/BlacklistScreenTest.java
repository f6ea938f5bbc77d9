package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.widget.HomeTab;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The blacklist, opened from the messages tab's settings, shows the blocked user's row under its count
 * header; its remove button takes the user off the list at the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class BlacklistScreenTest {

    @After
    public void logOut() {
        Session.logOut();
    }

    @Test
    public void blockedUserShowsAndIsRemoved() throws Exception {
        long blocked = Session.login("13900006502").getJSONObject("user").getLong("uid");
        JSONObject me = Session.login("13900006501");
        String token = me.getString("token");
        Session.call(Session.api("api/chat/blacklist/add.htm"), "blackUid=" + blocked, token);
        Activity oasis = Session.startAppAs(me);
        ((HomeTab) oasis.findViewById(com.miroro.oasis.R.id.tabs)).getChildAt(1).performClick();
        Session.pump(200);
        oasis.findViewById(R.id.iv_settings_entrance).performClick();
        Session.pump(500);
        oasis.findViewById(R.id.rl_blacklist).performClick();
        View remove = null;
        for (int i = 0; i < 50 && (remove == null || !remove.isShown()); i++) {
            Session.pump(100);
            remove = oasis.findViewById(R.id.tv_remove_blacklist);
        }
        assertTrue("the blocked user's row does not show", remove != null && remove.isShown());
        remove.performClick();
        Session.pump(1000);
        assertEquals(0, Session.call(Session.api("api/chat/blacklist/list.htm"), null, token)
                .getJSONObject("data").getJSONArray("items").length());
    }
}
