package com.miroro.oasis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.miroro.oasis.OasisActivity;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.SplashActivity;
import com.miroro.oasis.ui.activity.game.GameActivity;
import com.miroro.oasis.utils.AppPrefs;

import tv.miroro.athena.ChatManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Not a test: a user registered at the in-process backend and logged in as the app keeps it, for screen tests. */
public final class Session {

    private Session() {
    }

    /** The password every test user has, as the app's screens send it (digested). */
    public static final String PASSWORD = com.miroro.zues.CryptoUtils.digest("secret1");

    /** Registers mobile with PASSWORD at the backend and logs the app in as it; returns the login data. */
    public static JSONObject login(String mobile) throws Exception {
        backend.Backend.startForApp();
        String api = System.getProperty("oasis.host.api");
        call(api + "api/sms/send.htm", "mobile=" + mobile, null);
        String code = call(api + "stub/sms.htm?mobile=" + mobile, null, null).getJSONObject("data").getString("code");
        JSONObject login = call(api + "api/user/register.htm", "mobile=" + mobile + "&password=" + PASSWORD + "&code=" + code, null)
                .getJSONObject("data");
        MyUserInfo user = new MyUserInfo();
        user.mUserID = String.valueOf(login.getJSONObject("user").getLong("uid"));
        user.mToken = login.getString("token");
        user.mAccountBinder = login.optBoolean("accountBinder");
        AppPrefs.getInstance().saveUserInfo(user);
        LoginManager.getInstance().setAccessToken(user.mToken);
        return login;
    }

    /** Calls the backend (POST when form is not null) with the given token (or none); returns the answer, code 0 asserted. */
    public static JSONObject call(String url, String form, String token) throws Exception {
        if (token != null) {
            url += (url.contains("?") ? "&" : "?") + "token=" + token;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject json = new JSONObject(s.next());
            assertEquals(json.toString(), 0, json.getInt("code"));
            return json;
        }
    }

    /** The backend url of path. */
    public static String api(String path) {
        return System.getProperty("oasis.host.api") + path;
    }

    /** The text of the last toast the app showed (ToastUtils' own view), or null. */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        android.widget.TextView text = toast.getView().findViewById(com.miroro.oasis.R.id.toast_custom_tv);
        return text.getText().toString();
    }

    /** The user of token saves an avatar as the app does: its face data uploaded, then adorn/save with that file, a portrait and the items worn. */
    public static void saveLook(String token, String face, String adornIds) throws Exception {
        JSONObject place = call(api("api/file/upload-info.htm"), "type=data", token).getJSONObject("data");
        HttpURLConnection put = (HttpURLConnection) new URL(api("oss/" + place.getString("uri"))).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(face.getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());
        call(api("api/file/upload-finish.htm"), "id=" + place.getLong("fid") + "&status=1", token);
        call(api("api/adorn/save.htm"), "faceupId=" + place.getLong("fid") + "&avatarId=8&adornIds=" + adornIds + "&avatarProp=-1", token);
    }

    /** The id of a new room of gameId that the user of token creates (and sits in). */
    public static long createRoom(int gameId, String token) throws Exception {
        return call(api("api/room/create.htm"), "gameId=" + gameId + "&name=test", token)
                .getJSONObject("data").getJSONObject("room").getLong("roomId");
    }

    /** The game screen of roomId, opened as the home screen opens it: GameActivity.joinRoom, then the screen it starts. */
    public static ActivityController<GameActivity> enterRoom(long roomId) throws Exception {
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        GameActivity.joinRoom(home, roomId);
        return Robolectric.buildActivity(GameActivity.class, started(home)).setup();
    }

    /** Runs the main looper for a while, its clock still, for what the main thread posts itself; answers from other threads are waited for with until. */
    public static void pump(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock keeping pace with the wait as on a device (so that what is posted with a delay
     * runs too, as FileDownloader's callbacks, posted 10 ms on), until condition holds; fails the test after 60 s.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        long start = System.currentTimeMillis();
        for (long last = start; ; Thread.sleep(20)) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.call()) {
                return;
            }
            if (now - start > 60000) {
                throw new AssertionError("still not so after 60 s (see the waiting line below)");
            }
        }
    }

    /** The next screen of this app that from starts, once it starts one; others started on the way (a permission screen) are passed over. */
    public static Intent started(Activity from) throws Exception {
        return started(from, "com.miroro.");
    }

    /** The next screen whose class name starts with name that from starts, once it starts one; others started on the way are passed over. */
    public static Intent started(Activity from, String name) throws Exception {
        Intent[] next = new Intent[1];
        until(() -> {
            for (Intent i; next[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().startsWith(name)) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Ends the session as a logout does (chat, login, saved user), so that none outlives the test. */
    public static void logOut() {
        ChatManager.release();
        LoginManager.reset();
        AppPrefs.getInstance().logout();
    }

    /**
     * Starts the app as an earlier phone login (type 4) left it for login (login's answer): the splash, then the main
     * screen, which logs in with the token; returns the main screen once its IM socket is logged in.
     */
    public static Activity startAppAs(JSONObject login) throws Exception {
        MyUserInfo saved = new MyUserInfo();
        saved.mUserID = String.valueOf(login.getJSONObject("user").getLong("uid"));
        saved.mToken = login.getString("token");
        saved.mLoginType = 4;
        AppPrefs.getInstance().setLastToken(saved.mToken);
        AppPrefs.getInstance().saveUserInfo(saved);
        LoginManager.reset();
        ChatManager.release();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity oasis = Robolectric.buildActivity(OasisActivity.class, started(splash)).setup().get();
        until(() -> ChatManager.getConnectStatus() != null && ChatManager.getConnectStatus().code == 1);
        return oasis;
    }

    /** Asserts that each view, shown as its window lays it out now, has room (more than a pixel each way, as a Fresco view left wrap_content is not) and lies on the screen (a list may go on below its bottom). */
    public static void assertOnScreen(View... views) {
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : views) {
            DisplayMetrics screen = view.getResources().getDisplayMetrics();
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            String where = (view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId())) + " at " + at[0] + "," + at[1] + " "
                    + view.getWidth() + "x" + view.getHeight();
            assertTrue(where, view.isShown() && view.getWidth() > 1 && view.getHeight() > 1 && at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= screen.widthPixels && at[1] < screen.heightPixels);
        }
    }
}
