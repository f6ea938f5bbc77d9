package com.miroro.oasis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miroro.oasis.bean.HomePageCard;
import com.miroro.oasis.constants.H5DialogOptions;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.guide.GuideView;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.H5Activity;
import com.miroro.oasis.ui.activity.MineActivity;
import com.miroro.oasis.ui.activity.profile.AvatarCenterActivity;
import com.miroro.oasis.ui.dialog.AdolescentFunctionRestrictDialog;
import com.miroro.oasis.ui.dialog.H5CenterDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.ui.dialog.TipsBottomDialog;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.HomeTab;
import com.miroro.zues.utils.ActivityStack;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Once the welcome screen is done the tab bar switches the main screen's pages and moves its
 * highlight; in adolescent mode only home and the own page open. The home tab shows the server's cards
 * and check-in; a logout leaves no user behind.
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

    /**
     * The home tab shows the server's cards, a web page card opens its page, the soul-torture card asks a new user (no
     * look yet) to build one first and the prompt opens the avatar centre, and check-in opens the day's frame.
     */
    @Test
    public void homeCardsOpenAndCheckInShowsItsFrame() throws Exception {
        String token = Session.login("13900007301").getString("token");
        MyUserInfo user = LoginManager.getInstance().getUserInfo();
        user.mLoginType = 4; // a phone login keeps this type
        AppPrefs.getInstance().saveUserInfo(user);
        AppPrefs.getInstance().setAdolescentMode(false);
        OasisActivity activity = startMain();
        JSONArray served = Session.call(Session.api("api/index.htm"), null, token).getJSONObject("data").getJSONArray("banners");
        RecyclerView cards = activity.findViewById(R.id.rv_home_page_banner);
        Session.until(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == served.length());
        cards.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 720, 1280);
        List<HomePageCard> shown = ((CommonRecyclerViewAdapter<HomePageCard>) cards.getAdapter()).getData();
        int page = -1;
        int soul = -1;
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(served.getJSONObject(i).getString("targetKey"), shown.get(i).getTargetKey());
            page = shown.get(i).getType() == 4 ? i : page;
            soul = shown.get(i).getType() == 3 && "5".equals(shown.get(i).getTargetKey()) ? i : soul;
        }
        cards.findViewHolderForAdapterPosition(page).itemView.performClick();
        assertEquals(shown.get(page).getTargetKey(), Session.started(activity, H5Activity.class.getName()).getBundleExtra("extra").getString("mH5Url"));
        cards.scrollToPosition(soul);
        cards.layout(0, 0, 720, 1280);
        cards.findViewHolderForAdapterPosition(soul).itemView.performClick();
        Session.until(() -> activity.getSupportFragmentManager().findFragmentByTag(TipsBottomDialog.class.getName()) != null
                && activity.getSupportFragmentManager().findFragmentByTag(TipsBottomDialog.class.getName()).getView() != null);
        activity.getSupportFragmentManager().findFragmentByTag(TipsBottomDialog.class.getName()).getView().findViewById(R.id.bt_done).performClick();
        Session.started(activity, AvatarCenterActivity.class.getName());
        activity.findViewById(R.id.iv_check_in).performClick();
        Session.until(() -> activity.getSupportFragmentManager().findFragmentByTag(H5CenterDialog.class.getName()) != null);
        H5DialogOptions frame = (H5DialogOptions) activity.getSupportFragmentManager().findFragmentByTag(H5CenterDialog.class.getName())
                .getArguments().getSerializable("H5DialogOptions");
        assertEquals(Session.api("m/check-in.htm"), frame.getH5Url());
    }

    /** A new user's home shows the slide-card guide over the video and marks it shown. */
    @Test
    public void newUserHomeShowsTheSlideGuide() throws Exception {
        AppPrefs.getInstance().setAdolescentMode(false);
        // the settings object outlives a test: an earlier one may have shown the guide
        AppPrefs.getInstance().setNoviceGuideSlideCardDone(false);
        OasisActivity activity = startMain();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Session.until(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof GuideView);
        assertTrue(AppPrefs.getInstance().isNoviceGuideSlideCardDone());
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
        // shown over the newest screen (an earlier test's main screen may still count)
        Session.until(() -> ((FragmentActivity) ActivityStack.getTopActivity()).getSupportFragmentManager()
                .findFragmentByTag(AdolescentFunctionRestrictDialog.class.getName()) != null);
        AdolescentFunctionRestrictDialog dialog = (AdolescentFunctionRestrictDialog) ((FragmentActivity) ActivityStack.getTopActivity())
                .getSupportFragmentManager().findFragmentByTag(AdolescentFunctionRestrictDialog.class.getName());
        assertEquals("青少年模式下无法使用该功能",
                ((TextView) dialog.getDialog().findViewById(R.id.tv_adolescent_model_content)).getText().toString());
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
    }

    /** Logging out from the mine screen ends the session in the app too: no user, no token, no saved user. */
    @Test
    public void logoutForgetsTheUser() throws Exception {
        Session.login("13900008801");
        LoginManager.getInstance().getUserInfo().mLoginType = 4; // a phone login keeps this type
        startMain();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // the row takes taps once the profile is shown
        Session.until(() -> ((TextView) mine.findViewById(R.id.tv_mine_id)).getText().length() > 0);
        mine.findViewById(R.id.tv_logout).performClick();
        Session.until(() -> mine.getSupportFragmentManager().findFragmentByTag(OptionTipsDialog.class.getName()) != null);
        OptionTipsDialog tips = (OptionTipsDialog) mine.getSupportFragmentManager().findFragmentByTag(OptionTipsDialog.class.getName());
        tips.getDialog().findViewById(R.id.tv_yes).performClick();
        Session.until(() -> !LoginManager.getInstance().isUserLoggedIn());
        assertNull(MyHttpManager.token);
        assertNull(AppPrefs.getInstance().getUserInfo());
    }
}
