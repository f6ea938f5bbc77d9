package com.miroro.oasis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miroro.oasis.bean.Game;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.myhttp.UserInfoParser;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.GameMatchActivity;
import com.miroro.oasis.ui.activity.game.GameActivity;
import com.miroro.oasis.ui.activity.profile.AvatarCenterActivity;
import com.miroro.oasis.ui.dialog.OptionEditDialog;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.zues.utils.JsonUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Screens of a logged-in user doing their jobs against the backend: a game room readies, a game match times out, the avatar shop lists, the face and makeup editors show their categories, a pet is adopted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class ScreenJobsTest {

    private String api;
    private String token;

    @Before
    public void logIn() throws Exception {
        backend.Backend.startForApp();
        api = System.getProperty("oasis.host.api");
        token = register();
        // the avatar centre is for a user who built a look (the home cards ask the others to build one first)
        Session.saveLook(token, "{\"faceups\":{}}", "1");
        LoginManager.LoginResult result = new LoginManager.LoginResult();
        result.userInfo = (MyUserInfo) UserInfoParser.parse(post("api/user/login-token.htm", "token=" + token), true).mData;
        LoginManager.getInstance().onLoginSuccess(4, result);
    }

    @Test
    public void gameRoomOpensAndReadies() throws Exception {
        String other = register();
        long roomId = post("api/room/create.htm", "token=" + other + "&gameId=2&name=r").getJSONObject("data")
                .getJSONObject("room").getLong("roomId");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        intent.putExtra("gameId", 2);
        intent.putExtra("roomId", roomId);
        intent.putExtra("join_room_game_info_json",
                post("api/room/join.htm", "token=" + token + "&roomId=" + roomId).getString("data"));
        Activity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        Session.until(() -> "谁是卧底".equals(((TextView) game.findViewById(R.id.tv_game_name)).getText().toString()));
        game.findViewById(R.id.btn_game_content_prepare).performClick();
        // the user's seat is ready
        Session.until(() -> post("api/room/get.htm", "token=" + token + "&roomId=" + roomId).getJSONObject("data")
                .getJSONArray("players").getJSONObject(1).getInt("status") == 1);
    }

    @Test
    public void gameMatchPollsThenCancelsWhenTimedOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameMatchActivity.class)
                .putExtra("game", JsonUtils.fromJson("{\"id\":2}", Game.class));
        Activity match = Robolectric.buildActivity(GameMatchActivity.class, intent).setup().get();
        // the backend's countdown is 0: the first poll seats the user, and the timed-out match is then cancelled
        Session.until(() -> ((TextView) match.findViewById(R.id.tv_game_match_timer)).getText().toString().endsWith("匹配超时"));
        assertEquals(0, post("api/room/match/status.htm", "token=" + token + "&gameId=2").getJSONObject("data").getLong("roomId"));
    }

    @Test
    public void avatarShopListsClothes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarCenterActivity.class);
        intent.putExtra("avatar_show_type", 1);
        Activity shop = Robolectric.buildActivity(AvatarCenterActivity.class, intent).setup().get();
        Session.until(() -> listed(shop.findViewById(R.id.rv_avatar_clothes_category)) > 0
                && listed(shop.findViewById(R.id.rv_avatar_griddding_select_options)) > 0);
    }

    /**
     * Every category of the face editor (3) and of the makeup editor (4) shows side by side in the category row; on a
     * phone's screen the row, the face items, the coins, confirm and the engine's view have room. The makeup editor's
     * first category has only colours, and its colour row stays hidden, as the engine stand-in gives no colours.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void faceAndMakeupEditorsShowEveryCategory() throws Exception {
        int[] rows = {R.id.rv_avatar_face_category, R.id.rv_avatar_beauty_makeup_category};
        for (int type = 3; type <= 4; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarCenterActivity.class);
            intent.putExtra("avatar_show_type", type);
            Activity editor = Robolectric.buildActivity(AvatarCenterActivity.class, intent).setup().get();
            int id = rows[type - 3];
            Session.until(() -> listed(editor.findViewById(id)) > 1 && !editor.findViewById(id).isLayoutRequested());
            RecyclerView row = editor.findViewById(id);
            assertEquals(row.getAdapter().getItemCount(), row.getChildCount());
            View last = row.getChildAt(row.getChildCount() - 1);
            assertTrue(last.getWidth() > 0 && last.getRight() <= row.getWidth());
            View page = (View) row.getParent();
            Session.assertOnScreen(row, page.findViewById(R.id.tv_avatar_main_remain_bi),
                    page.findViewById(R.id.view_avatar_confirm), editor.findViewById(R.id.rl_unity_container));
            if (type == 3) {
                Session.assertOnScreen(page.findViewById(R.id.rv_avatar_griddding_select_options));
            } else {
                View colors = page.findViewById(R.id.rv_avatar_gridding_select_color);
                Session.until(() -> colors.getVisibility() == View.GONE);
            }
        }
    }

    /** A priced item picked in the shop goes to the buy screen, which totals its price in coins; buying saves the avatar (engine, uploads, api/adorn/use) and closes the shop. */
    @Test
    public void avatarShopPricedItemIsBoughtAndSaved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarCenterActivity.class).putExtra("avatar_show_type", 1);
        AvatarCenterActivity shop = Robolectric.buildActivity(AvatarCenterActivity.class, intent).setup().get();
        View page = pick(shop, 1);
        page.findViewById(R.id.view_avatar_confirm).performClick();
        Session.until(() -> shop.findViewById(R.id.tv_avatar_buy_num) != null
                && "1个道具".equals(((TextView) shop.findViewById(R.id.tv_avatar_buy_num)).getText().toString()));
        assertEquals("10", ((TextView) shop.findViewById(R.id.tv_avatar_buy_total_bi)).getText().toString());
        shop.findViewById(R.id.tv_avatar_buy_confirm).performClick();
        Session.until(shop::isFinishing);
        assertEquals(90, post("api/profile/center.htm", "token=" + token).getJSONObject("data").getInt("coin"));
    }

    /** The pet page adopts a priced pet for its coins (the page stays once the pet shows), then names it; the user's adornments show it by that name. */
    @Test
    public void petIsAdoptedForCoinsAndNamed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarCenterActivity.class).putExtra("avatar_show_type", 5);
        AvatarCenterActivity shop = Robolectric.buildActivity(AvatarCenterActivity.class, intent).setup().get();
        View page = pick(shop, 1);
        assertFalse(shop.isFinishing());
        page.findViewById(R.id.view_avatar_confirm).performClick();
        FragmentManager dialogs = shop.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager();
        Session.until(() -> dialogs.findFragmentByTag(OptionTipsDialog.class.getName()) != null
                && dialogs.findFragmentByTag(OptionTipsDialog.class.getName()).getView() != null);
        dialogs.findFragmentByTag(OptionTipsDialog.class.getName()).getView().findViewById(R.id.tv_yes).performClick();
        // bought, then named
        Session.until(() -> shop.getSupportFragmentManager().findFragmentByTag(OptionEditDialog.class.getName()) != null);
        assertEquals(90, post("api/profile/center.htm", "token=" + token).getJSONObject("data").getInt("coin"));
        View name = shop.getSupportFragmentManager().findFragmentByTag(OptionEditDialog.class.getName()).getView();
        ((EditText) name.findViewById(R.id.et_name)).setText("小白");
        name.findViewById(R.id.tv_yes).performClick();
        String pets = "api/adorn/user.htm";
        String form = "token=" + token + "&uid=" + LoginManager.getInstance().getUserInfo().mUserID;
        Session.until(() -> "小白".equals(post(pets, form).getJSONObject("data").getJSONObject("userAdorn").getJSONArray("userPetList")
                .getJSONObject(0).getString("petName")));
    }

    /** Taps the (priced) item at position of the shop page on screen once listed, laid out; returns the page's view once the pick is applied. */
    private static View pick(AvatarCenterActivity shop, int position) throws Exception {
        Session.until(() -> shop.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && shop.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView() != null
                && listed(shop.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.rv_avatar_griddding_select_options)) > position);
        View page = shop.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        RecyclerView items = page.findViewById(R.id.rv_avatar_griddding_select_options);
        items.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 720, 1280);
        items.getChildAt(position).performClick();
        // the pick is applied and counted to be bought
        Session.until(() -> "1".equals(((TextView) page.findViewById(R.id.tv_avatar_confirm_buy_num)).getText().toString()));
        return page;
    }

    /** The number of items the list's adapter holds (0 before it has one). */
    private static int listed(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private String register() throws Exception {
        String mobile = String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
        post("api/sms/send.htm", "mobile=" + mobile);
        String code = post("stub/sms.htm", "mobile=" + mobile).getJSONObject("data").getString("code");
        return post("api/user/register.htm", "mobile=" + mobile + "&password=secret&code=" + code)
                .getJSONObject("data").getString("token");
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }
}
