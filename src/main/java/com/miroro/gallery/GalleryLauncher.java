/*
 * Static entry points for picking, previewing and capturing media. Gallery screens are built
 * through RxGalleryFinal and RxGalleryFinalApi, and results go to the RxBus subscriber each call
 * is given. Camera capture goes through the CameraHelper singleton, after a camera permission
 * check and request through AndPermission. The host activity forwards its results via
 * onActivityResult and frees the helper with release.
 */
package com.miroro.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;

import com.miroro.gallery.callback.PickCallback;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoBitmapLoader;
import com.miroro.zues.widget.sweetalert.SweetAlertDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.checker.StandardChecker;

import java.util.List;

import okhttp3.OkHttpClient;

import tv.miroro.rxgalleryfinal.R;

public class GalleryLauncher {
    /**
     * Hands the context and OkHttp client to FrescoBitmapLoader; previewMedia and openImagePicker
     * both select the Fresco image loader.
     */
    public static void initFresco(Context context, OkHttpClient client) {
        FrescoBitmapLoader.init(context, client);
    }

    public static void openGallery(Activity activity, int requestCode, boolean isVideo, RxBusResultDisposable<ImageRadioResultEvent> baseSubscriber, IRadioImageCheckedListener listener) {
        // Here requestCode picks a mode. 0 opens single selection with the isVideo flag, ignoring
        // listener. 1 opens the default single-image gallery and then registers listener for crop
        // results. Any other value does nothing.
        switch (requestCode) {
            case 0:
                RxGalleryFinalApi.openRadioSelectImage(activity, baseSubscriber, isVideo);
                return;
            case 1:
                RxGalleryFinalApi.getInstance(activity).openGalleryRadioImgDefault(baseSubscriber);
                RxGalleryFinalApi.onCropImageResult(listener);
                return;
            default:
                return;
        }
    }

    public static void previewMedia(Activity activity, List<MediaBean> list, int currentItem, RxBusResultDisposable<ImageMultipleResultEvent> baseSubscriber) {
        // The builder is set for multiple image selection with preview hidden and cropping on.
        RxGalleryFinal build = RxGalleryFinal.with(activity).image().multiple().hidePreview().crop();
        // A null or empty list leaves the gallery with nothing preselected.
        if (list != null && !list.isEmpty()) {
            build.selected(list);
        }
        // currentItem is what gets passed to maxSize.
        build.maxSize(currentItem).imageLoader(ImageLoaderType.FRESCO).subscribe(baseSubscriber).openGallery();
    }

    public static void requestCameraAndOpen(final Activity activity, final boolean autoCrop, final PickCallback listener) {
        // When CAMERA is already granted, this block is skipped and the camera starts directly at
        // the end. Otherwise the permission is requested first.
        if (!new StandardChecker().hasPermission(activity, "android.permission.CAMERA")) {
            Rationale rationale = new Rationale() {
                @Override
                public void showRationale(final Context context, List<String> permissions, final RequestExecutor executor) {
                    final SweetAlertDialog dialog = new SweetAlertDialog(context);
                    List<String> permissionNames = Permission.transformText(context, permissions);
                    context.getString(R.string.gallery_permissions_rationale, TextUtils.join("\n", permissionNames));
                    // Cancel dismisses the dialog and calls executor.cancel(). Confirm dismisses
                    // it and calls executor.execute() to go on with the request. The content text
                    // lists the permission names one per line.
                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismiss();
                            executor.cancel();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismiss();
                            executor.execute();
                        }
                    }).setCancelText(context.getString(R.string.gallery_cancel)).setConfirmText(context.getString(R.string.gallery_permissions_continue)).setContentText(context.getString(R.string.gallery_permissions_rationale, TextUtils.join("\n", permissionNames))).setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            };
            // A denial only shows a toast. A grant starts the camera the same way as the
            // already-granted path.
            AndPermission.with(activity).permission("android.permission.CAMERA").rationale(rationale).onDenied(new Action() {
                @Override
                public void onAction(List<String> data) {
                    ToastUtils.showRes(activity, R.string.gallery_camera_permission_denied);
                }
            }).onGranted(new Action() {
                @Override
                public void onAction(List<String> data) {
                    CameraHelper.getInstance().init(listener, activity).takePhoto(autoCrop);
                }
            }).start();
            // Returning here means the camera starts only from the onGranted callback, never
            // twice.
            return;
        }
        // CameraHelper is initialised with this callback and activity right before takePhoto, so
        // each call rebinds the singleton to the latest caller.
        CameraHelper.getInstance().init(listener, activity).takePhoto(autoCrop);
    }

    public static void openImagePicker(Activity activity, RxBusResultDisposable<ImageRadioResultEvent> baseSubscriber) {
        // Despite the method name, this opens a single-selection picker in video mode, with
        // preview hidden and the Fresco loader.
        RxGalleryFinal.with(activity).video().radio().hidePreview().imageLoader(ImageLoaderType.FRESCO).subscribe(baseSubscriber).openGallery();
    }

    /**
     * Passes the host activity's result to the same CameraHelper singleton that takePhoto was run
     * on.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        CameraHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Frees the CameraHelper singleton's state; a later camera call re-initialises it through
     * init.
     */
    public static void release() {
        CameraHelper.getInstance().release();
    }
}
