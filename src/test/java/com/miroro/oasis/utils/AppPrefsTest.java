/*
 * Before each test, points ConfigManager and the Router at the Robolectric application and
 * registers KeyValueStoreImpl as the Router's KeyValueStore. One test saves a user through
 * AppPrefs, reads it back, finds its token in the router_store preferences, then logs out and
 * finds both gone. The other test saves a found location and then a failed one, and reads the raw
 * preferences.
 */
package com.miroro.oasis.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.component.KeyValueStoreImpl;
import com.miroro.oasis.constants.GetLocationInfo;
import com.miroro.oasis.constants.MyUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.KeyValueStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * AppPrefs keeps the logged-in user (and hands it to the Router's store) until logout, and keeps
 * the last found location when a lookup fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPrefsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConfigManager.setApplication(app);
        Router.init(new Router.Builder(app));
        // The token check reads router_store directly, so the store must be registered before
        // saveUserInfo runs.
        Router.getInstance().register(KeyValueStore.class, new KeyValueStoreImpl());
    }

    @Test
    public void userIsSavedSharedAndClearedByLogout() {
        MyUserInfo user = new MyUserInfo();
        user.mUserID = "9";
        user.mToken = "tk";
        user.mLoginType = 1;
        AppPrefs.getInstance().saveUserInfo(user);
        assertEquals("9", AppPrefs.getInstance().getUserInfo().mUserID);
        assertEquals(1, AppPrefs.getInstance().getLoginType());
        SharedPreferences store = app.getSharedPreferences("router_store", Context.MODE_PRIVATE);
        assertEquals("tk", store.getString("token", null));

        AppPrefs.getInstance().logout();
        assertNull(AppPrefs.getInstance().getUserInfo());
        // contains is false only when logout has removed the key, not when it has merely left an
        // empty value.
        assertFalse(store.contains("token"));
    }

    @Test
    public void failedLookupKeepsTheLastLocation() {
        GetLocationInfo found = new GetLocationInfo();
        found.code = 200;
        found.city = "杭州";
        AppPrefs.getInstance().saveLocationInfo(found);
        GetLocationInfo failed = new GetLocationInfo();
        failed.code = 62;
        // The failed result's code, 62, replaces the stored one, while the city from the code-200
        // result stays.
        AppPrefs.getInstance().saveLocationInfo(failed);
        SharedPreferences prefs = app.getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
        assertEquals(62, prefs.getInt("loc_code", 0));
        assertEquals("杭州", prefs.getString("loc_cityName", null));
    }
}
