package com.miroro.oasis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.bean.HomePageCard;
import com.miroro.oasis.bean.HomePageCardsResponse;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.MineActivity;
import com.miroro.oasis.ui.dialog.AdolescentFunctionRestrictDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.ui.fragment.HomePageFragment;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.HomeTab;
import com.miroro.zues.utils.ActivityStack;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Once the welcome screen is done the tab bar switches the main screen's pages and moves its
 * highlight; the home tab's cards bind; in adolescent mode only home and the own page open; a logout leaves no
 * user behind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class OasisActivityTest {

    private OasisActivity startMain() {
        OasisActivity activity = Robolectric.buildActivity(OasisActivity.class).setup().get();
        activity.setWaitingWelcome(false);
        activity.startApp(0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Before
    public void setUp() {
        // The splash screen starts the engine before the main screen opens.
        UnityBridge.Init(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void tabsSwitchPages() {
        AppPrefs.getInstance().setAdolescentMode(false);
        OasisActivity activity = startMain();
        HomeTab tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(4).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void adolescentModeKeepsRestrictedTabsClosed() throws Exception {
        OasisActivity activity = startMain();
        // set after the start, which takes the mode the server reports
        AppPrefs.getInstance().setAdolescentMode(true);
        HomeTab tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        tabs.getChildAt(3).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
        Session.pump(200);
        // shown over the newest screen (an earlier test's main screen may still count)
        AdolescentFunctionRestrictDialog dialog = (AdolescentFunctionRestrictDialog) ((FragmentActivity) ActivityStack.getTopActivity())
                .getSupportFragmentManager().findFragmentByTag(AdolescentFunctionRestrictDialog.class.getName());
        assertEquals("青少年模式下无法使用该功能",
                ((TextView) dialog.getDialog().findViewById(R.id.tv_adolescent_model_content)).getText().toString());
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
    }

    /** The home tab's card list binds its cards, the last with the wider gap (the users the server offers, handed over as the index hands its banners). */
    @Test
    public void homeCardsBind() throws Exception {
        Session.login("13900008802");
        String token = Session.login("13900008803").getString("token");
        OasisActivity activity = startMain();
        List<HomePageCard> cards = JsonUtils.fromJson(Session.call(Session.api("api/user/home-page.htm"), null, token).toString(),
                HomePageCardsResponse.class).getData().getNavItems().getItems();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment) {
                ((HomePageFragment) f).showCards(cards);
            }
        }
        RecyclerView list = activity.findViewById(R.id.rv_home_page_banner);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(cards.size(), list.getChildCount());
        View last = list.getChildAt(cards.size() - 1);
        assertEquals(DensityUtils.dp2px(activity, 40), ((ViewGroup.MarginLayoutParams) last.getLayoutParams()).bottomMargin);
    }

    /** Logging out from the mine screen ends the session in the app too: no user, no token, no saved user. */
    @Test
    public void logoutForgetsTheUser() throws Exception {
        Session.login("13900008801");
        LoginManager.getInstance().getUserInfo().mLoginType = 4; // a phone login keeps this type
        startMain();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        Session.pump(1500);
        mine.findViewById(R.id.tv_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OptionTipsDialog tips = (OptionTipsDialog) mine.getSupportFragmentManager().findFragmentByTag(OptionTipsDialog.class.getName());
        tips.getDialog().findViewById(R.id.tv_yes).performClick();
        Session.pump(1000);
        assertFalse(LoginManager.getInstance().isUserLoggedIn());
        assertNull(MyHttpManager.token);
        assertNull(AppPrefs.getInstance().getUserInfo());
    }
}
