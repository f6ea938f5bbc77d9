/*
 * Shows the result of a photo test and shares a screenshot of it. The result is the serialized
 * Data that start puts in the intent: a score, up to three radar items, and the user's photo
 * beside a similar star with a similarity ratio. The share button opens a channel dialog and
 * stores the chosen channel in shareChannel. If the result has no image yet, shareScreenshot
 * renders captureArea to a JPEG, uploads it and hands the file id and URL to the presenter through
 * submitShareImage. When the view callback showShareImageSaved arrives, it stores the URL and
 * calls shareToPlatform. That asks the presenter for share info, which comes back through
 * showShareInfo and is passed to a ShareSDK platform.
 */
package com.miroro.oasis.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.bean.AvatarBeans.AvatarPhotoTestInfoResponse;
import com.miroro.oasis.constants.ShareInfo;
import com.miroro.oasis.mvp.BaseMvpActivity;
import com.miroro.oasis.mvp.MvpPresenter;
import com.miroro.oasis.mvp.contract.ShareContract;
import com.miroro.oasis.mvp.presenter.SharePresenter;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.dialog.ShareAvatarTestDialog;
import com.miroro.oasis.widget.RadarView;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.BitmapUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.UploadComponent;

public class PhotoTestResultActivity extends BaseMvpActivity implements ShareContract.View2 {

    private RadarView radarView;
    private TextView scoreText;
    /**
     * Result passed in under "key_data" by start. initViews reads it, and showShareImageSaved
     * writes the uploaded image URL back into it, which is how a later share skips the upload.
     */
    private AvatarPhotoTestInfoResponse.Data data;
    private TextView infoTitle1;
    private TextView infoDetail1;
    private TextView infoTitle2;
    private TextView infoDetail2;
    private TextView infoTitle3;
    private TextView infoDetail3;
    private TextView radarTitle1;
    private TextView radarTitle2;
    private TextView radarTitle3;
    private FrescoThumbnailView selfImage;
    private FrescoThumbnailView starImage;
    private TextView selfName;
    private TextView similarityContent;
    private TextView starName;
    /**
     * The view that shareScreenshot renders to a bitmap, so the shared image is exactly what this
     * area shows at the time of the click.
     */
    private View captureArea;
    /**
     * Other methods cast the inherited presenter field to ShareContract.Presenter, so
     * createPresenter must keep returning this type.
     */
    @Nullable
    public ShareContract.Presenter newPresenter() {
        return new SharePresenter();
    }

