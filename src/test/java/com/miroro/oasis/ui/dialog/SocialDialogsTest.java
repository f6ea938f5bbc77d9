package com.miroro.oasis.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.game.GameActivity;
import com.miroro.oasis.ui.activity.profile.PersonalHomepageActivity;
import com.miroro.oasis.utils.KasUtil;
import tv.miroro.athena.ChatManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Social jobs in a game room and on a profile: the profile card, reporting, blacklisting, gifts and invites. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class SocialDialogsTest {
    private JSONObject host;
    private JSONObject guest;

    /** host creates a room of 谁是卧底 (seat 1), the app's user (guest) joins it and its game screen starts. */
    private ActivityController<GameActivity> joinRoom(String hostMobile, String guest) throws Exception {
        host = Session.login(hostMobile);
        long roomId = Session.createRoom(2, host.getString("token"));
        this.guest = Session.login(guest);
        return Session.enterRoom(roomId);
    }

    private static <T extends Fragment> T dialog(FragmentManager fm, Class<T> type) {
        return type.cast(fm.findFragmentByTag(type.getName()));
    }

    private static FragmentManager gameDialogs(GameActivity game) {
        return game.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
    }

    /** Tapping the host's seat opens the host's profile card, filled in from the server; it leads to the host's home page. */
    @Test
    public void seatOpensProfileCard() throws Exception {
        GameActivity game = joinRoom("13900007001", "13900007002").get();
        Session.call(Session.api("api/profile/update.htm"), "field=signature&value=爱唱歌", host.getString("token"));
        ((ViewGroup) game.findViewById(R.id.view_game_players)).getChildAt(0).performClick();
        // the card asks for the rest after 300 ms
        Session.until(() -> dialog(gameDialogs(game), UserProfileDialog.class) != null && "爱唱歌".equals(text(dialog(gameDialogs(game),
                UserProfileDialog.class).getDialog().getWindow().getDecorView(), R.id.tv_user_profile_signature)));
        UserProfileDialog card = dialog(gameDialogs(game), UserProfileDialog.class);
        View view = card.getDialog().findViewById(R.id.tv_user_profile_nickname).getRootView();
        assertEquals(host.getJSONObject("user").getString("nickname"), text(view, R.id.tv_user_profile_nickname));
        assertEquals("ID: " + host.getJSONObject("user").getLong("uid"), text(view, R.id.tv_user_profile_id));
        assertEquals("爱唱歌", text(view, R.id.tv_user_profile_signature));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_user_profile_to_report).getVisibility());
        view.findViewById(R.id.btn_user_profile_to_home_page).performClick();
        Intent home = Session.started(game);
        assertEquals(PersonalHomepageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(host.getJSONObject("user").getLong("uid"), home.getLongExtra("uid", 0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Report from the profile card: the server's reasons are listed; without a proof photo nothing is sent, with one picked the report goes. */
    @Test
    public void cardReportsUserWithProofPhoto() throws Exception {
        GameActivity game = joinRoom("13900007003", "13900007004").get();
        ((ViewGroup) game.findViewById(R.id.view_game_players)).getChildAt(0).performClick();
        Session.until(() -> dialog(gameDialogs(game), UserProfileDialog.class) != null);
        dialog(gameDialogs(game), UserProfileDialog.class).getDialog().findViewById(R.id.btn_user_profile_to_report).performClick();
        // the server's reasons are listed
        Session.until(() -> dialog(gameDialogs(game), ReportUserDialog.class) != null && ((RecyclerView) dialog(gameDialogs(game),
                ReportUserDialog.class).getDialog().findViewById(R.id.rv_report_content)).getAdapter().getItemCount() > 1);
        ReportUserDialog report = dialog(gameDialogs(game), ReportUserDialog.class);
        View view = report.getDialog().findViewById(R.id.tv_submit).getRootView();
        view.findViewById(R.id.tv_submit).performClick();
        assertEquals(game.getString(R.string.report_image_proof_toast), Session.lastToast());

        GridView images = view.findViewById(R.id.gv_image_proof);
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        Session.until(() -> gameDialogs(game).findFragmentByTag("choose") != null);
        ChooseAvatarDialog chooser = (ChooseAvatarDialog) gameDialogs(game).findFragmentByTag("choose");
        chooser.getDialog().findViewById(R.id.photo_album).performClick();
        Session.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        File photo = File.createTempFile("proof", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Session.until(() -> "1/3".equals(text(view, R.id.tv_image_count)));
        view.findViewById(R.id.tv_submit).performClick();
        Session.until(() -> game.getString(R.string.menu_report_toast).equals(Session.lastToast()));
        assertTrue(report.isDismissed());
    }

    /** From a user's home page the more menu puts the user on the blacklist, and the next time takes them off. */
    @Test
    public void homepageMenuTogglesBlacklist() throws Exception {
        long uid = Session.login("13900007005").getJSONObject("user").getLong("uid");
        String token = Session.login("13900007006").getString("token");
        LoginManager.getInstance().getUserInfo().mLoginType = 4;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class).putExtra("uid", uid);
        String detail = "api/profile/detail.htm?uid=" + uid;
        for (boolean black : new boolean[]{true, false}) {
            // the menu offers what the profile loaded with the page says: each pass opens the page anew
            PersonalHomepageActivity screen = Robolectric.buildActivity(PersonalHomepageActivity.class, intent).setup().get();
            Session.until(() -> ("ID:" + uid).equals(((TextView) screen.findViewById(R.id.tv_userid)).getText().toString()));
            screen.findViewById(R.id.iv_more).performClick();
            FragmentManager fm = screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
            Session.until(() -> dialog(fm, OptionsSelectDialog.class) != null && dialog(fm, OptionsSelectDialog.class).getDialog() != null);
            ViewGroup options = dialog(fm, OptionsSelectDialog.class).getDialog().findViewById(R.id.ll_options_container);
            assertEquals(screen.getString(black ? R.string.menu_add_backlist : R.string.menu_cancel_blacklist),
                    ((TextView) options.getChildAt(1)).getText().toString());
            options.getChildAt(1).performClick();
            String told = screen.getString(black ? R.string.menu_add_backlist_toast : R.string.menu_cancel_blacklist_toast);
            Session.until(() -> told.equals(Session.lastToast()));
            assertEquals(black, Session.call(Session.api(detail), null, token).getJSONObject("data")
                    .getJSONObject("relation").getBoolean("black"));
        }
    }

    /** From the player's card the gift panel opens; the gift picked and sent to that player costs its price in coins and is the player's charm and the room chat tells of it; one beyond the coins left is not sent. */
    @Test
    public void cardSendsGiftAndCoinsGoDown() throws Exception {
        GameActivity game = joinRoom("13900007007", "13900007008").get();
        ((ViewGroup) game.findViewById(R.id.view_game_players)).getChildAt(0).performClick();
        Session.until(() -> dialog(gameDialogs(game), UserProfileDialog.class) != null);
        View sendGift = dialog(gameDialogs(game), UserProfileDialog.class).getDialog().findViewById(R.id.btn_user_profile_send_gift);
        assertTrue(sendGift.getGlobalVisibleRect(new Rect())); // the card leaves the button room
        sendGift.performClick();
        View panel = game.findViewById(R.id.view_room_send_gift);
        // the panel asks for the gifts after 150 ms
        Session.until(() -> panel.findViewById(R.id.rl_gift_item_root) != null && "100".equals(text(panel, R.id.tv_gift_cs_bi)));
        View candy = ((ViewGroup) panel.findViewById(R.id.rl_gift_item_root).getParent()).getChildAt(1);
        assertEquals("棒棒糖", text(candy, R.id.tv_gift_name));
        candy.performClick();
        panel.findViewById(R.id.btn_present).performClick();
        Session.until(() -> "95".equals(text(panel, R.id.tv_gift_cs_bi)));
        JSONObject card = Session.call(Session.api("api/profile/card.htm?uid=" + host.getJSONObject("user").getLong("uid")), null,
                host.getString("token")).getJSONObject("data");
        assertEquals(5, card.getInt("charm"));
        // the room chat, polled, tells of the gift in its newest line, in view
        RecyclerView chat = game.findViewById(R.id.list_banrrage);
        Session.until(() -> lastLine(chat).contains("棒棒糖"));
        View line = chat.getLayoutManager().findViewByPosition(chat.getAdapter().getItemCount() - 1);
        assertTrue(text(line, R.id.tv_danmu_content).contains("棒棒糖"));
        assertTrue(line.getGlobalVisibleRect(new Rect()));
        // 95 coins do not buy the crown (100): the panel offers to top up instead
        ((ViewGroup) panel.findViewById(R.id.rl_gift_item_root).getParent()).getChildAt(3).performClick();
        panel.findViewById(R.id.btn_present).performClick();
        Session.until(() -> dialog(game.getSupportFragmentManager(), OptionTipsDialog.class) != null);
        OptionTipsDialog tips = dialog(game.getSupportFragmentManager(), OptionTipsDialog.class);
        assertEquals(game.getString(R.string.tip_cs_bi_not_enough), text(tips.getDialog().getWindow().getDecorView(), R.id.tv_content));
        assertEquals("95", text(panel, R.id.tv_gift_cs_bi));
    }

    private static String lastLine(RecyclerView chat) {
        View line = chat.getLayoutManager().findViewByPosition(chat.getAdapter().getItemCount() - 1);
        return line == null ? "" : text(line, R.id.tv_danmu_content);
    }

    /** A player invites a friend from the room; the friend's app gets it over IM and shows it once out of a game, until declined. */
    @Test
    public void roomInviteReachesFriendOverIm() throws Exception {
        JSONObject friend = Session.login("13900007010");
        long friendUid = friend.getJSONObject("user").getLong("uid");
        // the app's IM socket is the friend's; its HTTP calls are then made as the inviter (guest)
        KasUtil.connectIM();
        String card = "api/profile/card.htm?uid=" + friendUid;
        Session.until(() -> Session.call(Session.api(card), null, friend.getString("token")).getJSONObject("data")
                .getJSONObject("user").getJSONObject("meta").getInt("onlineState") == 1);
        ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class).setup();
        ActivityController<GameActivity> room = joinRoom("13900007011", "13900007009");
        Session.call(Session.api("api/subscriber/subscribe.htm"), "uid=" + guest.getJSONObject("user").getLong("uid"), friend.getString("token"));
        Session.call(Session.api("api/subscriber/subscribe.htm"), "uid=" + friendUid, guest.getString("token"));
        room.get().findViewById(R.id.btn_game_content_invite).performClick();
        Session.until(() -> dialog(gameDialogs(room.get()), GameInviteDialog.class) != null && ((ViewGroup) dialog(gameDialogs(room.get()),
                GameInviteDialog.class).getDialog().findViewById(R.id.zues_swiperefresh_recyclerview)).getChildCount() > 2);
        ViewGroup list = dialog(gameDialogs(room.get()), GameInviteDialog.class).getDialog().findViewById(R.id.zues_swiperefresh_recyclerview);
        View row = list.getChildAt(2);
        assertEquals(friend.getJSONObject("user").getString("nickname"), text(row, R.id.tv_game_invite_name));
        row.findViewById(R.id.btn_game_invite).performClick();
        Session.until(() -> !row.findViewById(R.id.btn_game_invite).isEnabled());
        assertEquals(room.get().getString(R.string.game_invited), text(row, R.id.btn_game_invite));
        // no invite window shows over a game: it waits until the friend is back on another screen
        assertNull(inviteWindow(home.get()));
        room.get().finish();
        room.pause().stop().destroy();
        home.pause().resume();
        Session.until(() -> inviteWindow(home.get()) != null);
        View window = inviteWindow(home.get());
        assertEquals(guest.getJSONObject("user").getString("nickname"), text(window, R.id.tv_game_invite_nickname));
        window.findViewById(R.id.btn_game_invite_cancel).performClick();
        assertNull(inviteWindow(home.get()));
        ChatManager.release();
    }

    /** The room's more menu shares the room: the share gets the room's page, then reaches the platform (no client here). */
    @Test
    public void moreMenuSharesTheRoom() throws Exception {
        GameActivity game = joinRoom("13900007012", "13900007013").get();
        game.findViewById(R.id.iv_game_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_game_setting_share).performClick();
        Session.until(() -> dialog(game.getSupportFragmentManager(), ShareDialog.class) != null
                && dialog(game.getSupportFragmentManager(), ShareDialog.class).getView() != null);
        dialog(game.getSupportFragmentManager(), ShareDialog.class).getView().findViewById(R.id.iv_qq).performClick();
        Session.until(() -> game.getString(R.string.share_failed).equals(Session.lastToast()));
    }

    /** The invite window GameInviteManager added over the activity, or null. */
    private static View inviteWindow(Activity activity) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.tv_game_invite_nickname) != null) {
                return v;
            }
        }
        return null;
    }
}
