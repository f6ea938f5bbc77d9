package com.miroro.oasis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.HomeTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Once the welcome screen is done the tab bar switches the main screen's pages; in adolescent
 * mode only home and the own page open.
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
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void adolescentModeKeepsRestrictedTabsClosed() {
        OasisActivity activity = startMain();
        // set after the start, which takes the mode the server reports
        AppPrefs.getInstance().setAdolescentMode(true);
        HomeTab tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        tabs.getChildAt(3).performClick();
        assertEquals(0, pager.getCurrentItem());
        tabs.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
    }
}
