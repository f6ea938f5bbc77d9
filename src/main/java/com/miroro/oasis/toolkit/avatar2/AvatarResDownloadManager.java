/*
 * Fetches avatar resources to disk so the Unity side can build characters from them. The user's
 * own avatar and the shared base-resource zip are prepared separately. Each one, when it finishes,
 * checks the other's flag, so whichever finishes second calls generateOwnRole. Game-room avatars
 * are queued in pendingTasks and run one UserAdornCacheTask at a time; every completion or failure
 * starts the next, until the queue is empty and onAllComplete fires. Static helpers decide whether
 * a file is current by comparing a version file beside it with its URL, build FileDownloader tasks
 * that write that version file on success, and refuse relative paths that resolve outside the
 * resource directory.
 */
package com.miroro.oasis.toolkit.avatar2;

import android.util.ArrayMap;

import com.miroro.oasis.bean.AvatarBeans.AvatarUserAdornResponse;
import com.miroro.oasis.bean.AvatarBeans.PetActionResponse;
import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.bean.AvatarBeans.UserPet;
import com.miroro.oasis.bean.GameBeans.GameRoomUserAdornResponse;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.IoUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Enum.NativeAction;
import com.jalvebex.unity3d.unity.Model.Enum.RoleCameraLookDirection;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AvatarResDownloadManager {
    /**
     * Set to true only by prepareBaseRes, after the base zip is unpacked or its version file
     * already matches; nothing here sets it back to false.
     */
    private volatile boolean baseResReady;
    /**
     * ready means the own avatar files are cached: set by the own-adorn task or setReady, cleared
     * by clearReady or a failed own-adorn task. generating blocks a second own-adorn download
     * while one is running.
     */
    private volatile boolean ready, generating;
    private static volatile AvatarResDownloadManager instance;
    private AvatarListener listener;
    /**
     * Room download queue keyed by the uid string. Adding a second entry with the same uid
     * replaces the first, and only the entry at index 0 is ever running.
     */
    private ArrayMap<String, UserAdornCacheTask> pendingTasks = new ArrayMap<>();
    /**
     * Pet ids whose action list has already been requested. The list is never cleared, so each id
     * is requested at most once per instance.
     */
    private List<String> downloadedPetIds = new ArrayList<>();

    public void clearReady() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady() {
        ready = true;
    }

    /**
     * The own adorn as the boot answer carries it (its json): downloaded as downloadOwnAdorn(UserAdorn)
     * does; an answer with none (no user yet) starts nothing.
     */
    public static void downloadOwnAdorn(String adorn) {
        UserAdorn userAdorn = JsonUtils.fromJsonSafe(adorn, UserAdorn.class);
        if (userAdorn != null) {
            getInstance().downloadOwnAdorn(userAdorn);
        }
    }

    /**
     * 下载自己的Avatar，并在Unity里生成角色
     */
    public void downloadOwnAdorn(UserAdorn userAdorn) {
        LogUtils.debug("AvatarResDownloadManager", "downloadOwnAvatarResAndGenerateRole");
        // A second call made while a download runs is dropped, even if it carries a different
        // adorn. Both listener methods below reset the flag.
        if (generating) {
            return;
        }
        generating = true;
        UserAdornCacheTask task = new UserAdornCacheTask(userAdorn);
        task.setListener(new AdornCacheListener() {
            @Override
            public void onComplete(String uid) {
                // If the base resources are not ready yet, the role is generated later by
                // prepareBaseRes, which checks ready; that is why ready is set to true below even
                // when nothing is generated here.
                if (UnityBridge.Ins().isSceneReady() && baseResReady) {
                    generateOwnRole();
                }
                generating = false;
                ready = true;
            }

            @Override
            public void onFailed(String uid) {
                generating = false;
                // A failure leaves ready false, so a later prepareBaseRes will not generate the
                // own role.
                ready = false;
            }
        });
        task.start();
    }

    /**
     * The instance is created lazily on the first call, and every later call returns that same
     * instance.
     */
    public static AvatarResDownloadManager getInstance() {
        if (instance == null) {
            instance = new AvatarResDownloadManager();
        }
        return instance;
    }

    /**
     * Each instance created directly has its own queue and flags, separate from the one
     * getInstance() returns.
     */
    public AvatarResDownloadManager() {

    }

    /**
     * 下载游戏房间内的Avatar资源
     */
    public void downloadRoleAdorns(List<GameRoomUserAdornResponse.Data.PlayerAdorn> playerAvatarList, AvatarListener listener) {
        // Replaces any earlier listener, so tasks still queued from an earlier call report to this
        // new listener.
        this.listener = listener;
        // Checked before adding entries, because afterwards the size no longer tells whether a
        // chain was already running.
        boolean running = pendingTasks.size() > 0;
        for (GameRoomUserAdornResponse.Data.PlayerAdorn playerAdorn : playerAvatarList) {
            UserAdorn userAdorn = playerAdorn.getMeta().getUserAdorn();
            // Entries with no adorn or with display turned off are skipped and are never reported
            // to the listener.
            if (userAdorn != null && userAdorn.isDisplay()) {
                UserAdornCacheTask task = new UserAdornCacheTask(userAdorn);
                task.setListener(taskListener);
                // The key uses the same uid + "" form that the task passes back, so taskListener
                // can remove the entry by it.
                pendingTasks.put(userAdorn.getUid() + "", task);
            }
        }
        // A running chain picks up the new tasks itself. Otherwise an empty queue reports
        // onAllComplete right away.
        if (!running) {
            downloadNext();
        }
    }

    /**
     * Shared by every room task. Each one reports to the listener, removes itself, then starts the
     * next, so a failed role does not stop the remaining downloads.
     */
    AdornCacheListener taskListener = new AdornCacheListener() {
        @Override
        public void onComplete(String uid) {
            if (listener != null) {
                listener.onRoleComplete(uid);
            }
            // The entry must be removed before downloadNext; otherwise index 0 would still hold
            // this task and it would be started again.
            pendingTasks.remove(uid);
            LogUtils.debug("AvatarResDownloadManager", "onRoleComplete=" + uid);
            downloadNext();
        }

        @Override
        public void onFailed(String uid) {
            if (listener != null) {
                listener.onRoleFailed(uid);
            }
            pendingTasks.remove(uid);
            LogUtils.debug("AvatarResDownloadManager", "onFailed=" + uid);
            downloadNext();
        }
    };

    /**
     * Starts the entry at index 0. Android's ArrayMap orders entries by key hash, so tasks do not
     * run in the order they were added. With three tasks, the listener receives three per-role
     * callbacks and then a single onAllComplete.
     */
    private void downloadNext() {
        if (pendingTasks.size() > 0) {
            LogUtils.debug("AvatarResDownloadManager", "start download roleID=" + pendingTasks.keyAt(0));
            pendingTasks.valueAt(0).start();
        } else {
            if (listener != null) {
                listener.onAllComplete();
            }
            LogUtils.debug("AvatarResDownloadManager", "onAllComplete");
        }
    }

    /**
     * Pauses the downloads of every queued task and empties the queue. No listener method is
     * called, so onAllComplete is not fired.
     */
    public void cancelAll() {
        for (ArrayMap.Entry<String, UserAdornCacheTask> entry : pendingTasks.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().cancel();
            }
        }
        pendingTasks.clear();
    }

    public interface AvatarListener {

        /**
         * @param uid 完成的角色uid
         */
        void onRoleComplete(String uid);

        void onRoleFailed(String uid);

        void onAllComplete();
    }

    public boolean isBaseResReady() {
        return baseResReady;
    }

    /**
     * Builds the logged-in user's role in Unity; a gender value of 0 is passed as true. Every
     * follow-up step runs inside the GenerateRole callback, because it acts on the role by user
     * id: post an event, reset the role state, set the full camera pose, enter normal mode, then
     * apply each pet from the user's adorn by its relative path and id.
     */
    private static void generateOwnRole() {
        UnityBridge.Ins().GenerateRole(LoginManager.getInstance().getUserInfo().mUserID, BSGeneratorMode.XiangxinFacedrive, LoginManager.getInstance().getUserInfo().mGender == 0, json -> {
            LogUtils.debug("AvatarResDownloadManager", "GenerateRole json" + json);
            EventBus.post(new Envelope(6));
            MyUserInfo myUserInfo = LoginManager.getInstance().getUserInfo();
            UnityBridge.Ins().ResetRoleState(myUserInfo.mUserID, BSGeneratorMode.XiangxinFacedrive, true, null);
            UnityBridge.Ins().ToogleCamPose(myUserInfo.mUserID, RoleCameraLookDirection.Full);
            UnityBridge.Ins().DoAction(myUserInfo.mUserID, BSGeneratorMode.XiangxinFacedrive, NativeAction.EnterNormalMode, null);
            if (myUserInfo.mUserAdorn.getUserPetList()!=null) {
                for (UserPet userPet:myUserInfo.mUserAdorn.getUserPetList()) {
                    UnityBridge.Ins().ApplyPet(myUserInfo.mUserID,userPet.getPet().getExtraConfig().getRelativePath(),userPet.getPet().getId(), petJson -> LogUtils.debug("AvatarResDownloadManager", "ApplyPet json" + petJson) );
                }
            }
        });
    }

    /**
     * 基础资源版本一致时跳过下载
     */
    public static void prepareBaseRes(String basic_res) {
        // Used only to log how long the preparation took.
        long startTime = System.currentTimeMillis();
        String resPath = UnityBridge.Ins().GetResourcePath();
        String zipFilePath = resPath + File.separator + "basic_res.zip";
        String basicVersionPath = resPath + File.separator + "basic_res_version";
        File file = new File(basicVersionPath);
        // The version file holds the URL of the last zip that was unpacked, so a new URL counts as
        // a new version and forces a download.
        if (file.exists() && IoUtils.readFile(file, "UTF-8").equals(basic_res)) {
            LogUtils.debug("AvatarResDownloadManager", "prepareAvatarBaseRes already done");
            if (UnityBridge.Ins().isSceneReady() && AvatarResDownloadManager.getInstance().isReady()) {
                generateOwnRole();
            }
            AvatarResDownloadManager.getInstance().baseResReady = true;
            return;
        }

        // A forced re-download ignores any zip file left from before; failed downloads are retried
        // automatically up to two times.
        BaseDownloadTask t =
                FileDownloader.getImpl().create(basic_res).setPath(zipFilePath).setCallbackProgressTimes(5).setForceReDownload(true).setAutoRetryTimes(2)
                        .setListener(new FileDownloadLargeFileListener() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                LogUtils.debug("AvatarResDownloadManager", "download " + zipFilePath + " from url=" + basic_res);
                                String resPath = UnityBridge.Ins().GetResourcePath();
                                // The version file is written only after the unzip succeeds, so a
                                // failed unzip leaves the old version in place and the next call
                                // downloads again; baseResReady stays false in that case.
                                if (KasUtil.unzip(zipFilePath, resPath)) {
                                    IoUtils.writeFile(basic_res, "UTF-8", file);
                                    if (UnityBridge.Ins().isSceneReady() && AvatarResDownloadManager.getInstance().isReady()) {
                                        generateOwnRole();
                                    }
                                    AvatarResDownloadManager.getInstance().baseResReady = true;
                                } else {
                                    LogUtils.error("AvatarResDownloadManager", "unZipFile failed");
                                }
                                LogUtils.debug("AvatarResDownloadManager", "prepareAvatarBaseRes cost=" + (System.currentTimeMillis() - startTime));
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                            }

                            @Override
                            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                // The error is only logged: baseResReady stays false, and the own
                                // role is not generated from this path.
                                LogUtils.error("AvatarResDownloadManager", "download errer!!!" + zipFilePath + " from url=" + basic_res);
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            }
                        });

        t.start();
    }

    /**
     * Returns true when the version file is missing or holds a different URL. For example, accPath
     * "hair/a.ab" is checked against "<res>/hair/a.ab.flyto_version"; if that file holds an older
     * URL, the result is true. A path outside the resource directory returns false, so callers
     * skip it.
     */
    public static boolean needDownloadAcc(String acc, String accPath) {
        LogUtils.debug("AvatarResDownloadManager", "needDownloadACCRes resUrl=" + acc + ",relativePath=" + accPath);
        if (!isInsideResourcePath(accPath)) {
            LogUtils.error("AvatarResDownloadManager", "relativePath outside resource path: " + accPath);
            return false;
        }
        String accPathFull = UnityBridge.Ins().GetResourcePath() + File.separator + accPath;
        String versionFilePath = accPathFull + ".flyto_version";
        File file = new File(versionFilePath);
        if (!file.exists() || !IoUtils.readFile(file, "UTF-8").equals(acc)) {
            return true;
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." segments. For example, with base "/data/res", the path "../x"
     * becomes "/data/x" and is rejected. The separator is appended to the base so that
     * "/data/res2/x" is not accepted just because it starts with "/data/res". An IOException also
     * returns false.
     */
    private static boolean isInsideResourcePath(String relativePath) {
        try {
            String resPath = UnityBridge.Ins().GetResourcePath();
            String base = new File(resPath).getCanonicalPath();
            String target = new File(resPath + File.separator + relativePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * When nothing needs downloading, onComplete receives null instead of a task, so callbacks
     * must accept a null task.
     */
    public static void downloadAccIfNeeded(String acc, String accPath, DownloadCallback downloadCallback) {
        if (needDownloadAcc(acc, accPath)) {
            String filePath = UnityBridge.Ins().GetResourcePath() + File.separator + accPath;
            String versionFilePath = filePath + ".flyto_version";
            BaseDownloadTask t = createDownloadTask(acc, filePath, versionFilePath, downloadCallback);
            t.start();
        } else {
            if (downloadCallback != null) {
                downloadCallback.onComplete(null);
            }
        }
    }

    /**
     * Returns the configured task without starting it; callers call start() themselves. The version
     * file gets the URL only in the override that also calls onComplete, so an interrupted
     * download is fetched again.
     */
    public static BaseDownloadTask createDownloadTask(String acc, String accPathFull, String versionFilePath, DownloadCallback downloadCallback) {
        BaseDownloadTask task = FileDownloader.getImpl().create(acc).setPath(accPathFull).setCallbackProgressTimes(5).setForceReDownload(true).setAutoRetryTimes(2);
        task.setListener(new FileDownloadLargeFileListener() {
            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                File file = new File(versionFilePath);
                // The version file is written before the callback runs, so the callback already
                // sees the file as current.
                IoUtils.writeFile(acc, "UTF-8", file);
                LogUtils.debug("AvatarResDownloadManager", "download " + accPathFull + " and version is " + versionFilePath + " from url=" + acc);
                if (downloadCallback != null) {
                    downloadCallback.onComplete(task);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // No version file is written on error, so the next needDownloadAcc call returns
                // true and the file is fetched again.
                LogUtils.error("AvatarResDownloadManager", "download errer!!!" + accPathFull + " from url=" + acc);
                if (downloadCallback != null) {
                    downloadCallback.onFailed(task);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }
        });
        return task;
    }

    /**
     * 下载指定用户的Avatar
     */
    public void downloadUserAdorn(long uid, ApiActionCallback actionCallback) {
        MyHttpManager.getInstance().getUserAdorn(uid, new HttpCallback() {
            @Override
            public void onSuccess(String data, JSONObject jsonObject) {
                AvatarUserAdornResponse userAdornResponse = JsonUtils.fromJson(data, AvatarUserAdornResponse.class);
                // Fails with -2 when the response has no data, no adorn, display turned off, or an
                // empty or null-string adorn URL; otherwise the files are downloaded.
                if (userAdornResponse.getData() == null || userAdornResponse.getData().getUserAdorn() == null || !userAdornResponse.getData().getUserAdorn().isDisplay() || AppUtils.isNullOrNullString(userAdornResponse.getData().getUserAdorn().getAdorn())) {
                    actionCallback.onFailure(-2, "no 3D Avatar3d or disable", null);
                } else {
                    downloadAdorn(userAdornResponse.getData().getUserAdorn(), actionCallback);
                }
            }

            @Override
            public void onError(int responseCode, String responseMsg) {
                // The server's response code and message are passed through unchanged.
                actionCallback.onFailure(responseCode, responseMsg, null);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Unlike the room queue, this starts its task at once, running alongside any other downloads.
     */
    public void downloadAdorn(UserAdorn userAdorn, ApiActionCallback callback) {
        if (userAdorn == null) {
            if (callback != null) {
                callback.onFailure(-1, "no 3d avatar", null);
            }
            LogUtils.error("AvatarResDownloadManager", "userAdorn is null");
            return;
        }
        LogUtils.debug("AvatarResDownloadManager", "downloadAdorn uid=" + userAdorn.getUid());
        UserAdornCacheTask task = new UserAdornCacheTask(userAdorn);
        task.setListener(new AdornCacheListener() {
            @Override
            public void onComplete(String uid) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(String uid) {
                // Failure is reported with code -1 and the uid as the message.
                callback.onFailure(-1, uid + "", null);
            }
        });
        task.start();
    }

    /**
     * Unity passes a pet id here, and its action files are then downloaded.
     */
    private UnityBridge.DownloadActionCallback unityCallback = result -> {
        downloadPetActions(result);
    };

    public UnityBridge.DownloadActionCallback getUnityCallback() {
        return unityCallback;
    }

    private void downloadPetActions(String petId) {
        LogUtils.debug("AvatarResDownloadManager", "downloadPetActions petId" +petId);
        // The id is recorded before the request, so a failed or empty response is not retried by
        // this instance.
        if(downloadedPetIds.contains(petId)) {
            return;
        }
        downloadedPetIds.add(petId);
        LogUtils.debug("AvatarResDownloadManager", "downloadPetActions getActionList petId" +petId);
        MyHttpManager.getInstance().getPetActionList(AppUtils.parseInt(petId), new HttpCallback() {
            @Override
            public void onSuccess(String data, JSONObject jsonObject) {
                PetActionResponse petActionResponse = JsonUtils.fromJsonSafe(data, PetActionResponse.class);
                if (petActionResponse == null || petActionResponse.getData() == null) {
                    return;
                }
                List<PetActionResponse.PetAction> petActionList = petActionResponse.getData();
                for (PetActionResponse.PetAction petAction: petActionList) {
                    // Actions whose path resolves outside the resource directory are skipped; the
                    // remaining actions are still processed.
                    if (!isInsideResourcePath(petAction.getExtraConfig().getRelativePath())) {
                        LogUtils.error("AvatarResDownloadManager", "relativePath outside resource path: " + petAction.getExtraConfig().getRelativePath());
                        continue;
                    }
                    String accPathFull = UnityBridge.Ins().GetResourcePath() + File.separator + petAction.getExtraConfig().getRelativePath();
                    String versionFilePath = accPathFull + ".flyto_version";
                    // Action files skip the needDownloadAcc check and are always downloaded; with
                    // a null callback nothing is told the result, but the version file is still
                    // written.
                    BaseDownloadTask task = createDownloadTask(petAction.getMaterial(),accPathFull,versionFilePath,null);
                    task.start();
                }
            }

            @Override
            public void onError(int responseCode, String responseMsg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
