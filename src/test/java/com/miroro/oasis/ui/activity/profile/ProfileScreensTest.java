/*
 * Drives the profile screens under Robolectric against the server reached through Session. Tests
 * log in one or more accounts and seed profiles, posts, follows, uploads and album entries through
 * Session.call. They then open screens with Robolectric and poll with Session.until for either a
 * view change or a server value. Three package-visible helpers are shared: recordScreen opens the
 * avatar camera, actions opens and lays out its action list, and layOut gives a view a fixed
 * 720x1280 size. Dialogs live in a fragment's child manager, so they are looked up there. The
 * co-take test in this package also uses recordScreen and actions.
 */
package com.miroro.oasis.ui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.Session;
import com.miroro.oasis.ui.activity.BrowseUserActivity;
import com.miroro.oasis.ui.dialog.OptionTipsDialog;
import com.miroro.oasis.ui.dialog.ShareFriendSelectDialog;
import com.miroro.oasis.ui.dialog.SharePictureDialog;
import com.miroro.oasis.ui.fragment.profile.PersonalAlbumFragment;
import com.miroro.oasis.widget.HomeTab;
import com.miroro.zues.utils.BitmapUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Profile screens: another user's homepage, profile setup and editing, interests, browsing users, recording and its props, the album. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class ProfileScreensTest {

    /**
     * Another user's page shows the loaded profile and posts, on a phone's screen with room for the profile and the
     * posts; its follow button follows and unfollows at the server.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void homepageShowsOtherUserAndFollows() throws Exception {
        // The other account gets a signature and one post first; the second login is the one whose
        // view and follows are checked.
        String other = Session.login("13900006601").getString("token");
        Session.call(Session.api("api/profile/update.htm"), "field=signature&value=爱唱歌", other);
        Session.call(Session.api("api/timeline/add.htm"), "content=今天唱了一首歌", other);
        // The other user's uid is read back from the server so the page can be opened by uid.
        long uid = Session.call(Session.api("api/profile/info.htm"), null, other).getJSONObject("data").getJSONObject("user").getLong("uid");
        String token = Session.login("13900006602").getString("token");
        LoginManager.getInstance().getUserInfo().mLoginType = 4; // a phone login keeps this type
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class).putExtra("uid", uid);
        PersonalHomepageActivity screen = Robolectric.buildActivity(PersonalHomepageActivity.class, intent).setup().get();
        RecyclerView posts = screen.findViewById(R.id.rv_dynamics);
        // The signature and the posts load separately, so the wait holds until both have arrived.
        Session.until(() -> "爱唱歌".equals(((TextView) screen.findViewById(R.id.tv_signature)).getText().toString())
                && posts.getAdapter() != null && posts.getAdapter().getItemCount() == 1);
        // The id label is the uid prefixed with "ID:".
        assertEquals("ID:" + uid, ((TextView) screen.findViewById(R.id.tv_userid)).getText().toString());
        Session.assertOnScreen(screen.findViewById(R.id.iv_back), screen.findViewById(R.id.ftv_avatar), screen.findViewById(R.id.tv_nickname),
                screen.findViewById(R.id.iv_subscribe), screen.findViewById(R.id.iv_more), screen.findViewById(R.id.rv_dynamics));

        screen.findViewById(R.id.iv_subscribe).performClick();
        Session.until(() -> screen.getString(R.string.subscribe_success).equals(Session.lastToast()));
        String detail = "api/profile/detail.htm?uid=" + uid;
        // The detail call with the viewer's token tells whether the viewer now follows that user.
        assertTrue(Session.call(Session.api(detail), null, token).getJSONObject("data").getBoolean("subscribed"));
        screen.findViewById(R.id.iv_subscribe).performClick();
        // The second tap unfollows; the server is polled because the request completes later.
        Session.until(() -> !Session.call(Session.api(detail), null, token).getJSONObject("data").getBoolean("subscribed"));
    }

    /** Setup sends the typed nickname, the checked gender and the picked birthday to the server, then closes. */
    @Test
    public void setAvatarSavesNicknameGenderAndBirthday() throws Exception {
        String token = Session.login("13900006603").getString("token");
        SetAvatarActivity screen = Robolectric.buildActivity(SetAvatarActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_nickname)).setText("小鹿");
        ((RadioButton) screen.findViewById(R.id.rb_female)).setChecked(true);
        // The birthday row shows a DatePickerDialog, taken here as the latest dialog.
        screen.findViewById(R.id.cl_brithday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so 4 means May and the server later stores 2000-05-20.
        picker.updateDate(2000, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed date reach the screen before Next is tapped.
        Session.pump(100);
        screen.findViewById(R.id.btn_next).performClick();
        // The screen closes at once, before its server calls complete, so the server is polled
        // afterwards.
        assertTrue(screen.isFinishing());
        // the three fields go in three calls
        Session.until(() -> {
            JSONObject user = Session.call(Session.api("api/profile/info.htm"), null, token).getJSONObject("data").getJSONObject("user");
            // Female is stored as gender 1.
            return "小鹿".equals(user.getString("nickname")) && user.getInt("gender") == 1 && "2000-05-20".equals(user.getString("birthDate"));
        });
    }

    /** The nickname row opens the editor in nickname mode; the saved nickname shows on return, and on the own homepage. */
    @Test
    public void personalEditShowsNicknameSavedInEditor() throws Exception {
        JSONObject login = Session.login("13900006605");
        String token = login.getString("token");
        LoginManager.getInstance().getUserInfo().mLoginType = 4; // a phone login keeps this type
        Intent own = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class)
                .putExtra("uid", login.getJSONObject("user").getLong("uid"));
        // The own homepage stays open to check that it picks up the new nickname without being
        // rebuilt.
        PersonalHomepageActivity home = Robolectric.buildActivity(PersonalHomepageActivity.class, own).setup().get();
        // The controller is kept so the edit screen can be stopped and restarted as if the user
        // had gone to the editor and back.
        ActivityController<PersonalEditActivity> edit = Robolectric.buildActivity(PersonalEditActivity.class).setup();
        PersonalEditActivity screen = edit.get();
        screen.findViewById(R.id.tv_edit_nickname).performClick();
        // Pausing and stopping mirror the edit screen going to the background while the editor is
        // shown.
        edit.pause().stop();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The started intent opens SetSignatureActivity in nickname mode, so its nickname field is
        // the one filled.
        SetSignatureActivity editor = Robolectric.buildActivity(SetSignatureActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_nickname)).setText("夏天");
        editor.findViewById(R.id.btn_done).performClick();
        Session.until(editor::isFinishing);
        // Hands the editor's result code back to the edit screen, as onActivityResult would on
        // return.
        shadowOf(screen).receiveResult(intent, shadowOf(editor).getResultCode(), null);
        // Restarting and resuming the edit screen let it refresh the nickname row from the saved
        // value.
        edit.restart().resume();
        assertEquals("夏天", ((TextView) screen.findViewById(R.id.tv_edit_nickname)).getText().toString());
        Session.until(() -> "夏天".equals(((TextView) home.findViewById(R.id.tv_nickname)).getText().toString()));
        JSONObject user = Session.call(Session.api("api/profile/info.htm"), null, token).getJSONObject("data").getJSONObject("user");
        assertEquals("夏天", user.getString("nickname"));
    }

    /**
     * The server's interests are offered; a fifth pick is refused; done saves the picks on the user, and the own page,
     * which showed no interests, shows them once the user is back from the editor.
     */
    @Test
    public void interestsPickAtMostFourAndSave() throws Exception {
        JSONObject login = Session.login("13900006604");
        LoginManager.getInstance().getUserInfo().mLoginType = 4; // a phone login keeps this type
        Intent own = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class)
                .putExtra("uid", login.getJSONObject("user").getLong("uid"));
        PersonalHomepageActivity page = Robolectric.buildActivity(PersonalHomepageActivity.class, own).setup().get();
        View labels = page.findViewById(R.id.gv_labels);
        // A GONE label grid means the page shows no interests before any are picked.
        Session.until(() -> labels.getVisibility() == View.GONE);
        SetInterestActivity screen = Robolectric.buildActivity(SetInterestActivity.class).setup().get();
        RecyclerView tags = screen.findViewById(R.id.rv_tags);
        // At least five tags must be offered for the fifth pick to be tried.
        Session.until(() -> tags.getAdapter() != null && tags.getAdapter().getItemCount() >= 5);
        for (int i = 0; i < 5; i++) {
            // The list is measured and laid out again on each pass so child i exists after the
            // previous click.
            tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            tags.layout(0, 0, 1080, 1920);
            tags.getChildAt(i).performClick();
        }
        // The fifth pick is refused with the limit toast, and the counter stays at 4/4.
        assertEquals(screen.getString(R.string.toast_tags_select_exceed_limit), Session.lastToast());
        assertEquals("4/4", ((TextView) screen.findViewById(R.id.tv_input_limit)).getText().toString());
        screen.findViewById(R.id.tv_title_more).performClick();
        Session.until(screen::isFinishing);
        JSONObject card = Session.call(Session.api("api/profile/card.htm?uid=" + login.getJSONObject("user").getLong("uid")), null, login.getString("token"));
        // The saved list is the first four tags the server offered, in pick order.
        assertEquals("[\"唱歌\",\"游戏\",\"音乐\",\"电影\"]", card.getJSONObject("data").getJSONArray("tagList").toString());
        // A lifecycle pass of the edit screen stands for the user coming back from it; the page
        // then shows the labels.
        Robolectric.buildActivity(PersonalEditActivity.class).setup().pause().stop().restart();
        Session.until(() -> labels.getVisibility() == View.VISIBLE);
    }

    /** Browsing the home page's user cards: the follow button of the shown card follows that user at the server. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void browsedUserCardFollows() throws Exception {
        // The card user's uid is kept to match the first card and to check the follow afterwards.
        long uid = Session.login("13900006606").getJSONObject("user").getLong("uid");
        String token = Session.login("13900006607").getString("token");
        // The home-page navItems string is passed unchanged as the screen's extra.
        String cards = Session.call(Session.api("api/user/home-page.htm"), null, token).getJSONObject("data").getString("navItems");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseUserActivity.class).putExtra("EXTRA_KEY_NAVITEMS_STRING", cards);
        BrowseUserActivity screen = Robolectric.buildActivity(BrowseUserActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_user_avatar);
        layOut(list);
        // A card counts as loaded once the first one shows the default nickname "用户" followed by
        // that uid.
        Session.until(() -> list.getChildCount() > 0
                && ("用户" + uid).equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_user_nickname)).getText().toString()));
        Session.assertOnScreen(list.getChildAt(0).findViewById(R.id.ftv_avatar));
        list.getChildAt(0).findViewById(R.id.iv_subscribe).performClick();
        Session.until(() -> screen.getString(R.string.subscribe_success).equals(Session.lastToast()));
        assertTrue(Session.call(Session.api("api/profile/detail.htm?uid=" + uid), null, token).getJSONObject("data").getBoolean("subscribed"));
    }

    /**
     * The avatar camera opens in the asked mode once the engine made the role; in photo mode the shutter leads to the
     * preview; the photo is shared, then saved to the album. On a phone's screen the engine's view and the controls of
     * each step have room.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void avatarCameraPhotoIsSharedAndSavedToAlbum() throws Exception {
        String token = Session.login("13900006608").getString("token");
        // Mode 2 opens the camera in photo mode.
        VoiceRecordActivity screen = recordScreen(2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_record_buttons).getVisibility());
        Session.assertOnScreen(screen.findViewById(R.id.rl_unity_container), screen.findViewById(R.id.iv_start_record),
                screen.findViewById(R.id.ll_record_action), screen.findViewById(R.id.tv_take_photo));
        screen.findViewById(R.id.iv_start_record).performClick();
        // After the shutter the preview controls show and the record buttons are hidden.
        Session.until(() -> screen.findViewById(R.id.cl_record_todo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_record_buttons).getVisibility());
        Session.assertOnScreen(screen.findViewById(R.id.iv_avatar_video_save), screen.findViewById(R.id.iv_avatar_video_share));
        // the engine's shot, which save and share hand on
        File[] photos = new File(StoragePaths.imageDir).listFiles();
        assertEquals(1, photos.length);
        // getImageSize returns width then height; both must be positive for a real image.
        int[] size = BitmapUtils.getImageSize(photos[0].getPath());
        assertTrue(size[0] > 0 && size[1] > 0);

        // the photo is shared to QQ: the share gets its key, then reaches the platform (which has no client here)
        sharePhoto(screen, R.id.tv_share_video_qq);
        // Without the platform's client the share ends in the failure toast, and the file stays in
        // place.
        Session.until(() -> screen.getString(R.string.share_failed).equals(Session.lastToast()));
        assertTrue(photos[0].isFile());

        screen.findViewById(R.id.iv_avatar_video_save).performClick();
        String album = Session.api("api/album/list.htm");
        // Saving uploads the photo, so the album is polled until it holds an entry.
        Session.until(() -> Session.call(album, null, token).getJSONObject("data").getInt("count") > 0);
        JSONObject saved = Session.call(album, null, token).getJSONObject("data").getJSONArray("items").getJSONObject(0).getJSONObject("meta");
        // The album entry's meta keeps the photo's own width and height.
        assertEquals(size[0], saved.getInt("width"));
        assertEquals(size[1], saved.getInt("height"));
    }

    /** A photo from the avatar camera, shared to a friend (one followed back), reaches the friend's chat. */
    @Test
    public void avatarCameraPhotoIsSentToAFriend() throws Exception {
        JSONObject friend = Session.login("13900006614");
        JSONObject me = Session.login("13900006615");
        String subscribe = Session.api("api/subscriber/subscribe.htm");
        // Each account follows the other, which makes them friends who can receive the shared
        // photo.
        Session.call(subscribe, "uid=" + friend.getJSONObject("user").getLong("uid"), me.getString("token"));
        Session.call(subscribe, "uid=" + me.getJSONObject("user").getLong("uid"), friend.getString("token"));
        VoiceRecordActivity screen = recordScreen(2);
        screen.findViewById(R.id.iv_start_record).performClick();
        Session.until(() -> screen.findViewById(R.id.cl_record_todo).getVisibility() == View.VISIBLE);
        FragmentManager dialogs = sharePhoto(screen, R.id.tv_share_video_friend);
        // The wait covers both the dialog and its first friend row, since the friends load after
        // the dialog appears.
        Session.until(() -> dialogs.findFragmentByTag(ShareFriendSelectDialog.class.getName()) != null
                && dialogs.findFragmentByTag(ShareFriendSelectDialog.class.getName()).getView().findViewById(R.id.ll_item) != null);
        // Picks the first listed friend; the success toast confirms the photo was sent.
        dialogs.findFragmentByTag(ShareFriendSelectDialog.class.getName()).getView().findViewById(R.id.ll_item).performClick();
        Session.until(() -> screen.getString(R.string.share_success).equals(Session.lastToast()));
    }

    /** Opens the share dialog of the photo on the record screen and picks option there; gives the dialogs' manager. */
    private static FragmentManager sharePhoto(VoiceRecordActivity screen, int option) throws Exception {
        // The share button opens SharePictureDialog inside the fragment under fragment_container.
        screen.findViewById(R.id.iv_avatar_video_share).performClick();
        // The share dialogs belong to that fragment's child manager, not the activity's, so they
        // are looked up there.
        FragmentManager dialogs = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager();
        // The dialog's view must exist before its option can be tapped.
        Session.until(() -> dialogs.findFragmentByTag(SharePictureDialog.class.getName()) != null
                && dialogs.findFragmentByTag(SharePictureDialog.class.getName()).getView() != null);
        dialogs.findFragmentByTag(SharePictureDialog.class.getName()).getView().findViewById(option).performClick();
        return dialogs;
    }

    /** In photo mode the record screen lists the actions; a priced one, picked and confirmed, is bought with coins. */
    @Test
    public void recordActionIsBoughtWithCoins() throws Exception {
        String token = Session.login("13900006609").getString("token");
        VoiceRecordActivity screen = recordScreen(2);
        RecyclerView options = actions(screen);
        // The action fragment's view holds the confirm button used after an option is picked.
        View actions = screen.getSupportFragmentManager().findFragmentById(R.id.select_fragment_container).getView();
        // The first option is a priced one, so confirming it asks whether to buy.
        options.getChildAt(0).performClick();
        actions.findViewById(R.id.view_avatar_confirm).performClick();
        // The purchase prompt lives in the action fragment's child manager.
        FragmentManager dialogs = screen.getSupportFragmentManager().findFragmentById(R.id.select_fragment_container).getChildFragmentManager();
        Session.until(() -> dialogs.findFragmentByTag(OptionTipsDialog.class.getName()) != null
                && dialogs.findFragmentByTag(OptionTipsDialog.class.getName()).getView() != null);
        dialogs.findFragmentByTag(OptionTipsDialog.class.getName()).getView().findViewById(R.id.tv_yes).performClick();
        // The purchase is done once the server's coin balance reads 80.
        Session.until(() -> Session.call(Session.api("api/profile/center.htm"), null, token).getJSONObject("data").getInt("coin") == 80);
    }

    /** The own page's album tab lists the photos and videos saved from the record screen or published, newest first. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void albumListsSavedAndPublishedMedia() throws Exception {
        String token = Session.login("13900006610").getString("token");
        LoginManager.getInstance().getUserInfo().mLoginType = 4;
        // Style 4 with one image publishes a photo post whose image counts as album media.
        Session.call(Session.api("api/timeline/add.htm"), "style=4&content=看海&images=" + URLEncoder.encode("[{\"fid\":\"sea.jpg\",\"width\":640,\"height\":480}]", "UTF-8"), token);
        // The video lasts 75 seconds; as the newest item it shows first, with the duration 01:15.
        Session.call(Session.api("api/album/video.htm"), "key=clip.mp4&roleId=720&type=1280&size=9&duration=75&coverKey=clip.jpg", token);
        // A bare FragmentActivity hosts the album fragment on its own, without the rest of the
        // homepage.
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment at once, so its list can be found on the next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PersonalAlbumFragment.newInstance()).commitNow();
        RecyclerView album = home.findViewById(R.id.rv_album);
        Session.until(() -> album.getAdapter().getItemCount() == 2);
        layOut(album);
        Session.assertOnScreen(album.getChildAt(0).findViewById(R.id.fiv_album_thumbnail));
        assertEquals("01:15", ((TextView) album.getChildAt(0).findViewById(R.id.tv_video_duration)).getText().toString());
    }

    /**
     * A photo of the own page's album (a JPEG, as a phone's camera makes it) opens in the viewer, which downloads and
     * shows it, and the next one after a swipe; the viewer's delete then removes the one shown from the album at the server.
     */
    @Test
    public void albumPhotoOpensInViewerAndDeletes() throws Exception {
        JSONObject login = Session.login("13900006611");
        String token = login.getString("token");
        LoginManager.getInstance().getUserInfo().mLoginType = 4;
        long newest = 0;
        // Each pass gets an upload slot with a uri and an fid and PUTs a JPEG there. It marks the
        // upload finished with status 1, then adds the fid to the album.
        for (int i = 0; i < 2; i++) {
            JSONObject place = Session.call(Session.api("api/file/upload-info.htm"), "type=jpg", token).getJSONObject("data");
            HttpURLConnection put = (HttpURLConnection) new URL(Session.api("oss/" + place.getString("uri"))).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            // A 64x48 image, so the viewer's source width checked below is 64.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", put.getOutputStream());
            assertEquals(200, put.getResponseCode());
            Session.call(Session.api("api/file/upload-finish.htm"), "id=" + place.getLong("fid") + "&status=1", token);
            // After the loop newest is the second upload's fid, the photo expected to remain.
            newest = place.getLong("fid");
            Session.call(Session.api("api/album/image.htm"), "key=" + newest + "&roleId=64&type=48", token);
        }
        Intent own = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class)
                .putExtra("uid", login.getJSONObject("user").getLong("uid"));
        PersonalHomepageActivity home = Robolectric.buildActivity(PersonalHomepageActivity.class, own).setup().get();
        Session.until(() -> home.findViewById(R.id.rv_album) != null && ((RecyclerView) home.findViewById(R.id.rv_album)).getAdapter().getItemCount() > 0);
        RecyclerView album = home.findViewById(R.id.rv_album);
        layOut(album);
        // Taps the first thumbnail, which opens the viewer over the page.
        album.getChildAt(0).performClick();
        View viewer = home.findViewById(R.id.expand_image);
        // Laying out the viewer lets its ViewPager create the page views read below.
        layOut(viewer);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        ViewPager pages = viewer.findViewById(R.id.viewPager);
        for (int page = 0; page < 2; page++) {
            pages.setCurrentItem(page);
            SubsamplingScaleImageView photo = pages.getChildAt(page).findViewById(R.id.v_hugeimage);
            // The source width stays 0 until the photo is downloaded and decoded.
            Session.until(() -> photo.getSWidth() != 0);
            assertTrue(photo.isShown());
            assertEquals(64, photo.getSWidth());
        }
        // The loop ends on page 1, the older photo, so delete removes that one and leaves newest.
        viewer.findViewById(R.id.ivDelete).performClick();
        // The album fragment sits in the child manager of the page's first fragment, so it is
        // searched there.
        PersonalAlbumFragment page = (PersonalAlbumFragment) home.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof PersonalAlbumFragment).findFirst().get();
        // The delete prompt is shown in the album fragment's child manager.
        Session.until(() -> page.getChildFragmentManager().findFragmentByTag(OptionTipsDialog.class.getName()) != null
                && page.getChildFragmentManager().findFragmentByTag(OptionTipsDialog.class.getName()).getView() != null);
        page.getChildFragmentManager().findFragmentByTag(OptionTipsDialog.class.getName()).getView().findViewById(R.id.tv_yes).performClick();
        // The album goes from two entries to one once the server has removed the deleted photo.
        Session.until(() -> Session.call(Session.api("api/album/list.htm"), null, token).getJSONObject("data").getInt("count") == 1);
        JSONObject left = Session.call(Session.api("api/album/list.htm"), null, token).getJSONObject("data");
        assertEquals(String.valueOf(newest), left.getJSONArray("items").getJSONObject(0).getString("fid"));
    }

    /** In photo mode, back from the action list (nothing picked) returns to the camera. */
    @Test
    public void recordActionListBackReturnsToCamera() throws Exception {
        Session.login("13900006612");
        VoiceRecordActivity screen = recordScreen(2);
        actions(screen);
        // Back with nothing picked closes the list, and the record buttons show again.
        screen.onBackPressed();
        Session.until(() -> screen.findViewById(R.id.rl_record_buttons).getVisibility() == View.VISIBLE);
    }

    /**
     * The "+" tab of a user with a look opens the record screen (a video of the own avatar): its view-angle row, with
     * room on a phone's screen, turns the engine's camera.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void plusTabRecordScreenTurnsCamera() throws Exception {
        JSONObject login = Session.login("13900006613");
        // Saving a look gives the user an avatar, which the "+" tab needs before it opens the
        // record screen.
        Session.saveLook(login.getString("token"), "{\"faceups\":{}}", "1");
        // The permissions are granted before start so the record screen is not held back by
        // permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Activity oasis = Session.startAppAs(login);
        // the tab bar takes taps once the main screen set its pages
        Session.until(() -> ((ViewPager) oasis.findViewById(R.id.vp_main)).getAdapter() != null);
        ((HomeTab) oasis.findViewById(R.id.tabs)).getChildAt(2).performClick();
        // Takes the intent the main screen started for VoiceRecordActivity and builds that screen
        // from it.
        Intent record = Session.started(oasis, VoiceRecordActivity.class.getName());
        VoiceRecordActivity screen = Robolectric.buildActivity(VoiceRecordActivity.class, record).setup().get();
        Session.until(() -> screen.findViewById(R.id.ll_record_change_view_angle) != null
                && screen.findViewById(R.id.ll_record_change_view_angle).isShown());
        View angle = screen.findViewById(R.id.ll_record_change_view_angle);
        Session.assertOnScreen(angle);
        angle.performClick();
        // The engine call is seen only through the UnityBridge log, so the wait looks for the
        // camera-pose message with that value.
        Session.until(() -> ShadowLog.getLogsForTag("UnityBridge").stream()
                .anyMatch(l -> l.msg.startsWith("Android->Unity ToogleCamPose:") && l.msg.contains("\"TQHalf\"")));
    }

    /** The avatar camera in video_mode, its permissions granted, once the engine made the role. */
    static VoiceRecordActivity recordScreen(int mode) throws Exception {
        // The camera, audio and storage permissions are granted before the screen is built, so it
        // can open the camera at once.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The mode goes in the video_mode extra; the tests here pass 2 for photo mode and the
        // co-take test passes 3.
        Intent intent = new Intent(app, VoiceRecordActivity.class).putExtra("video_mode", mode);
        VoiceRecordActivity screen = Robolectric.buildActivity(VoiceRecordActivity.class, intent).setup().get();
        // The fragment under fragment_container appears only once the engine has made the role, so
        // callers get a ready screen.
        Session.until(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return screen;
    }

    /** The record screen's action list, opened, once it lists the options, laid out. */
    static RecyclerView actions(VoiceRecordActivity screen) throws Exception {
        // Tapping the action row opens the option list in select_fragment_container.
        screen.findViewById(R.id.ll_record_action).performClick();
        // The wait holds until the fragment, its view and at least one option exist, since the
        // options load later.
        Session.until(() -> {
            Fragment list = screen.getSupportFragmentManager().findFragmentById(R.id.select_fragment_container);
            return list != null && list.getView() != null && ((RecyclerView) list.getView()
                    .findViewById(R.id.rv_avatar_griddding_select_options)).getAdapter().getItemCount() > 0;
        });
        RecyclerView options = screen.getSupportFragmentManager().findFragmentById(R.id.select_fragment_container).getView()
                .findViewById(R.id.rv_avatar_griddding_select_options);
        // Laid out here so callers can click getChildAt(0) straight away.
        layOut(options);
        return options;
    }

    /**
     * 720x1280 px is the 360x640 dp test screen at xhdpi's factor of 2. A list needs this measure
     * and layout before it has child views to click.
     */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }
}
