/*
 * Shows a bottom-docked sheet where the user gets an avatar image from the camera or the gallery,
 * checks the image's pixel size and hands an accepted Uri to the registered AvatarSelectListener.
 * newInstance packs the title, the crop flag and a 256 by 256 minimum into the arguments, and
 * onCreate copies them into fields. initContentView wires the two buttons to GalleryLauncher.
 * Every result path reads the image bounds through decodeImageSize, then either calls onSelected
 * or shows a toast and calls notifyFailure. setSelectListener must be called before any result
 * arrives, because the success paths call the listener directly.
 */
package com.miroro.oasis.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

import com.miroro.gallery.GalleryLauncher;
import com.miroro.gallery.callback.PickCallback;
import com.miroro.oasis.R;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;

import java.io.File;

import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.internal.core.utils.UriUtils;

public class ChooseAvatarDialog extends IMBaseDialog {
    /**
     * Text shown in tv_title; it stays null when the fragment has no arguments.
     */
    private String title;
    private boolean needCrop = true;
    private boolean canceledOnOutside = true;
    /**
     * Minimum accepted width and height in pixels; a value of zero or less turns off the check for
     * that side.
     */
    private int minWidth = 256;
    private int minHeight = 256;
    private AvatarSelectListener selectListener;

    /**
     * The minimum size is always written as 256 by 256 here, so callers of this factory cannot
     * change it.
     */
    public static ChooseAvatarDialog newInstance(String title, boolean needCrop) {
        Bundle args = new Bundle();
        ChooseAvatarDialog fragment = new ChooseAvatarDialog();
        args.putString("title", title);
        args.putBoolean("needCrop", needCrop);
        args.putInt("minWidth", 256);
        args.putInt("minHeight", 256);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            needCrop = args.getBoolean("needCrop", true);
            minWidth = args.getInt("minWidth", 256);
            minHeight = args.getInt("minHeight", 256);
            // newInstance never writes a cancelOutside key, so this falls back to true unless the
            // arguments were built some other way.
            canceledOnOutside = args.getBoolean("cancelOutside", true);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Applies outside-touch cancelling first, then docks the window at the bottom at full
        // width with the share animation; if getWindow returns null, the window layout is left
        // alone.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(canceledOnOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.share_dialog_animation);
        }
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the title comes from the arguments read in
        // onCreate.
        View rootView = inflater.inflate(R.layout.dialog_choose_photo, container, false);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        return rootView;
    }

    @Override
    public void initContentView(View contentView) {
        contentView.findViewById(R.id.take_photo).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Camera path: onCropped and onPicked run the same size check, so the outcome is
                // the same whichever one the launcher calls for the current needCrop value.
                GalleryLauncher.requestCameraAndOpen(getActivity(), needCrop, new PickCallback() {
                    @NonNull
                    @Override
                    public Activity getActivity() {
                        return ChooseAvatarDialog.this.getActivity();
                    }

                    @Override
                    public void onFailure() {
                        // A generic failure shows a fixed string, while onError shows the
                        // launcher's own message; both tell a fail-aware listener through
                        // notifyFailure.
                        Toast.makeText(getActivity(), R.string.im_get_photo_failure, Toast.LENGTH_SHORT).show();
                        notifyFailure();
                    }

                    @Override
                    public void onError(@NonNull String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        notifyFailure();
                    }

                    @Override
                    public void onCropped(@Nullable Uri uri) {
                        if (uri != null) {
                            Context context = getActivity();
                            // The Uri is resolved to a file path before decoding bounds.
                            int[] params = decodeImageSize(UriUtils.getPath(context, uri));
                            LogUtils.debug("ChooseAvatarDialog", "path: " + uri.toString());
                            // For example, with the default 256 minimum a 300 by 200 image is
                            // rejected because 200 < 256, and the toast formats both minimums into
                            // im_minsize_notify.
                            if ((minWidth > 0 && params[0] < minWidth)
                                    || (minHeight > 0 && params[1] < minHeight)) {
                                ToastUtils.show(context, String.format(context.getString(R.string.im_minsize_notify), minWidth, minHeight));
                                notifyFailure();
                            } else {
                                selectListener.onSelected(uri);
                            }
                        } else {
                            ToastUtils.showRes(getActivity(), R.string.im_get_photo_failure);
                            notifyFailure();
                        }
                    }

                    @Override
                    public void onPicked(@Nullable Uri uri) {
                        if (uri != null) {
                            Context context = getActivity();
                            int[] params = decodeImageSize(UriUtils.getPath(context, uri));
                            LogUtils.debug("ChooseAvatarDialog", "path: " + uri.toString());
                            if ((minWidth > 0 && params[0] < minWidth)
                                    || (minHeight > 0 && params[1] < minHeight)) {
                                ToastUtils.show(context, String.format(context.getString(R.string.im_minsize_notify), minWidth, minHeight));
                                notifyFailure();
                            } else {
                                selectListener.onSelected(uri);
                            }
                        } else {
                            ToastUtils.showRes(getActivity(), R.string.im_get_photo_failure);
                            notifyFailure();
                        }
                    }
                });
            }
        });
        contentView.findViewById(R.id.photo_album).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // With cropping on, the size check and delivery happen in cropAfter below, which
                // receives the cropped image as a File.
                if (needCrop) {
                    GalleryLauncher.openGallery(getActivity(), 1, needCrop, new RxBusResultDisposable<ImageRadioResultEvent>() {
                        @Override
                        protected void onEvent(ImageRadioResultEvent event) throws Exception {
                            handleResult(event);
                        }

                        protected void handleResult(ImageRadioResultEvent mediaBeanBaseResultEvent) throws Exception {

                        }
                    }, new IRadioImageCheckedListener() {
                        @Override
                        public void cropAfter(Object imageCropResultEvent) {
                            // Anything other than a File, including null, counts as a failed pick.
                            if (imageCropResultEvent != null && imageCropResultEvent instanceof File) {
                                Context context = getActivity();
                                String path = ((File) imageCropResultEvent).getAbsolutePath();
                                LogUtils.debug("ChooseAvatarDialog", "file: " + path);
                                int[] params = decodeImageSize(path);
                                if ((minWidth > 0 && params[0] < minWidth)
                                        || (minHeight > 0 && params[1] < minHeight)) {
                                    ToastUtils.show(context, String.format(context.getString(R.string.im_minsize_notify), minWidth, minHeight));
                                    notifyFailure();
                                } else {
                                    // The listener gets a file-scheme Uri built from the cropped
                                    // file's absolute path.
                                    Uri uri = Uri.parse("file:///" + path);
                                    selectListener.onSelected(uri);
                                }
                            } else {
                                ToastUtils.showRes(getActivity(), R.string.im_get_photo_failure);
                                notifyFailure();
                            }
                        }

                        @Override
                        public boolean isActivityFinish() {
                            return true;
                        }
                    });
                } else {
                    // Without cropping, the original path arrives in the result event. An empty or
                    // null path is a failure. Otherwise the path is made into a file Uri, resolved
                    // back to a real path for the size check, and that file Uri is what the
                    // listener receives.
                    GalleryLauncher.openGallery(getActivity(), 0, needCrop, new RxBusResultDisposable<ImageRadioResultEvent>() {
                        @Override
                        protected void onEvent(ImageRadioResultEvent event) throws Exception {
                            handleResult(event);
                        }

                        protected void handleResult(ImageRadioResultEvent mediaBeanBaseResultEvent) throws Exception {
                            String path = mediaBeanBaseResultEvent.getResult().getOriginalPath();
                            if (!TextUtils.isEmpty(path)) {
                                LogUtils.debug("ChooseAvatarDialog", "选择图片: " + path);
                                Uri uri = Uri.parse("file:///" + path);
                                String realPath = UriUtils.getPath(ChooseAvatarDialog.this.context, uri);
                                int[] params = decodeImageSize(realPath);
                                if ((minWidth > 0 && params[0] < minWidth)
                                        || (minHeight > 0 && params[1] < minHeight)) {
                                    ToastUtils.show(ChooseAvatarDialog.this.context, String.format(ChooseAvatarDialog.this.context.getString(R.string.im_minsize_notify), minWidth, minHeight));
                                    notifyFailure();
                                } else {
                                    selectListener.onSelected(uri);
                                }
                            } else {
                                // This branch notifies before toasting and uses the
                                // get_photo_failured string rather than im_get_photo_failure.
                                notifyFailure();
                                Toast.makeText(getActivity(), R.string.get_photo_failured, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, null);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies full width, wrap-content height, bottom gravity and the same animation through
        // the base class each time the dialog starts.
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.share_dialog_animation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the gallery launcher once the fragment is torn down, after the superclass has
        // run its own teardown.
        GalleryLauncher.release();
    }

    public void setSelectListener(AvatarSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Reads only the image bounds, without decoding the pixels.
     */
    public static int[] decodeImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Returns {width, height}. If the file cannot be read as an image, BitmapFactory reports
        // -1 for both, so any positive minimum rejects it.
        return new int[]{options.outWidth, options.outHeight};
    }

    private void notifyFailure() {
        // Only listeners that also implement AvatarSelectFailListener hear about failures; a plain
        // AvatarSelectListener or a null listener gets nothing.
        if (selectListener instanceof AvatarSelectFailListener) {
            ((AvatarSelectFailListener)selectListener).onFailure();
        }
    }

    /**
     * Receives only images that passed the minimum-size check.
     */
    public interface AvatarSelectListener {
        void onSelected(Uri selected);
    }

    /**
     * Implement this instead of the base interface to also be told about every rejected or failed
     * pick.
     */
    public interface AvatarSelectFailListener extends AvatarSelectListener{
        void onFailure();
    }
}
