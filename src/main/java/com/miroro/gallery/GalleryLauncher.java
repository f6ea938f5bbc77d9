package com.miroro.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.finalteam.rxgalleryfinal.b_2;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.d.a.d;
import cn.finalteam.rxgalleryfinal.d.c;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;

import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoBitmapLoader;
import com.miroro.zues.widget.sweetalert.SweetAlertDialog;
import com.yanzhenjie.permission.a.r;
import com.yanzhenjie.permission.e;
import com.yanzhenjie.permission.f;
import com.yanzhenjie.permission.h;

import java.util.List;

import okhttp3.x;

import tv.miroro.rxgalleryfinal.R;

public class GalleryLauncher {
    public static void initFresco(Context context, x client) {
        FrescoBitmapLoader.init(context, client);
    }

    /**
     * requestCode picks the flow: 0 and 1 start different gallery builders, and any other value
     * does nothing. isVideo is used only for 0, and listener only for 1.
     */
    public static void openGallery(Activity activity, int requestCode, boolean isVideo, c<d> baseSubscriber, cn.finalteam.rxgalleryfinal.ui.a.b listener) {
        switch (requestCode) {
            case 0:
                b_2.a(activity, baseSubscriber, isVideo);
                return;
            case 1:
                b_2.a(activity).a(baseSubscriber).a(listener);
                return;
            default:
                return;
        }
    }

    public static void previewMedia(Activity activity, List<MediaBean> list, int currentItem, c<cn.finalteam.rxgalleryfinal.d.a.c> baseSubscriber) {
        cn.finalteam.rxgalleryfinal.a_2 build = cn.finalteam.rxgalleryfinal.a_2.a(activity).a().c().g().e();
        // A null or empty list is never passed to the builder. The preview then opens without a
        // media list.
        if (list != null && !list.isEmpty()) {
            build.a(list);
        }
        build.a(currentItem).a(ImageLoaderType.FRESCO).a(baseSubscriber).h();
    }

    public static void requestCameraAndOpen(final Activity activity, final boolean autoCrop, final CameraHelper.OnResultListener listener) {
        // If the camera permission is already held, the request is skipped and the photo is taken
        // directly below.
        if (!new r().a(activity, "android.permission.CAMERA")) {
            f rationale = new f() {
                @Override
                public void a(final Context context, List<String> permissions, final h executor) {
                    // Each button dismisses the dialog before handing control back to the
                    // executor. Touching outside is disabled, so the user must pick one of the
                    // two.
                    final SweetAlertDialog dialog = new SweetAlertDialog(context);
                    List<String> permissionNames = e.a(context, permissions);
                    context.getString(R.string.gallery_permissions_rationale, TextUtils.join("\n", permissionNames));
                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismissDialog();
                            executor.c();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismissDialog();
                            executor.b();
                        }
                    }).setCancelText(context.getString(R.string.gallery_cancel)).setConfirmText(context.getString(R.string.gallery_permissions_continue)).setContentText((CharSequence) context.getString(R.string.gallery_permissions_rationale, TextUtils.join("\n", permissionNames))).setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            };
            // On denial only a toast is shown. On grant the photo is taken with the same listener
            // and crop flag as the direct path.
            com.yanzhenjie.permission.b_2.b(activity).a("android.permission.CAMERA").a(rationale).b(new com.yanzhenjie.permission.a_2() {
                @Override
                public void a(List<String> data) {
                    ToastUtils.showRes(activity, R.string.gallery_camera_permission_denied);
                }
            }).a(new com.yanzhenjie.permission.a_2() {
                @Override
                public void a(List<String> data) {
                    CameraHelper.getInstance().init(listener, activity).takePhoto(autoCrop);
                }
            }).a();
            return;
        }
        // This path and the grant callback both init the shared CameraHelper before takePhoto.
        CameraHelper.getInstance().init(listener, activity).takePhoto(autoCrop);
    }

    public static void openImagePicker(Activity activity, c<d> baseSubscriber) {
        cn.finalteam.rxgalleryfinal.a_2.a(activity).b().d().g().a(ImageLoaderType.FRESCO).a(baseSubscriber).h();
    }

    /**
     * Forwards to the same CameraHelper instance that started the photo.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        CameraHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the shared CameraHelper instance used by the camera flow.
     */
    public static void release() {
        CameraHelper.getInstance().release();
    }
}
