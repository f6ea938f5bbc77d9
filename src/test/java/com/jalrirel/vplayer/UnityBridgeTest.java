/*
 * Robolectric tests of UnityBridge's singleton: before each test the static instance is cleared
 * and Init rebuilds it, and tests that need the scene start the player and drain the main looper.
 * Results are checked through the callbacks and delegates the tests pass in, or through what the
 * bridge logs under the "UnityBridge" tag.
 */
package com.jalrirel.vplayer;

import android.app.Application;
import android.os.Looper;

import com.jalvebex.unity3d.unity.Interface.OnSceneReadyListener;
import com.jalvebex.unity3d.unity.Model.Enum.AnimType;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Massage.GenerateRoleDataBack;
import com.miroro.zues.utils.JsonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge's jobs against the engine stand-in: the scene gets ready after start, a GIF request takes
 * two answers under its id, engine clicks reach the download delegate, a live after a recording of another size
 * still asks for 720p.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnityBridgeTest {

    @Before
    public void freshBridge() throws Exception {
        // The instance lives in a static field, so without clearing it, listeners, scene state and
        // pending requests would carry over from one test into the next.
        Field ins = UnityBridge.class.getDeclaredField("_unityBriidge");
        ins.setAccessible(true);
        ins.set(null, null);
        UnityBridge.Init(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * Runs the tasks posted to the main looper; answers delivered through it reach the test's
     * callbacks only after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void startScene() {
        UnityBridge.Ins().GetUnityPlayer().start();
        idle();
    }

    @Test
    public void sceneReadyReachesListenersStillAdded() {
        List<String> calls = new ArrayList<>();
        OnSceneReadyListener kept = () -> calls.add("kept");
        OnSceneReadyListener removed = () -> calls.add("removed");
        UnityBridge.Ins().AddOnSceneReadyListener(kept);
        UnityBridge.Ins().AddOnSceneReadyListener(removed);
        UnityBridge.Ins().RemoveOnSceneReadyListener(removed);
        // The removal happens before the scene gets ready, so only "kept" is expected, and only
        // once.
        assertFalse(UnityBridge.Ins().isSceneReady());

        startScene();

        assertTrue(UnityBridge.Ins().isSceneReady());
        assertEquals(List.of("kept"), calls);
    }

    @Test
    public void gifRequestTakesTwoAnswers() {
        startScene();
        List<String> results = new ArrayList<>();
        // The first answer, delivered after idle, carries the funcID under which the bridge then
        // waits for the engine's replies.
        UnityBridge.Ins().CreateAnimationGIF("r1", BSGeneratorMode.values()[0], AnimType.values()[0], 1,
                100, 100, RuntimeEnvironment.getApplication().getCacheDir().getPath(), "a", results::add);
        idle();
        String id = JsonUtils.fromJson(results.get(0), GenerateRoleDataBack.class).funcID;

        UnityBridge.FunctionReturn(id, "{\"gifPath\":\"/tmp/a.gif\"}");
        // A third answer under the same id is not delivered: the list is expected to stop at the
        // first answer plus the gifPath reply, two in all.
        UnityBridge.FunctionReturn(id, "{}");
        idle();

        assertEquals(2, results.size());
        assertEquals("{\"gifPath\":\"/tmp/a.gif\"}", results.get(1));
    }

    @Test
    public void clickOnAppliedPetAsksForItsOption() {
        startScene();
        List<String> asked = new ArrayList<>();
        UnityBridge.Ins().SetDownloadActionDelegate(asked::add);
        UnityBridge.Ins().ApplyPet("r1", "pet/cat", 7, null);
        UnityBridge.Ins().ApplyPet("r1", "pet/cat", 8, null);

        // The bridge is expected to hand over 7, the option given by the first ApplyPet on
        // "pet/cat", and nothing for "pet/dog", which was never applied.
        UnityBridge.OnClickUnity("{\"clickID\":\"Pet\",\"relativePath\":\"pet/cat\"}");
        UnityBridge.OnClickUnity("{\"clickID\":\"Pet\",\"relativePath\":\"pet/dog\"}");

        assertEquals(List.of("7"), asked);
    }

    /** A recording at its own size (as the live screen's local recording, 540x960), then a live: the live asks the engine for 720p. */
    @Test
    public void liveAfterRecordingAsksFor720p() throws Exception {
        startScene();
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4").getPath();
        UnityBridge.Ins().StartRecord(path, 540, 960, 2000000, 30, null, r -> { });
        UnityBridge.Ins().StartLive("rtmp://127.0.0.1/live/a", null, r -> { });
        idle();

        // the recording sends StartLive too: the live's is the last
        String live = ShadowLog.getLogsForTag("UnityBridge").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("Android->Unity StartLive:")).reduce((first, last) -> last).get();
        // Everything after the first ':' is the JSON sent; the prefix holds no colon, and the
        // colons inside the JSON are kept.
        JSONObject size = new JSONObject(live.substring(live.indexOf(':') + 1));
        assertEquals(720, size.getInt("width"));
        assertEquals(1280, size.getInt("height"));
    }
}
