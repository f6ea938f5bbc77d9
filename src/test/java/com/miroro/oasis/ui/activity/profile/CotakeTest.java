package com.miroro.oasis.ui.activity.profile;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.jalrirel.vplayer.UnityBridge;
import com.miroro.oasis.R;
import com.miroro.oasis.TestOasisAPP;
import com.miroro.oasis.ui.Session;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The record screen's co-take, in a JVM of its own: its pose's material comes through FileDownloader, whose
 * singleton does not finish a download once an earlier test in the JVM left one running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestOasisAPP.class)
public class CotakeTest {

    /**
     * In co-take mode the record screen lists the co-take poses; a picked one, its material fetched, starts the co-take.
     * On a phone's screen the co-take's controls and the pose list have room.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void cotakePosePickedStartsCotake() throws Exception {
        Session.login("13900006611");
        VoiceRecordActivity screen = ProfileScreensTest.recordScreen(3);
        Session.assertOnScreen(screen.findViewById(R.id.rl_cotake_photo_person), screen.findViewById(R.id.ll_record_action),
                screen.findViewById(R.id.iv_start_record));
        screen.findViewById(R.id.ll_record_action).performClick();
        Session.pump(1500);
        RecyclerView options = screen.getSupportFragmentManager().findFragmentById(R.id.select_fragment_container).getView()
                .findViewById(R.id.rv_avatar_griddding_select_options);
        Session.assertOnScreen(options);
        options.getChildAt(0).performClick();
        for (long end = System.currentTimeMillis() + 10000; !UnityBridge.Ins().IsInTPTMode() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Session.pump(100);
        }
        assertTrue(UnityBridge.Ins().IsInTPTMode());
    }
}
