/*
 * Downloads one user's avatar files (the face base file, accessory materials and pet materials)
 * and reports once to an AdornCacheListener. start() checks each file's version marker, then
 * creates and starts a FileDownloader task for each out-of-date file and records it under its URL
 * in pendingDownloads. The shared downloadCallback removes each finished entry and calls
 * onComplete once the map is empty; if nothing was out of date, onComplete is called from inside
 * start(). setListener must be called before start() for the result to be delivered.
 */
package com.miroro.oasis.toolkit.avatar2;

import android.util.ArrayMap;

import com.miroro.oasis.bean.AvatarBeans.AvatarGriddingOption;
import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.bean.AvatarBeans.UserPet;
import com.miroro.zues.utils.IoUtils;
import com.miroro.zues.utils.LogUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.util.List;

public class UserAdornCacheTask {
    private UserAdorn adorn;
    private AdornCacheListener listener;
    /**
     * Keyed by download URL, so two files with the same URL occupy a single entry.
     */
    private ArrayMap<String, BaseDownloadTask> pendingDownloads = new ArrayMap<>();
    private volatile boolean downloading;
    public UserAdornCacheTask(UserAdorn userAdorn) {
        adorn = userAdorn;
    }

    public void setListener(AdornCacheListener listener) {
        this.listener = listener;
    }

    public void start() {
        // With a null adorn, nothing is downloaded and the listener is never called.
        if(adorn==null) {
            return;
        }
        downloadAdornAndBasic(""+adorn.getUid(),adorn.getAdorn(),adorn.getBasic());
        downloadAcc(adorn.getAdornList());
        downloadPet(adorn.getUserPetList());
        // An empty map means every file was already current.
        if(pendingDownloads.size()>0) {
            downloading = true;
        } else {
            downloading=false;
            if(listener!=null) {
                listener.onComplete(""+adorn.getUid());
            }
        }
    }

    /**
     * Pauses the downloads rather than finishing them, and empties the map; the listener is not
     * called.
     */
    public void cancel() {
        for (ArrayMap.Entry<String, BaseDownloadTask> entry : pendingDownloads.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().pause();
            }
        }
        pendingDownloads.clear();
        downloading = false;
    }

    private DownloadCallback downloadCallback = new DownloadCallback() {

        @Override
        public void onComplete(BaseDownloadTask task) {
            LogUtils.debug("UserAdornCacheTask", "download onComplete "+task.getUrl() + " to " + task.getTargetFilePath());
            // Removal relies on task.getUrl() equalling the URL used as the key at put time.
            pendingDownloads.remove(task.getUrl());
            if(pendingDownloads.size()==0) {
                downloading = false;
                //全部下载完毕
                if (listener != null) {
                    listener.onComplete("" + adorn.getUid());
                }
            }
        }

        @Override
        public void onFailed(BaseDownloadTask task) {
            //下载失败
            if(listener!=null) {
                listener.onFailed(""+adorn.getUid());
            }
        }
    };

    private void downloadAdornAndBasic(String uid, String adornUrl, String basicUrl) {
        LogUtils.debug("UserAdornCacheTask", "downloadAdornAndBasic");
        // Unity provides the config directory and the face file path for each uid; the
        // basic_version marker lives in that config directory.
        String configPath = UnityBridge.Ins().GetConfigPath(uid);
        String basicFilePath = UnityBridge.Ins().GetFaceupPath(uid);
        if (needDownloadBasic(configPath,basicFilePath, basicUrl)) {
            String basicVersionFilePath = configPath + File.separator + "basic_version";
            //下载BasicRes
            BaseDownloadTask t = AvatarResDownloadManager.createDownloadTask(basicUrl, basicFilePath, basicVersionFilePath, downloadCallback);
            pendingDownloads.put(basicUrl, t);
            LogUtils.debug("UserAdornCacheTask", "start download basic " + basicUrl + " to " + basicFilePath + " and version is " + basicVersionFilePath);
            t.start();
        }
    }

    private void downloadAcc(List<AvatarGriddingOption> avatarGriddingOptionList) {
        LogUtils.debug("UserAdornCacheTask", "downloadACC size=" + avatarGriddingOptionList.size());
        for (AvatarGriddingOption avatarGriddingOption : avatarGriddingOptionList) {
            // needDownloadAcc also returns false for paths outside the resource directory, so
            // those entries are skipped here.
            if(AvatarResDownloadManager.needDownloadAcc(avatarGriddingOption.getMaterial(), avatarGriddingOption.getExtraConfig().getRelativePath())) {
                String filePath = UnityBridge.Ins().GetResourcePath() + File.separator + avatarGriddingOption.getExtraConfig().getRelativePath();
                String versionFilePath = filePath + ".flyto_version";
                //下载acc
                BaseDownloadTask t = AvatarResDownloadManager.createDownloadTask(avatarGriddingOption.getMaterial(), filePath, versionFilePath, downloadCallback);
                pendingDownloads.put(avatarGriddingOption.getMaterial(), t);
                LogUtils.debug("UserAdornCacheTask", "start download acc " + avatarGriddingOption.getMaterial() + " to " + filePath + " and version is " + versionFilePath);
                t.start();
            }
        }
    }

    private void downloadPet(List<UserPet> userPetList) {
        if(userPetList == null) {
            LogUtils.debug("UserAdornCacheTask", "no pet");
            return;
        }
        LogUtils.debug("UserAdornCacheTask", "downloadPet size=" + userPetList.size());
        for (UserPet userPet : userPetList) {
            if(userPet.getPet()==null) {
                // A pet entry with no pet is skipped, and later pets are still checked.
                continue;
            }
            if(AvatarResDownloadManager.needDownloadAcc(userPet.getPet().getMaterial(), userPet.getPet().getExtraConfig().getRelativePath())) {
                String filePath = UnityBridge.Ins().GetResourcePath() + File.separator + userPet.getPet().getExtraConfig().getRelativePath();
                String versionFilePath = filePath + ".flyto_version";
                //下载pet
                BaseDownloadTask t = AvatarResDownloadManager.createDownloadTask(userPet.getPet().getMaterial(), filePath, versionFilePath, downloadCallback);
                pendingDownloads.put(userPet.getPet().getMaterial(), t);
                LogUtils.debug("UserAdornCacheTask", "start download pet " + userPet.getPet().getMaterial() + " to " + filePath + " and version is " + versionFilePath);
                t.start();
            }
        }
    }

    /**
     * A download is needed unless both the version file and the face file exist and the version
     * file holds this exact URL. If the face file was deleted, for example, the result is true
     * even when the version matches.
     */
    private boolean needDownloadBasic(String configPath, String basicFilePath,String basic) {
        LogUtils.debug("UserAdornCacheTask", "needDownloadBasic basicFilePath=" + basicFilePath + ",basic=" + basic);
        String versionFilePath = configPath + File.separator + "basic_version";
        File file = new File(versionFilePath);
        if (file.exists() && new File(basicFilePath).exists()) {
            return !IoUtils.readFile(file, "UTF-8").equals(basic);
        } else {
            return true;
        }
    }

}