    @Nullable
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initViews() {
        // The key must match the one used in start, or data is null here.
        data = (AvatarPhotoTestInfoResponse.Data) getIntent().getSerializableExtra("key_data");

        findViewById(R.id.iv_photo_test_result_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        captureArea = findViewById(R.id.view_photo_test_capture_area);
        findViewById(R.id.iv_photo_test_result_share).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(data == null){
                    return;
                }
                ShareAvatarTestDialog shareAvatarTestDialog = new ShareAvatarTestDialog();
                // The method reference points at the anonymous listener's own private method. That
                // method writes the activity's shareChannel and then starts the share, so each new
                // choice replaces the previous one.
                shareAvatarTestDialog.setListener(this::onChannelSelected);
                shareAvatarTestDialog.showDialog(getSupportFragmentManager());
            }

            private void onChannelSelected(String platform) {
                shareChannel = platform;
                shareScreenshot();
            }


        });

        scoreText = (TextView) findViewById(R.id.tv_avatar_take_photo_score);
        infoTitle1 = (TextView) findViewById(R.id.tv_photo_test_info_title_1);
        infoDetail1 = (TextView) findViewById(R.id.tv_photo_test_info_detail_1);
        infoTitle2 = (TextView) findViewById(R.id.tv_photo_test_info_title_2);
        infoDetail2 = (TextView) findViewById(R.id.tv_photo_test_info_detail_2);
        infoTitle3 = (TextView) findViewById(R.id.tv_photo_test_info_title_3);
        infoDetail3 = (TextView) findViewById(R.id.tv_photo_test_info_detail_3);
        radarView = (RadarView) findViewById(R.id.view_score_radar);
        radarTitle1 = (TextView) findViewById(R.id.tv_photo_test_info_radar_title_1);
        radarTitle2 = (TextView) findViewById(R.id.tv_photo_test_info_radar_title_2);
        radarTitle3 = (TextView) findViewById(R.id.tv_photo_test_info_radar_title_3);
        scoreText.setText(String.valueOf(data.getRadar().getScore()));
        if (data.getRadar().getItems() != null) {
            // Each item is taken only if the list is long enough. With two items, item3 stays
            // null, the third title, detail and radar label are left unset, and the third radar
            // value becomes 0.
            AvatarPhotoTestInfoResponse.TestItem item1 = null;
            if(data.getRadar().getItems().size() > 0){
                item1 = data.getRadar().getItems().get(0);
            }
            AvatarPhotoTestInfoResponse.TestItem item2 = null;
            if(data.getRadar().getItems().size() > 1){
                item2 = data.getRadar().getItems().get(1);
            }
            AvatarPhotoTestInfoResponse.TestItem item3 = null;
            if(data.getRadar().getItems().size() > 2){
                item3 = data.getRadar().getItems().get(2);

            }
            if (item1 != null) {
                infoTitle1.setText(item1.getName());
                infoDetail1.setText(item1.getContent());
                radarTitle1.setText(item1.getName());
            }
            if (item2 != null) {
                infoTitle2.setText(item2.getName());
                infoDetail2.setText(item2.getContent());
                radarTitle2.setText(item2.getName());

            }
            if (item3 != null) {
                infoTitle3.setText(item3.getName());
                infoDetail3.setText(item3.getContent());
                radarTitle3.setText(item3.getName());
            }
            // Values are passed in list order, so the first item's score goes with radarTitle1.
            // This runs only when the item list is non-null.
            radarView.setValues(item1 == null ? 0 : item1.getScore(), item2 == null ? 0 : item2.getScore(), item3 == null ? 0 : item3.getScore());
        }
        selfImage = (FrescoThumbnailView) findViewById(R.id.fiv_photo_test_self);
        selfImage.loadImage(data.getSource(), 0);
        starImage = (FrescoThumbnailView) findViewById(R.id.fiv_photo_test_star);
        selfName = (TextView) findViewById(R.id.tv_photo_test_self_name);
        // Shows the logged-in user's nickname under their own photo.
        selfName.setText(LoginManager.getInstance().getUserInfo().mNickname);
        similarityContent = (TextView) findViewById(R.id.tv_photo_test_similarity_content);
        starName = (TextView) findViewById(R.id.tv_photo_test_star_name);
        // Without a similar star, the star image, ratio and name are left unset. A ratio of 87 is
        // shown as "87%".
        if(data.getSimilar() != null) {
            starImage.loadImage(data.getSimilar().getImage(), 0);
            similarityContent.setText(data.getSimilar().getRatio() + "%");
            starName.setText(data.getSimilar().getDesc());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_test_result;
    }


    /**
     * Puts data into the intent as a Serializable extra under the key that initViews reads back.
     */
    public static void start(Context context, AvatarPhotoTestInfoResponse.Data data) {
        Intent intent = new Intent(context, PhotoTestResultActivity.class);
        intent.putExtra("key_data", data);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        // Logs the grade event each time initData runs.
        Analytics.getInstance().getTracker().onEvent("MAKE_AVATAR_GRADE");
    }

    /**
     * Set by the dialog callback before shareScreenshot runs. While it is empty or unknown,
     * shareToPlatform falls through to its default branch and nothing is shared.
     */
    private String shareChannel = "";
    private void shareScreenshot() {
        // With no image URL yet, the screenshot is captured and uploaded first. Once
        // showShareImageSaved has stored a URL, later shares skip straight to the platform.
        if(TextUtils.isEmpty(data.getImage())) {
            showProgressDialog();
            // capture the view on the main thread, write the file on an io thread
            Observable.create(new ObservableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                    // The emitter sends a single bitmap and is then left open. Only the first
                    // value matters downstream.
                    Bitmap result = BitmapUtils.viewToBitmap(captureArea);
                    emitter.onNext(result);
                }
            })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object o) throws Exception {
                            return saveToFile((Bitmap) o);
                        }

                        public ObservableSource<File> saveToFile(Bitmap bitmap) throws Exception {
                            // Creates the image directory if it is missing, then uses one fixed
                            // file name. Deleting an old copy first means each capture replaces
                            // the previous one.
                            File avatarTestPicFile = new File(StoragePaths.imageDir);
                            if (!avatarTestPicFile.exists()) {
                                avatarTestPicFile.mkdirs();
                            }
                            avatarTestPicFile = new File(avatarTestPicFile, "avatar_test_pic.jpg");
                            if(avatarTestPicFile.exists()) {
                                avatarTestPicFile.delete();
                            }
                            // Writes the bitmap as JPEG at quality 80.
                            BitmapUtils.saveBitmap(bitmap, avatarTestPicFile, Bitmap.CompressFormat.JPEG, 80);
                            return Observable.just(avatarTestPicFile);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<File>) this::uploadImage, (Consumer<Throwable>) this::onUploadError);
        } else {
            shareToPlatform();
        }
    }

    private void uploadImage(File f) throws Exception {
        // On success, the result's fileId and url are sent to the presenter along with the test
        // id. Both outcomes hide the progress dialog that shareScreenshot opened.
        Router.getInstance().getComponent(UploadComponent.class).uploadFile(7, "jpg", f, new UploadComponent.UploadCallback() {
            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                hideProgressDialog();
                ((ShareContract.Presenter) presenter).submitShareImage(data.getId(), String.valueOf(result.fileId), result.url);
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {
                hideProgressDialog();
                ToastUtils.showRes(getContext(), R.string.share_failed);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Covers failures before the upload starts, so the dialog never stays on screen.
     */
    private void onUploadError(Throwable throwable) throws Exception {
        hideProgressDialog();
        ToastUtils.showRes(getContext(), R.string.share_failed);
    }


    /**
     * Maps the dialog's channel string to the numeric target sent to the presenter. These numbers
     * must match the cases in showShareInfo: 1 QQ, 2 Wechat, 4 Wechat Moments, 5 QZone. An
     * unknown channel shares nothing.
     */
    private void shareToPlatform() {
        switch (shareChannel) {
            case "share_qq":
                ((ShareContract.Presenter) presenter).loadShareInfo(1, data.getId());
                break;
            case "share_qzone":
                ((ShareContract.Presenter) presenter).loadShareInfo(5, data.getId());
                break;
            case "share_wechat":
                ((ShareContract.Presenter) presenter).loadShareInfo(2, data.getId());
                break;
            case "share_wechat_moments":
                ((ShareContract.Presenter) presenter).loadShareInfo(4, data.getId());
                break;
            default:
                break;
        }
    }

    @Override
    public void showShareInfo(int channel, String key, ShareInfo info) {
        // Maps the numeric channel back to a ShareSDK platform name; the numbers pair with those
        // in shareToPlatform.
        switch (channel) {
            case 1:
                shareWithPlatform(QQ.NAME, key, info);
                break;
            case 2:
                shareWithPlatform(Wechat.NAME, key, info);
                break;
            case 4:
                shareWithPlatform(WechatMoments.NAME, key, info);
                break;
            case 5:
                shareWithPlatform(QZone.NAME, key, info);
                break;
            default:
                break;
        }
        // Logged for every channel value once share info arrives, before the platform reports an
        // outcome, so it counts attempts rather than completed shares.
        Analytics.getInstance().getTracker().onEvent("SHARE", "FB_SHARE_PLATFORM", String.valueOf(channel), "FB_SHARE_TYPE", "6");
    }

    @Override
    public void showShareImageSaved(String imgUrl) {
        // Storing the URL makes the next shareScreenshot call take the else branch and go straight
        // to shareToPlatform.
        data.setImage(imgUrl);
        shareToPlatform();
    }

    private void shareWithPlatform(String platformName, String key, ShareInfo info) {
        // Shares as a webpage: the same URL serves as both the link and the title link, and the
        // cover becomes the thumbnail image.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(info.getTitle());
        sp.setText(info.getContent());
        sp.setUrl(info.getUrl());
        sp.setTitleUrl(info.getUrl());
        sp.setImageUrl(info.getCover());
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform platform = ShareSDK.getPlatform(platformName);
        // Each share gets a new listener that carries the key received with the share info.
        platform.setPlatformActionListener(new ShareListener(key));
        platform.share(sp);
    }

    /**
     * Toasts are posted through runOnUiThread, so they show on the main thread whichever thread
     * calls the listener.
     */
    private class ShareListener implements PlatformActionListener {
        private String channelKey;

        public ShareListener(String channelKey) {
            this.channelKey = channelKey;
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ((ShareContract.Presenter) presenter).reportShareSuccess(channelKey);
            runOnUiThread(this::showShareSuccess);
        }

        private void showShareSuccess() {
            ToastUtils.showRes(getContext(), R.string.share_success);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            runOnUiThread(this::showShareFailed);

        }

        private void showShareFailed() {
            ToastUtils.showRes(getContext(), R.string.share_failed);

        }

        @Override
        public void onCancel(Platform platform, int i) {
            runOnUiThread(this::showShareCancel);
        }

        private void showShareCancel() {
            ToastUtils.showRes(getContext(), R.string.share_cancel);

        }
    }
}
