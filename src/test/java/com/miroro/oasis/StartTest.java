package com.miroro.oasis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.SplashActivity;
import com.miroro.oasis.ui.activity.login.AccountActivity;
import com.miroro.oasis.ui.activity.profile.SetGenderActivity;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.HomeTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The start: the splash opens the main screen; with no saved token the login screen follows, with one the user is logged in and the tabs show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenThenLoginWithoutToken() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = Session.started(splash);
        assertEquals(OasisActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity oasis = Robolectric.buildActivity(OasisActivity.class, main).setup().get();
        assertEquals(AccountActivity.class.getName(), Session.started(oasis).getComponent().getClassName());
    }

    /**
     * With a saved token the home tab shows, its cards at their height (2.5 times as wide as high) in the list as the
     * window lays it out, and the tabs switch. The boot and the login fetch the adorn's basic, and the engine is asked
     * to generate the own role once.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void savedTokenShowsHomeAndTabsSwitch() throws Exception {
        Session.login("13900000002");
        MyUserInfo user = LoginManager.getInstance().getUserInfo();
        user.mLoginType = 4; // a phone login keeps this type
        AppPrefs.getInstance().saveUserInfo(user);

        Activity oasis = Robolectric.buildActivity(OasisActivity.class).setup().get();
        // logged in by the token: a new user is asked the gender, not the login
        assertEquals(SetGenderActivity.class.getName(), Session.started(oasis).getComponent().getClassName());
        Session.until(() -> generated() > 0);
        RecyclerView cards = oasis.findViewById(R.id.rv_home_page_banner);
        Session.until(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0 && !cards.isLayoutRequested());
        assertTrue("the card list is " + cards.getWidth() + "x" + cards.getHeight() + " px in a window of "
                + oasis.getWindow().getDecorView().getHeight() + " px", cards.getChildCount() > 0);
        View card = cards.getChildAt(0);
        assertTrue(card.getHeight() > 0 && cards.getHeight() >= card.getHeight());
        assertEquals(card.getWidth() / 2.5, card.getHeight(), 1);
        ViewPager pager = oasis.findViewById(R.id.vp_main);
        HomeTab tabs = oasis.findViewById(R.id.tabs);
        assertEquals(0, pager.getCurrentItem());
        for (int tab : new int[]{1, 3, 4, 0}) {
            tabs.getChildAt(tab).performClick();
            Session.until(() -> pager.getCurrentItem() == tab);
        }
        assertEquals(1, generated());
    }

    /** How often the engine was asked to generate a role. */
    private static long generated() {
        return ShadowLog.getLogsForTag("UnityBridge").stream().filter(l -> l.msg.startsWith("Android->Unity GenerateRole:")).count();
    }
}
