/*
 * A dialog fragment that offers a save action for one picture URL. newInstance stores the URL as a
 * fragment argument, and onCreate reads it back along with the host activity. onCreateDialog makes
 * the dialog cancelable by an outside touch, and onStart sizes the window to the screen width
 * minus 40 dp on each side. The save action dismisses the dialog, then downloads the URL into the
 * public Pictures directory through FrescoBitmapLoader. A toast reports the result.
 */
package com.miroro.zues.widget.photoview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.miroro.zues.R;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoBitmapLoader;

public class PicOperateDialog extends DialogFragment {
    /**
     * Evaluated once at class load and concatenated below into directory paths that end with a
     * slash, so file names can be appended directly.
     */
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String appPicDir = externalStorageRoot + "/examplecorp/kunz/";
    public static final String downloadDir = appPicDir + "download/";


    private Context hostActivity;


    private String picUrl;

    /**
     * Creating the dialog through this method puts picUrl in the arguments, where onCreate expects
     * to find it.
     */
    public static PicOperateDialog newInstance(String picUrl) {
        PicOperateDialog dialog = new PicOperateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("picUrl", picUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on newInstance. If the fragment has no arguments, getArguments returns null and
        // this line throws.
        picUrl=getArguments().getString("picUrl");

        hostActivity = getActivity();

        // setStyle has to come before onCreateDialog builds the dialog, which is why it is called
        // here in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.zues_alert_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    public View createContentView(LayoutInflater inflater,
                                  @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zues_dialog_pic_operation, container, false);

        view.findViewById(R.id.tv_operate_01).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The dialog closes before the download starts, so the result is reported with
                // toasts on the application context instead of in this dialog.
                dismiss();
                // A null or null-string URL skips the download and goes straight to the failure
                // toast.
                if (!AppUtils.isNullOrNullString(picUrl)) {
                    FrescoBitmapLoader.download(picUrl, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), new FrescoBitmapLoader.DownloadListener() {
                        @Override
                        public void onComplete(boolean isSuccess, String path) {
                            if (isSuccess) {
                                // The path from the loader is formatted into the success message
                                // using hostActivity's resources.
                                ToastUtils.show(AppUtils.app,
                                      hostActivity.getString(R.string.zues_str_img_already_download, path));
                            } else {
                                ToastUtils.showRes(AppUtils.app, R.string.zues_str_download_fail);
                            }
                        }
                    });
                } else {
                    ToastUtils.showRes(AppUtils.app, R.string.zues_str_download_fail);
                }

            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // The same style resource is reused as the window animation style.
            window.setWindowAnimations(R.style.zues_alert_dialog);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            Point point = DensityUtils.getScreenSize(getActivity());
            // Leaves a 40 dp margin on both sides. For example, a 1080 px screen at 3x density
            // loses 120 px each side, giving 840 px.
            layoutParams.width = (point.x - DensityUtils.dp2px(hostActivity, 40.0F) * 2);
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits allowing state loss, so showing after the activity saved its state does not
        // throw; the added dialog may then be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

}
