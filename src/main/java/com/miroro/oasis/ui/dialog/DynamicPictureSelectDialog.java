/*
 * Bottom sheet for picking pictures for a post: the camera gives one photo with no cropping, the
 * album allows up to maxCount, and cancel closes the sheet. Both sources turn results into
 * ImageInfo entries with path, width and height, pass the list to ImageSelectListener when one is
 * set, and then dismiss.
 */
package com.miroro.oasis.ui.dialog;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.miroro.gallery.GalleryLauncher;
import com.miroro.gallery.callback.PickCallback;
import com.miroro.oasis.R;
import com.miroro.oasis.bean.ImageInfo;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicPictureSelectDialog extends BaseDialog {

    /**
     * Handed to the album picker; defaults to 9 and must be set before the album button is tapped
     * to take effect.
     */
    private int maxCount = 9;

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_dynamic_picture_select;
    }

    private ImageSelectListener imageSelectListener;

    public void setImageSelectListener(ImageSelectListener imageSelectListener) {
        this.imageSelectListener = imageSelectListener;
    }

    @Override
    public void initViews(View rootView) {
        rootView.findViewById(R.id.tv_take_photo).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Cropping is turned off for this call.
                GalleryLauncher.requestCameraAndOpen(getActivity(), false, new PickCallback() {
                    @NonNull
                    @Override
                    public Activity getActivity() {
                        return DynamicPictureSelectDialog.this.getActivity();
                    }

                    @Override
                    public void onPicked(@Nullable Uri uri) {
                        // A null Uri leaves the dialog open with nothing delivered.
                        if (uri != null) {
                            String path = uri.getPath();
                            int[] params = BitmapUtils.getImageSize(path);
                            List<ImageInfo> list = new ArrayList<>();
                            // If BitmapUtils cannot read the size, the entry is recorded as 0 by
                            // 0.
                            list.add(new ImageInfo(path, params == null ? 0 : params[0], params == null ? 0 : params[1]));
                            if (imageSelectListener != null) {
                                imageSelectListener.onImageSelect(list);
                            }
                            dismiss();
                        }
                    }

                    @Override
                    public void onCropped(@Nullable Uri source) {

                    }

                    @Override
                    public void onError(@NonNull String message) {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });

        rootView.findViewById(R.id.tv_from_album).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                GalleryLauncher.previewMedia(getActivity(), null, maxCount, new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent event) throws Exception {
                        handleResult(event);
                    }

                    protected void handleResult(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                        // A null event or result leaves the dialog open. An empty result delivers
                        // an empty list and still dismisses.
                        if (imageMultipleResultEvent != null && imageMultipleResultEvent.getResult() != null) {
                            List<ImageInfo> list = new ArrayList<>();
                            for (MediaBean mediaBean : imageMultipleResultEvent.getResult()) {
                                // Sizes come from the gallery's MediaBean rather than from
                                // decoding the file, unlike the camera path.
                                list.add(new ImageInfo(mediaBean.getOriginalPath(), mediaBean.getWidth(), mediaBean.getHeight()));
                            }
                            if (imageSelectListener != null) {
                                imageSelectListener.onImageSelect(list);
                            }
                            dismiss();
                        }
                    }
                });
            }
        });

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Cancel only dismisses; the listener is not called.
                dismiss();
            }
        });
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    /**
     * Gets one entry from the camera, or one entry per picked image, in result order, from the
     * album.
     */
    public interface ImageSelectListener {
        void onImageSelect(List<ImageInfo> imageInfoList);
    }
}
