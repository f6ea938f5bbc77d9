/*
 * Stand-in for com.unity3d.player.UnityPlayer (unity-classes.jar from the Unity editor; no registry
 * serves it). A plain view that the activities place, start, pause and resume. It renders nothing.
 * Like the engine's scripts, it talks back to the app only through the static entries of
 * com.jalrirel.vplayer.UnityBridge: the scene "main" reports ready (SceneReady) after the first
 * start(), and each message that carries its own funcID is answered through FunctionReturn as
 * done, with that funcID, the roleID/roleIDs it named and the fields of its answer, worked out
 * from the request and from what the app applied to the role before (accessories, face values,
 * pet). Files an answer names are plain placeholders: a black image of the asked size (the
 * screen's for a shot; a one-frame GIF for a GIF) and, as the role's data file (role.data under
 * GetConfigDataBasicPath, read back when a role is generated), the role's applied data as JSON.
 * Recording and live (RecordCam, StartLive and their stops) are answered not done: the recorder
 * encodes the engine's frames and there are none. Answers arrive on the main looper.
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    private static final String BRIDGE = "com.jalrirel.vplayer.UnityBridge";

    public static Activity currentActivity;

    private static volatile UnityPlayer sPlayer;
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    /** What the app applied to each role: accs (part -> ID), faceups (option -> value), pet. */
    private static final Map<String, JSONObject> sRoles = new HashMap<>();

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
            JSONObject reply;
            try {
                reply = answer(method, request, player);
            } catch (Exception e) {
                reply = new JSONObject().put("success", false).put("errorMsg", String.valueOf(e));
            }
            String funcID = request.optString("funcID", "-1");
            if ("-1".equals(funcID)) return;
            reply.put("funcID", funcID);
            if (request.has("roleID")) reply.put("roleID", request.get("roleID"));
            if (request.has("roleIDs")) reply.put("roleIDs", request.get("roleIDs"));
            callBridge("FunctionReturn", funcID, reply.toString());
        } catch (Exception e) {
            // not a JSON request: nothing to answer
        }
    }

    /** Does what method asks of the role the request names, and returns the answer's fields. */
    private static JSONObject answer(String method, JSONObject q, UnityPlayer player) throws Exception {
        String roleID = q.optString("roleID");
        // a role is generated from its data file when it has one
        JSONObject role = "GenerateRole".equals(method) ? null : sRoles.get(roleID);
        if (role == null) {
            role = new JSONObject("{accs:{},faceups:{}}");
            try {
                JSONObject saved = new JSONObject(new String(Files.readAllBytes(dataFile(roleID).toPath()), StandardCharsets.UTF_8));
                saved.getJSONObject("accs");
                saved.getJSONObject("faceups");
                role = saved;
            } catch (Exception e) {
                // no data of this role yet
            }
            sRoles.put(roleID, role);
        }
        JSONObject accs = role.getJSONObject("accs");
        JSONObject faceups = role.getJSONObject("faceups");
        JSONObject reply = new JSONObject().put("success", true);
        switch (method) {
            case "ApplyACC":
                accs.put(q.getString("partType"), q.opt("ID"));
                break;
            case "ApplyACCs":
                for (int i = 0; i < q.getJSONArray("accs").length(); i++) {
                    JSONObject acc = q.getJSONArray("accs").getJSONObject(i);
                    accs.put(acc.getString("partType"), acc.get("ID"));
                }
                break;
            case "ApplyFaceupData":
                faceups.put(q.getString("faceupOption"), q.getDouble("valueData"));
                break;
            case "ApplyPet":
                role.put("pet", q.optString("relativePath"));
                break;
            case "GetAllACC":
                reply.put("accs", pairs(accs, "partType", "ID"));
                break;
            case "GetAllFaceupData":
                reply.put("faceupDatas", pairs(faceups, "faceupOption", "valueData"));
                break;
            case "GetFaceupData":
                reply.put("valueData", faceups.optDouble(q.getString("faceupOption"), 0));
                break;
            case "GetDefaultACC":
                reply.put("ID", accs.has(q.getString("partType")) ? String.valueOf(accs.get(q.getString("partType"))) : null);
                break;
            case "GenerateRole":
                if (!dataFile(roleID).exists()) save(roleID, role);
                if (!q.optBoolean("needPortrait")) break;
                // fall through: the portrait too
            case "GenerateHeadPortrait":
                reply.put("portraitPath", image(new File(dataFile(roleID).getParentFile(), "portrait.jpg"),
                        q.getInt("portraitWidth"), q.getInt("portraitHeight"), "jpg"));
                break;
            case "GetRoleData":
                reply.put("path", save(roleID, role));
                break;
            case "RoleSave":
                save(roleID, role);
                break;
            case "CreateAnimationGIF":
                File gif = new File(q.getString("recordingDirectory"), q.getString("recordingFilename"));
                reply.put("previewPath", image(new File(gif.getPath() + ".jpg"), q.getInt("width"), q.getInt("height"), "jpg"));
                reply.put("gifPath", image(new File(gif.getPath() + ".gif"), q.getInt("width"), q.getInt("height"), "gif"));
                break;
            case "CameraShotcut":
                image(new File(q.getString("directory"), q.getString("filename") + ".jpg"),
                        player.getResources().getDisplayMetrics().widthPixels, player.getResources().getDisplayMetrics().heightPixels, "jpg");
                break;
            case "RecordCam":
            case "StopRecordCam":
            case "StartLive":
            case "StopLive":
                reply.put("success", false);
                break;
        }
        return reply;
    }

    /** The entries of map as a list of {key: name, value: value}. */
    private static JSONArray pairs(JSONObject map, String key, String value) throws Exception {
        JSONArray list = new JSONArray();
        for (Iterator<String> i = map.keys(); i.hasNext(); ) {
            String name = i.next();
            list.put(new JSONObject().put(key, name).put(value, map.get(name)));
        }
        return list;
    }

    /** The role's data file, where the app reads it (UnityBridge.GetFaceupPath). */
    private static File dataFile(String roleID) throws Exception {
        return new File(Class.forName(BRIDGE).getMethod("GetConfigDataBasicPath").invoke(null) + roleID, "role.data");
    }

    /** Writes the role's applied data to its data file; returns the file's path. */
    private static String save(String roleID, JSONObject role) throws Exception {
        File file = dataFile(roleID);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), role.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** Writes a black image of width x height to file in format; returns the file's path. */
    private static String image(File file, int width, int height, String format) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB), format, file);
        return file.getPath();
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
