/*
 * Runs a flow through system activities in two steps. takePhoto starts the camera with a new file
 * as its output. onActivityResult, by request code, then either hands that file over or starts a
 * square crop into a second file. The singleton keeps the callback, activity, crop choice and both
 * files between calls, so init must come before takePhoto. A missing camera or crop activity ends
 * in onError.
 */
package com.miroro.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.miroro.gallery.callback.PickCallback;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;

import java.io.File;

import tv.miroro.rxgalleryfinal.R;

/**
 * Takes a photo with the system camera into a file of the app, optionally lets the user crop it,
 * and hands the result to a {@link PickCallback}. The host activity passes its results on
 * through {@link #onActivityResult}.
 */
public class CameraHelper {
    private static final String TAG = "CameraHelper";
    /**
     * The host activity must route these codes back to onActivityResult; any other code is ignored
     * there.
     */
    public static final int REQUEST_TAKE_PHOTO = 2011;
    public static final int REQUEST_CROP = 69;

    /**
     * One shared helper: a second takePhoto before the first returns overwrites photoFile, crop
     * and the callback.
     */
    private static CameraHelper instance;
    private PickCallback callback;
    private Activity activity;
    private boolean crop;
    private File photoFile;
    private File cropFile;

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    public CameraHelper init(PickCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        return this;
    }

    /** @param crop whether the photo goes through the crop screen before it is handed over */
    public void takePhoto(boolean crop) {
        this.crop = crop;
        // The current time in milliseconds gives each photo a new file name; the camera writes to
        // it through the Uri that AppUtils gives for it.
        photoFile = new File(AppUtils.getAppFilesPath(activity), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(activity, photoFile));
        // Lets the camera app write to the output Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_TAKE_PHOTO);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(TAG, "no activity for " + intent.getAction(), e);
            if (callback != null) {
                callback.onError(activity.getString(R.string.gallery_no_camera_app));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before init or after release are dropped.
        if (callback == null) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // The Uri handed to the callback is a plain file Uri for the app's file, not the one
            // given to the camera.
            Uri photo = photoFile == null ? null : Uri.fromFile(photoFile);
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel(photo);
            } else if (photoFile == null || !photoFile.exists()) {
                callback.onFailure();
            } else if (crop) {
                // With crop on, the callback hears nothing until the crop screen returns.
                startCrop();
            } else {
                callback.onPicked(photo);
            }
        } else if (requestCode == REQUEST_CROP) {
            // Same checks as for the photo, applied to the crop file.
            Uri cropped = cropFile == null ? null : Uri.fromFile(cropFile);
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel(cropped);
            } else if (cropFile == null || !cropFile.exists()) {
                callback.onFailure();
            } else {
                callback.onCropped(cropped);
            }
        }
    }

    /** Square crop of the photo taken, into a file of its own. */
    private void startCrop() {
        cropFile = new File(AppUtils.getAppFilesPath(activity), "crop_" + System.currentTimeMillis() + ".jpg");
        // An implicit crop action that not every device handles; when none does, start reports
        // onError.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(AppUtils.getFileUri(activity, photoFile), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        Uri output = AppUtils.getFileUri(activity, cropFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The output Uri also goes into ClipData so that the grant flags below cover it, not only
        // the data Uri.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CROP);
    }

    /** Drops the callback and activity of the last photo. */
    public void release() {
        // The files are kept, but a later result is dropped because the callback is null.
        callback = null;
        activity = null;
    }
}
