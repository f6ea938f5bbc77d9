/*
 * Shows a one-button sheet; the click dismisses it and, from the url and type kept in its
 * arguments, saves either a video through FileDownloader into the public Movies folder or an image
 * through FrescoBitmapLoader into Pictures. Both routes end in toastResult with the saved path or
 * a failure message. The callbacks use the application context, since the dialog is already gone
 * when they run.
 */
package com.miroro.zues.widget.gallery;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.miroro.zues.R;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoBitmapLoader;

import java.io.File;

/**
 * The "save" sheet of a gallery page: saves the page's image into Pictures or its video into
 * Movies, and toasts where it went.
 */
public class GalleryDownloadDialog extends DialogFragment {
    private static final String KEY_URL = "url";
    private static final String KEY_TYPE = "type";
    /** Value of type for a video; any other is an image. */
    private static final int TYPE_VIDEO = 1;

    /**
     * The url and type go into the arguments bundle, which the framework keeps when it re-creates
     * the fragment, rather than into fields.
     */
    public static GalleryDownloadDialog newInstance(String url, int type) {
        GalleryDownloadDialog dialog = new GalleryDownloadDialog();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putInt(KEY_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, "galleryDownloadDialog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.zues_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zues_dialog_pic_operation, container, false);
        // dismiss comes first; the arguments are still readable afterwards, and the download
        // carries on without the dialog.
        view.findViewById(R.id.tv_operate_01).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
                String url = getArguments().getString(KEY_URL);
                if (getArguments().getInt(KEY_TYPE) == TYPE_VIDEO) {
                    downloadVideo(url);
                } else {
                    FrescoBitmapLoader.download(url, publicDir(Environment.DIRECTORY_PICTURES),
                            (success, path) -> toastResult(success, path));
                }
            }
        });
        return view;
    }

    private static void downloadVideo(String url) {
        // The file name is the hex of the url's hashCode, so the same url always maps to the same
        // file: a hash of 255 gives ff.mp4.
        final String path = publicDir(Environment.DIRECTORY_MOVIES) + File.separator
                + Integer.toHexString(url.hashCode()) + ".mp4";
        FileDownloader.getImpl().create(url).setPath(path).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                // The media scan runs only on completion, before the success toast; on error the
                // path is passed but the failure toast does not show it.
                AppUtils.scanMediaFile(AppUtils.getApplication(), new File(path));
                toastResult(true, path);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                toastResult(false, path);
            }
        }).start();
    }

    private static String publicDir(String type) {
        return Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
    }

    /**
     * On success the path is formatted into the string resource; on failure only a fixed message
     * shows.
     */
    private static void toastResult(boolean success, String path) {
        if (success) {
            ToastUtils.show(AppUtils.getApplication(), AppUtils.getApplication().getString(R.string.zues_str_img_already_download, path));
        } else {
            ToastUtils.showRes(AppUtils.getApplication(), R.string.zues_str_download_fail);
        }
    }
}
