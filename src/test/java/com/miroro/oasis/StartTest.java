package com.miroro.oasis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Model.Common.FaceupOption;
import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;
import com.jalvebex.unity3d.unity.Model.Massage.FaceupGetDataBack;
import com.miroro.oasis.bean.AvatarBeans.AvatarFaceCategory;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.myhttp.UserInfoParser;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.SplashActivity;
import com.miroro.oasis.ui.adapter.AvatarGriddingSelectOptionsAdapter;
import com.miroro.oasis.ui.activity.login.AccountActivity;
import com.miroro.oasis.ui.activity.profile.AvatarCenterActivity;
import com.miroro.oasis.ui.activity.profile.SetGenderActivity;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.BasePointSeekBar;
import com.miroro.oasis.widget.HomeTab;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.utils.JsonUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
     * window lays it out, and the tabs switch; on a phone's screen the home cards and icons, the timeline's lists and the
     * own page's profile have room.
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
        // logged in by the token: a new user is asked the gender, not the login
        assertEquals(SetGenderActivity.class.getName(), Session.started(oasis).getComponent().getClassName());
        RecyclerView cards = oasis.findViewById(R.id.rv_home_page_banner);
        Session.until(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0 && !cards.isLayoutRequested());
        assertTrue("the card list is " + cards.getWidth() + "x" + cards.getHeight() + " px in a window of "
                + oasis.getWindow().getDecorView().getHeight() + " px", cards.getChildCount() > 0);
        View card = cards.getChildAt(0);
        assertTrue(card.getHeight() > 0 && cards.getHeight() >= card.getHeight());
        assertEquals(card.getWidth() / 2.5, card.getHeight(), 1);
        Session.assertOnScreen(card, oasis.findViewById(R.id.cl_icon_container), oasis.findViewById(R.id.ll_edit_icons),
                oasis.findViewById(R.id.iv_browse));
        ViewPager pager = oasis.findViewById(R.id.vp_main);
        HomeTab tabs = oasis.findViewById(R.id.tabs);
        assertEquals(0, pager.getCurrentItem());
        for (int tab : new int[]{1, 3, 4, 0}) {
            tabs.getChildAt(tab).performClick();
            Session.until(() -> pager.getCurrentItem() == tab);
        }
        tabs.getChildAt(3).performClick();
        RecyclerView topics = oasis.findViewById(R.id.rv_topic_list);
        RecyclerView posts = ((View) topics.getParent()).findViewById(R.id.rv_dynamics);
        Session.until(() -> topics.getChildCount() > 0 && posts.getChildCount() > 0);
        Session.assertOnScreen(oasis.findViewById(R.id.banner_find_header), topics.getChildAt(0), posts.getChildAt(0),
                oasis.findViewById(R.id.iv_find_dynamic_publish));
        tabs.getChildAt(4).performClick();
        Session.until(() -> ((TextView) oasis.findViewById(R.id.tv_nickname)).getText().length() > 0);
        Session.assertOnScreen(oasis.findViewById(R.id.ftv_avatar), oasis.findViewById(R.id.tv_nickname), oasis.findViewById(R.id.iv_more),
                oasis.findViewById(R.id.psts_top_title_tab), oasis.findViewById(R.id.vp_mine));
    }

    /**
     * A face value and two items saved in the avatar centre come back at the next start, on a device without the
     * role's files: the login's adorn brings the saved face data as the role's data, and the role is generated once,
     * also after a new user (no look yet) logged in and out earlier in the same run of the app.
     */
    @Test
    public void savedLookComesBackAtNextStart() throws Exception {
        JSONObject login = Session.login("13900000003");
        String uid = login.getJSONObject("user").getString("uid");
        // the user as its login answer gives it (no look saved yet)
        LoginManager.getInstance().setUserInfo((MyUserInfo) UserInfoParser.parse(
                Session.call(Session.api("api/user/login-token.htm"), "token=" + login.getString("token"), null), true).mData);
        Intent face = new Intent(RuntimeEnvironment.getApplication(), AvatarCenterActivity.class).putExtra("avatar_show_type", 3);
        ActivityController<AvatarCenterActivity> centre = Robolectric.buildActivity(AvatarCenterActivity.class, face).setup();
        Session.until(() -> centre.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && centre.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        View page = centre.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // the first (free) hair and eyebrows, then the head's first value dragged to 42
        for (int category : new int[]{30001, 30009}) {
            RecyclerView items = page.findViewById(R.id.rv_avatar_griddding_select_options);
            tapCategory(page, category);
            Session.until(() -> items.getAdapter().getItemCount() > 0
                    && ((AvatarGriddingSelectOptionsAdapter) items.getAdapter()).getItem(0).getSubType() == category);
            long asked = sent("GetAllACC");
            tap(items, 0);
            // applied: the page asks the engine what is worn now
            Session.until(() -> sent("GetAllACC") > asked);
        }
        tapCategory(page, 30002);
        BasePointSeekBar bar = page.findViewById(R.id.bpsb_avatar_progress_select_progress);
        Session.until(() -> bar.isShown() && bar.getWidth() > 0 && sent("GetFaceupData") > 0);
        float x = bar.getPaddingStart() + 0.7125f * (bar.getWidth() - bar.getPaddingStart() - bar.getPaddingEnd());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        page.findViewById(R.id.view_avatar_confirm).performClick();
        Session.until(() -> centre.get().isFinishing());
        centre.pause().stop().destroy();
        File data = new File(UnityBridge.Ins().GetFaceupPath(uid));
        byte[] saved = Files.readAllBytes(data.toPath());
        // started again where none of the role's files are (a new install)
        for (File f : new File(UnityBridge.Ins().GetConfigPath(uid)).listFiles()) {
            f.delete();
        }
        // first, in the same run, a new user (no look yet) logs in, the base resources come, and the user logs out
        Session.startAppAs(Session.login("13900000004"));
        Session.until(() -> AvatarResDownloadManager.getInstance().isBaseResReady());
        LoginManager.getInstance().logout(RuntimeEnvironment.getApplication(), null);
        Session.until(() -> !LoginManager.getInstance().isUserLoggedIn());
        long before = sent("GenerateRole");

        Session.startAppAs(login);
        Session.until(() -> sent("GenerateRole") > before);
        assertArrayEquals(saved, Files.readAllBytes(data.toPath()));
        float[] value = {0};
        UnityBridge.Ins().GetFaceupData(uid, FaceupOption.faceup_2, json -> value[0] = JsonUtils.fromJson(json, FaceupGetDataBack.class).valueData);
        Session.until(() -> value[0] != 0);
        assertEquals(0.42f, value[0], 1e-4f);
        String[] worn = new String[2];
        UnityBridge.Ins().GetDefaultACC(uid, ACCPart.Hair, json -> worn[0] = json);
        UnityBridge.Ins().GetDefaultACC(uid, ACCPart.Brow, json -> worn[1] = json);
        Session.until(() -> worn[1] != null);
        assertEquals("90004", new JSONObject(worn[0]).getString("ID"));
        assertEquals("90028", new JSONObject(worn[1]).getString("ID"));
        assertEquals(before + 1, sent("GenerateRole"));
    }

    /** Taps the face editor's category of that id, laid out as on a phone. */
    private static void tapCategory(View page, int id) {
        RecyclerView categories = page.findViewById(R.id.rv_avatar_face_category);
        List<AvatarFaceCategory> shown = ((CommonRecyclerViewAdapter<AvatarFaceCategory>) categories.getAdapter()).getData();
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getCategoryId() == id) {
                tap(categories, i);
            }
        }
    }

    /** Lays the list out at 720x1280 and taps its item at position. */
    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** How often the app sent the engine method. */
    private static long sent(String method) {
        return ShadowLog.getLogsForTag("UnityBridge").stream().filter(l -> l.msg.startsWith("Android->Unity " + method + ":")).count();
    }
}
