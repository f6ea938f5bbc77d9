/*
 * Runs a screen for taking an avatar photo, reviewing it, saving it to a public picture folder,
 * sharing it, and sending it for a photo test. Tapping the shutter fixes photoPath before the
 * camera bridge is called, and the bridge callback loads that path into the preview. Retake clears
 * photoPath and uploadedId. Sharing goes through requestShareKey, and then showShareKey receives a
 * code and a key. That key reaches reportShareSuccess either from ShareActionListener after a
 * platform share, or from showSharedToFriend after the photo is uploaded and sent as a chat image.
 * The photo test uploads the file once and reuses the stored URL until retake.
 */
package com.miroro.oasis.ui.fragment.profile;

import android.media.MediaScannerConnection;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.mvp.BaseMvpFragment;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.ChatContract;
import com.miroro.oasis.mvp.presenter.AvatarItemPresenter;
import com.miroro.oasis.ui.dialog.PhotoTestWaitingDialog;
import com.miroro.oasis.ui.dialog.ShareFriendSelectDialog;
import com.miroro.oasis.ui.dialog.SharePictureDialog;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.IoUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalrirel.vplayer.UnityBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;

public class AvatarTakePhotoFragment extends BaseMvpFragment implements ChatContract.View2 {

    /**
     * Full path of the current photo, built as imageDir plus a millisecond timestamp plus ".jpg",
     * for example imageDir + "1700000000000.jpg". It is empty before the first shot and after
     * retake. Download, share and both uploads all read it.
     */
    private String photoPath = "";
    /**
     * URL of the photo from the photo-test upload, stored as text. Empty means no test upload has
     * happened yet for this photo. The friend-share upload does not set it.
     */
    private String uploadedId = "";
    private TextView poseButton, takePhotoButton, retakeButton, downloadButton, shareButton, testButton;
    private View actionArea;
    private FrescoThumbnailView previewView;
    /**
     * Replaced by a new dialog on every test start, whether or not an upload was needed.
     */
    private PhotoTestWaitingDialog testDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_avatar_take_photo;
    }

    @Override
    protected void initViews() {
        findView(R.id.iv_avatar_take_photo_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The activity can be null while the fragment is detached, so the back press is
                // skipped then.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        takePhotoButton = (TextView) findView(R.id.tv_avatar_take_photo);
        takePhotoButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.getInstance().getTracker().onEvent("BUILD_AVATAR_POSE");
                // The name is appended to the directory without a separator, so imageDir must end
                // with one for photoPath to point inside it.
                String path = StoragePaths.imageDir;
                String filename = "" + System.currentTimeMillis();
                photoPath = path + filename + ".jpg";
                // The bridge gets the directory and the base name separately. onPhotoTaken loads
                // photoPath, not anything from the reply, so these two values must give that same
                // path.
                UnityBridge.Ins().CameraShotcut(
                        path,
                        filename,
                        this::onPhotoTaken
                );
            }

            // Moves from capture mode to review mode by hiding the shutter and pose buttons,
            // showing the preview loaded from photoPath, and showing the action area. The JSON
            // reply is only logged.
            private void onPhotoTaken(String json) {
                LogUtils.debug(tag, "json" + json);
                takePhotoButton.setVisibility(View.GONE);
                poseButton.setVisibility(View.GONE);
                previewView.setVisibility(View.VISIBLE);
                previewView.loadImage(photoPath, 0);
                actionArea.setVisibility(View.VISIBLE);
            }
        });
        poseButton = (TextView) findView(R.id.tv_avatar_pose);
        poseButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The click does nothing unless the host activity implements AvatarPropCallback.
                if (getActivity() instanceof AvatarPropCallback) {
                    ((AvatarPropCallback) getActivity()).loadPocketVideos();
                }
            }
        });
        previewView = (FrescoThumbnailView) findView(R.id.fiv_avatar_take_photo_preview);
        actionArea = findView(R.id.view_avatar_take_photo_action_area);
        retakeButton = (TextView) findView(R.id.tv_avatar_photo_retake);
        retakeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Restores capture mode. Clearing uploadedId makes the next photo test upload the
                // new photo instead of reusing the old URL.
                photoPath = "";
                uploadedId = "";
                previewView.setVisibility(View.GONE);
                actionArea.setVisibility(View.GONE);
                takePhotoButton.setVisibility(View.VISIBLE);
                poseButton.setVisibility(View.VISIBLE);
            }
        });
        downloadButton = (TextView) findView(R.id.tv_avatar_photo_download);
        downloadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.getInstance().getTracker().onEvent("DOWNLOAD_AVATAR_POSE");
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                // Copies the taken photo into the public picture folder and lets the gallery index it
                try {
                    // If no photo has been taken, photoPath is empty and this throws
                    // FileNotFoundException, which the IOException handler below turns into the
                    // failure toast.
                    inputStream = new FileInputStream(photoPath);
                    File destDirs = new File(StoragePaths.pictureDownloadDir);
                    if (!destDirs.exists()) {
                        // The mkdirs result is not checked. If the folder still does not exist,
                        // the FileOutputStream below throws and the failure toast is shown.
                        destDirs.mkdirs();
                    }
                    // A fresh timestamp names each copy, so saving twice makes two files instead
                    // of overwriting one.
                    String destPath = StoragePaths.pictureDownloadDir + System.currentTimeMillis() + ".jpg";
                    outputStream = new FileOutputStream(destPath);
                    IoUtils.copyStream(inputStream, outputStream);
                    // With null MIME types and a null callback, the scanner works out the type
                    // itself and no completion notice comes back.
                    MediaScannerConnection.scanFile(getContext(), new String[]{destPath}, null, null);
                    ToastUtils.showRes(getContext(), R.string.video_download_complete_tip);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showRes(getContext(), R.string.download_fail_tips);
                } finally {
                    // Both streams are closed here whether the copy succeeded or not. A close
                    // error is only printed, after the toast has already been shown.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        shareButton = (TextView) findView(R.id.tv_avatar_photo_share);
        shareButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The dialog reports the chosen target as a string to onShareSelected.
                SharePictureDialog sharePictureDialog = new SharePictureDialog();
                sharePictureDialog.setShareListener(this::onShareSelected);
                sharePictureDialog.showDialog(getChildFragmentManager());
            }

            // Maps the chosen share target to the presenter's platform code
            private void onShareSelected(String shareType) {
                // These codes must match the cases in showShareKey. An unknown share type does
                // nothing.
                switch (shareType) {
                    case "share_qq":
                        ((ChatContract.Presenter) presenter).requestShareKey(1);
                        break;
                    case "share_wechat":
                        ((ChatContract.Presenter) presenter).requestShareKey(2);
                        break;
                    case "share_wechat_moments":
                        ((ChatContract.Presenter) presenter).requestShareKey(4);
                        break;
                    case "share_friend":
                        ((ChatContract.Presenter) presenter).requestShareKey(3);
                        break;
                }
            }
        });
        testButton = (TextView) findView(R.id.tv_avatar_photo_test);
        testButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The flow and caching rules are described on startPhotoTest.
                startPhotoTest();
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Delegates to createPresenter, so every call returns a new AvatarItemPresenter.
     */
    public MvpPresenter buildPresenter() {
        return createPresenter();
    }

    /**
     * presenter is cast to ChatContract.Presenter throughout, so this must return a presenter of
     * that type.
     */
    public ChatContract.Presenter createPresenter() {
        return new AvatarItemPresenter();
    }

    /**
     * The shareKey argument comes from showShareKey. It is kept by the listener and passed to
     * reportShareSuccess once the share completes.
     */
    private void shareToPlatform(String platform, String shareKey) {
        // The share is an image share of the local file at photoPath. The activity is passed to
        // ShareSDK along with the parameters.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(photoPath);
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setActivity(getActivity());

        Platform currentPlatform = ShareSDK.getPlatform(platform);
        // A new listener is set on every share, so it carries that call's shareKey.
        currentPlatform.setPlatformActionListener(new ShareActionListener(shareKey));
        // The outcome comes back only through the listener set just above, not as a return value.
        currentPlatform.share(sp);
    }

    /**
     * Uploads the photo with upload type 7 and extension "jpg". On success it asks the presenter
     * to send the uploaded URL, the file size and the share key to userId as a chat image. With no
     * UploadComponent it returns without any message. A missing file shows a toast before any
     * loading indicator appears.
     */
    private void uploadPhotoAndSubmit(long userId, String shareKey) {
        UploadComponent uploadComponent = Router.getInstance().getComponent(UploadComponent.class);
        if (uploadComponent == null) {
            return;
        }
        File file = new File(photoPath);
        if (!file.exists()) {
            ToastUtils.showRes(getContext(), R.string.share_can_not_find_file);
            return;
        }
        // Both upload callbacks call hideLoading, so each showLoading here is matched on success
        // and on failure.
        showLoading();
        uploadComponent.uploadFile(7, "jpg", file, new UploadComponent.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(UploadComponent.UploadResult uploadResult) {
                hideLoading();
                ((ChatContract.Presenter) presenter).sendChatImage(userId, uploadResult.url, file.length(), shareKey);
            }

            @Override
            public void onFailure(int errCode, @Nullable String errMsg, @Nullable Throwable cause) {
                hideLoading();
                // errMsg may be null, and it is passed to the toast as it is.
                ToastUtils.show(getContext(), errMsg);
            }
        });
    }

    /**
     * On the first call after a shot, this uploads the photo, stores its URL in uploadedId and
     * then opens the waiting dialog. Later calls skip the upload and open the dialog with the
     * stored URL. The error cases are the same as in uploadPhotoAndSubmit, apart from the
     * missing-file message.
     */
    private void startPhotoTest() {
        if (TextUtils.isEmpty(uploadedId)) {
            UploadComponent uploadComponent = Router.getInstance().getComponent(UploadComponent.class);
            if (uploadComponent == null) {
                return;
            }
            File file = new File(photoPath);
            if (!file.exists()) {
                ToastUtils.showRes(getContext(), R.string.can_not_find_file);
                return;
            }
            showLoading();
            uploadComponent.uploadFile(7, "jpg", file, new UploadComponent.UploadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(UploadComponent.UploadResult uploadResult) {
                    hideLoading();
                    // String.valueOf turns the URL into the text that makes uploadedId non-empty
                    // and enables reuse.
                    uploadedId = String.valueOf(uploadResult.url);
                    testDialog = new PhotoTestWaitingDialog();
                    testDialog.setPhotoUrl(uploadedId);
                    testDialog.showDialog(getChildFragmentManager());
                }

                @Override
                public void onFailure(int errCode, @Nullable String errMsg, @Nullable Throwable cause) {
                    hideLoading();
                    ToastUtils.show(getContext(), errMsg);
                }
            });
        } else {
            // Reuse path: the photo is unchanged since the last upload, so the stored URL is shown
            // again.
            testDialog = new PhotoTestWaitingDialog();
            testDialog.setPhotoUrl(uploadedId);
            testDialog.showDialog(getChildFragmentManager());
        }
    }

    /**
     * The presenter calls this after requestShareKey with the same code. Codes 1, 2 and 4 go to
     * external platforms, and 3 opens the in-app friend picker. The analytics event fires for
     * every code, including ones no case handles.
     */
    @Override
    public void showShareKey(int platform, String shareKey) {
        switch (platform) {
            case 1:
                shareToPlatform(QQ.NAME, shareKey);
                break;
            case 2:
                shareToPlatform(Wechat.NAME, shareKey);
                break;
            case 4:
                shareToPlatform(WechatMoments.NAME, shareKey);
                break;
            case 3:
                ShareFriendSelectDialog dialog = new ShareFriendSelectDialog();
                // The lambda captures this call's shareKey, so the chosen friend is sent the photo
                // with the key that matches this request.
                dialog.setSelectListener(user -> shareToFriend(shareKey, user));
                dialog.showDialog(getChildFragmentManager());
                break;
        }
        Analytics.getInstance().getTracker().onEvent("SHARE", "FB_SHARE_PLATFORM", String.valueOf(platform), "FB_SHARE_TYPE", "3");
    }

    private void shareToFriend(String shareKey, User user) {
        // The user's uid is the recipient id for the chat image.
        uploadPhotoAndSubmit(user.getUid(), shareKey);
    }

    /**
     * As well as showing the success toast, this view callback passes the share key on to reportShareSuccess.
     */
    @Override
    public void showSharedToFriend(String shareKey) {
        ((ChatContract.Presenter) presenter).reportShareSuccess(shareKey);
        // The toast follows the report, so both happen on each call.
        ToastUtils.showRes(getContext(), R.string.share_success);
    }

    /**
     * Created once per platform share and holds that share's key. On completion it reports success
     * through the presenter and posts a success toast. Error and cancel only post toasts and do
     * not report anything. The toasts go through runOnUiThread, and they are skipped when the
     * fragment has no activity.
     */
    private class ShareActionListener implements PlatformActionListener {
        private String shareKey;

        public ShareActionListener(String shareKey) {
            this.shareKey = shareKey;
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ((ChatContract.Presenter) presenter).reportShareSuccess(shareKey);
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::showShareSuccess);
            }
        }

        private void showShareSuccess() {
            ToastUtils.showRes(getContext(), R.string.share_success);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::showShareFailed);
            }
        }

        private void showShareFailed() {
            ToastUtils.showRes(getContext(), R.string.share_failed);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::showShareCancelled);
            }
        }

        private void showShareCancelled() {
            ToastUtils.showRes(getContext(), R.string.share_cancel);
        }
    }
}
