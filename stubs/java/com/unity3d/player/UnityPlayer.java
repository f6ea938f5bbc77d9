/*
 * Stand-in for com.unity3d.player.UnityPlayer (unity-classes.jar from the Unity editor; no registry
 * serves it). A plain view that the activities place, start, pause and resume. It renders nothing.
 * Like the engine's scripts, it talks back to the app only through the static entries of
 * com.jalrirel.vplayer.UnityBridge: the scene "main" reports ready (SceneReady) after the first
 * start(), and each message that carries its own funcID is answered through FunctionReturn as
 * not done (success false: there is no engine to do it), with that funcID and the roleID/roleIDs
 * it named, nothing more. Answers arrive on the main looper.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    private static final String BRIDGE = "com.jalrirel.vplayer.UnityBridge";

    public static Activity currentActivity;

    private static volatile UnityPlayer sPlayer;
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private volatile boolean sceneLoaded;

    public UnityPlayer(Context context) {
        super(context);
        sPlayer = this;
    }

    /**
     * Sends a message to a method of a scene object. Messages that arrive before the scene is
     * loaded, or after quit, are lost as in the engine.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        UnityPlayer player = sPlayer;
        if (player == null || !player.sceneLoaded) {
            Log.w(TAG, "scene not loaded, dropped " + gameObject + "." + method);
            return;
        }
        try {
            JSONObject request = new JSONObject(message);
            String funcID = request.optString("funcID", "-1");
            if ("-1".equals(funcID)) return;
            JSONObject reply = new JSONObject();
            reply.put("funcID", funcID);
            reply.put("success", false);
            if (request.has("roleID")) reply.put("roleID", request.get("roleID"));
            if (request.has("roleIDs")) reply.put("roleIDs", request.get("roleIDs"));
            callBridge("FunctionReturn", funcID, reply.toString());
        } catch (Exception e) {
            // not a JSON request: nothing to answer
        }
    }

    private static void callBridge(String entry, String... args) {
        sMain.post(() -> {
            try {
                Class<?>[] types = new Class<?>[args.length];
                java.util.Arrays.fill(types, String.class);
                Class.forName(BRIDGE).getMethod(entry, types).invoke(null, (Object[]) args);
            } catch (Exception e) {
                Log.e(TAG, "call " + entry, e);
            }
        });
    }

    public View getView() {
        return this;
    }

    /**
     * The first start loads the scene "main".
     */
    public void start() {
        if (!sceneLoaded) {
            sceneLoaded = true;
            callBridge("SceneReady", "main");
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void quit() {
        sceneLoaded = false;
        if (sPlayer == this) sPlayer = null;
    }

    public void destroy() {
        quit();
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }
}
