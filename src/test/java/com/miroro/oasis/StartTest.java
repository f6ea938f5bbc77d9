package com.miroro.oasis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** The start: the splash opens the main screen; with no saved token the login screen follows, with one the user is logged in and the tabs show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenThenLoginWithoutToken() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Session.pump(1500);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(OasisActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity oasis = Robolectric.buildActivity(OasisActivity.class, main).setup().get();
        Session.pump(3000);
        assertEquals(AccountActivity.class.getName(), nextStarted(oasis));
    }

    /** With a saved token the home tab shows, its cards at their height (2.5 times as wide as high), and the tabs switch. */
    @Test
    public void savedTokenShowsHomeAndTabsSwitch() throws Exception {
        Session.login("13900000002");
        MyUserInfo user = LoginManager.getInstance().getUserInfo();
        user.mLoginType = 4; // a phone login keeps this type
        AppPrefs.getInstance().saveUserInfo(user);

        Activity oasis = Robolectric.buildActivity(OasisActivity.class).setup().get();
        Session.pump(3000);
        // logged in by the token: a new user is asked the gender, not the login
        assertEquals(SetGenderActivity.class.getName(), nextStarted(oasis));
        RecyclerView cards = oasis.findViewById(R.id.rv_home_page_banner);
        cards.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 720, 1280);
        assertTrue(cards.getChildCount() > 0);
        assertEquals(288, cards.getChildAt(0).getHeight());
        ViewPager pager = oasis.findViewById(R.id.vp_main);
        HomeTab tabs = oasis.findViewById(R.id.tabs);
        assertEquals(0, pager.getCurrentItem());
        for (int tab : new int[]{1, 3, 4, 0}) {
            tabs.getChildAt(tab).performClick();
            Session.pump(200);
            assertEquals(tab, pager.getCurrentItem());
        }
    }

    /** The first screen of this app that the activity started, or null. */
    private static String nextStarted(Activity activity) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.miroro.")) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }
}
