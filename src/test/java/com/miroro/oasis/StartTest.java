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

    /**
     * With a saved token the home tab shows, its cards at their height (2.5 times as wide as high), and the tabs switch;
     * on a phone's screen the home cards and icons, the timeline's lists and the own page's profile have room.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void savedTokenShowsHomeAndTabsSwitch() throws Exception {
        String token = Session.login("13900000002").getString("token");
        Session.call(Session.api("api/timeline/add.htm"), "content=%23夜跑%23十公里", token);
        MyUserInfo user = LoginManager.getInstance().getUserInfo();
        user.mLoginType = 4; // a phone login keeps this type
        AppPrefs.getInstance().saveUserInfo(user);

        Activity oasis = Robolectric.buildActivity(OasisActivity.class).setup().get();
        Session.pump(3000);
        // logged in by the token: a new user is asked the gender, not the login
        assertEquals(SetGenderActivity.class.getName(), nextStarted(oasis));
        RecyclerView cards = oasis.findViewById(R.id.rv_home_page_banner);
        assertTrue(cards.getChildCount() > 0);
        assertEquals(288, cards.getChildAt(0).getHeight());
        Session.onScreen(cards.getChildAt(0), oasis.findViewById(R.id.cl_icon_container), oasis.findViewById(R.id.ll_edit_icons),
                oasis.findViewById(R.id.iv_browse));
        ViewPager pager = oasis.findViewById(R.id.vp_main);
        HomeTab tabs = oasis.findViewById(R.id.tabs);
        assertEquals(0, pager.getCurrentItem());
        for (int tab : new int[]{1, 3, 4, 0}) {
            tabs.getChildAt(tab).performClick();
            Session.pump(200);
            assertEquals(tab, pager.getCurrentItem());
        }
        tabs.getChildAt(3).performClick();
        Session.pump(200);
        RecyclerView topics = oasis.findViewById(R.id.rv_topic_list);
        RecyclerView posts = ((View) topics.getParent()).findViewById(R.id.rv_dynamics);
        Session.onScreen(oasis.findViewById(R.id.banner_find_header), topics.getChildAt(0), posts.getChildAt(0),
                oasis.findViewById(R.id.iv_find_dynamic_publish));
        tabs.getChildAt(4).performClick();
        Session.pump(200);
        Session.onScreen(oasis.findViewById(R.id.ftv_avatar), oasis.findViewById(R.id.tv_nickname), oasis.findViewById(R.id.iv_more),
                oasis.findViewById(R.id.psts_top_title_tab), oasis.findViewById(R.id.vp_mine));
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
