package tv.miroro.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.SplashActivity;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.HomeTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        String token = Session.login("13900006501").getString("token");
        Session.call(Session.api("api/chat/blacklist/add.htm"), "blackUid=" + blocked, token);
        // as an earlier phone login (type 4) left it: the app logs in with the token at start
        AppPrefs.getInstance().setLastToken(token);
        AppPrefs.getInstance().setLoginType(4, null);
        LoginManager.reset();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Session.pump(1500);
        Activity oasis = Robolectric.buildActivity(OasisActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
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
