/*
 * Runs the blacklist screen against the server. It blocks one user through the API, then walks the
 * app's UI to the list and taps remove, and it passes once the server's own blacklist comes back
 * empty.
 */
package tv.miroro.athena;

import android.app.Activity;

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

    /**
     * Ends the session after each test so later tests start logged out.
     */
    @After
    public void logOut() {
        Session.logOut();
    }

    @Test
    public void blockedUserShowsAndIsRemoved() throws Exception {
        // The blocked user only needs a uid, so it logs in first; the later login as "me" becomes
        // the active session whose token is used below.
        long blocked = Session.login("13900006502").getJSONObject("user").getLong("uid");
        JSONObject me = Session.login("13900006501");
        String token = me.getString("token");
        // The user is blocked through the API before the app starts, so the list screen has a row
        // to show when it loads.
        Session.call(Session.api("api/chat/blacklist/add.htm"), "blackUid=" + blocked, token);
        Activity oasis = Session.startAppAs(me);
        ((HomeTab) oasis.findViewById(com.miroro.oasis.R.id.tabs)).getChildAt(1).performClick();
        // Each screen change is polled for with Session.until instead of being assumed to happen
        // at once after the click.
        Session.until(() -> oasis.findViewById(R.id.iv_settings_entrance) != null);
        oasis.findViewById(R.id.iv_settings_entrance).performClick();
        Session.until(() -> oasis.findViewById(R.id.rl_blacklist) != null);
        oasis.findViewById(R.id.rl_blacklist).performClick();
        // the blocked user's row shows
        Session.until(() -> oasis.findViewById(R.id.tv_remove_blacklist) != null && oasis.findViewById(R.id.tv_remove_blacklist).isShown());
        // Taps the remove button on the blocked user's row.
        oasis.findViewById(R.id.tv_remove_blacklist).performClick();
        // Passes only when the server's list is empty, so it checks the removal at the server, not
        // just that the row left the screen.
        Session.until(() -> Session.call(Session.api("api/chat/blacklist/list.htm"), null, token)
                .getJSONObject("data").getJSONArray("items").length() == 0);
    }
}
