/*
 * Downloads an update APK and opens the system package installer on it, reusing an APK already on
 * disk when a stored version marker says it is recent enough. downloadApk first asks for the
 * storage write permission, and only a grant lets the rest run: the activity is recorded, the
 * cached APK is checked, and otherwise a download to a temporary file starts. When the download
 * completes, the temporary file is renamed to apkPath, the version marker is rewritten and
 * launchInstaller fires a view intent. One lazily created instance holds the activity, APK file
 * and download task shared by these steps, and release pauses the task and drops the activity.
 */
package com.miroro.oasis.toolkit.update;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.ui.dialog.GlobalProgressDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.IoUtils;
import com.miroro.zues.utils.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

public class ApkUpdater {
    /**
     * Final location of the downloaded package; launchInstaller always opens this path.
     */
    public static final String apkPath = StoragePaths.downloadDir + "flyto.apk";
    /**
     * Holds the version string written after the last completed download, which isVersionCurrent
     * reads back.
     */
    public static final String versionPath = StoragePaths.downloadDir + "apk.ver";
    private static ApkUpdater instance = null;
    private File apkFile = null;
    private FragmentActivity activity = null;
    private BaseDownloadTask downloadTask;

    /**
     * Creates the instance on first call and returns that same object afterwards, so every caller
     * shares its activity, apkFile and downloadTask fields.
     */
    public static ApkUpdater getInstance() {
        if (instance == null) instance = new ApkUpdater();
        return instance;
    }

    /**
     * Returns silently for a null activity; otherwise all work happens in the permission consumer,
     * after the user answers the request.
     */
    public void downloadApk(final FragmentActivity activity, final String url, final String version) {
        if (activity == null) return;

        new RxPermissions(activity)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        onPermissionResult(permission);
                    }

                    public void onPermissionResult(Permission permission) throws Exception {
                        // A denied permission only shows a toast and starts no download.
                        if (permission.granted) {
                            File dirFile = new File(StoragePaths.downloadDir);
                            // The download directory must exist before the downloader writes the
                            // temporary file into it.
                            if (!dirFile.exists()) dirFile.mkdirs();

                            // Stored so launchInstaller and the download error callback can reach
                            // the activity later.
                            ApkUpdater.this.activity = activity;

                            ApkUpdater.this.apkFile = new File(apkPath);
                            // A leftover APK is reused only when KasUtil.isVersionAtLeast accepts
                            // the stored version against the requested one; otherwise it is
                            // deleted so the later rename has a free target.
                            if (apkFile.exists()) {
                                if (isVersionCurrent(version)) {
                                    launchInstaller();
                                    return;
                                } else
                                    apkFile.delete();
                            }

                            GlobalProgressDialog.showCancelable(activity.getSupportFragmentManager(), false);

                            // Downloading to a package-named .tmp file keeps a partial download
                            // from ever sitting at apkPath.
                            final String tmpPath = StoragePaths.downloadDir + activity.getPackageName() + ".tmp";

                            // Forced re-download ignores any earlier file at the temp path, and
                            // the downloader retries a failed transfer up to 10 times before
                            // calling error.
                            downloadTask = FileDownloader.getImpl()
                                    .create(url)
                                    .setPath(tmpPath)
                                    .setCallbackProgressTimes(3)
                                    .setForceReDownload(true)
                                    .setAutoRetryTimes(10);

                            downloadTask.setListener(new FileDownloadListener() {
                                // The rename must come before launchInstaller, which opens
                                // apkPath, and the version marker is written only here, so an
                                // interrupted download never marks a version as current; the
                                // rename's result is not checked.
                                protected void completed(BaseDownloadTask task) { // success
                                    moveToApk(new File(tmpPath));
                                    File verFile = new File(versionPath);
                                    if (verFile.exists()) verFile.delete();
                                    IoUtils.writeFile(version, "UTF-8", verFile);
                                    launchInstaller();
                                    GlobalProgressDialog.dismissProgress();
                                }

                                // Left empty: the dialog shows no progress and is dismissed only
                                // in completed or error.
                                protected void warn(BaseDownloadTask task) {

                                }

                                // Dismisses the dialog and shows the failure toast only while the
                                // stored activity is not finishing.
                                protected void error(BaseDownloadTask task, Throwable e) { // fail
                                    GlobalProgressDialog.dismissProgress();
                                    if (!ApkUpdater.this.activity.isFinishing())
                                        ToastUtils.show(ApkUpdater.this.activity, ApkUpdater.this.activity.getResources().getString(R.string.upgrade_fail_tips));
                                }

                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                }

                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                }

                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                }
                            });

                            downloadTask.start();
                        } else {
                            ToastUtils.showRes(activity, R.string.permission_write);
                        }
                    }
                });
    }

    /**
     * Returns false when either file is null or the rename fails; both files sit in the download
     * directory.
     */
    private boolean moveToApk(File tmpFile) {
        if (tmpFile != null && apkFile != null)
            return tmpFile.renameTo(apkFile);
        else
            return false;
    }

    /**
     * Returns false when the marker file is missing or AppUtils.isNullOrNullString flags its
     * contents; otherwise the comparison result.
     */
    private boolean isVersionCurrent(final String version) {
        File verFile = new File(versionPath);
        if (verFile.exists()) {
            String succVer = IoUtils.readFile(verFile, "UTF-8");
            if (AppUtils.isNullOrNullString(succVer))
                return false;
            else
                return KasUtil.isVersionAtLeast(succVer, version);
        } else
            return false;
    }

    /**
     * Does nothing once release has cleared the activity; the file mode is set to 666 so the
     * installer process can read the APK.
     */
    private void launchInstaller() {
        if (activity != null) {
            KasUtil.chmod("666", apkFile.getPath());
            try {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uriapk = FileProvider.getUriForFile(activity, DensityUtils.getPackageName(activity) + ".fileprovider", apkFile);
                    i.setDataAndType(uriapk, "application/vnd.android.package-archive");
                } else
                    i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

                activity.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a running task is paused and cleared; the activity is always dropped, which also stops
     * any later launchInstaller call.
     */
    public void release() {
        if (downloadTask != null && downloadTask.isRunning()) {
            downloadTask.pause();
            downloadTask = null;
        }
        activity = null;
    }
}
