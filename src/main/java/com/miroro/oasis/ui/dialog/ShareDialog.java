/*
 * Shows a bottom sheet that shares a game room or a hot topic to one of four social platforms
 * through ShareSDK. The static show methods store a share type and ids in the arguments, and
 * initViews reads them back. Tapping a platform icon records its code and asks ShareInfoPresenter
 * for share data. The reply arrives in onMessage under the same key, which hands it to shareTo,
 * then share, then ShareSDK. The SDK reports the outcome to actionListener, which shows a toast on
 * the UI thread and closes the dialog through dismissWithCallback.
 */
package com.miroro.oasis.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.ShareInfoResponse;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.ui.presenter.ShareInfoPresenter;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareDialog extends BaseDialog {
    private final int defaultShareType = 1;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.iv_qq)
    ImageView ivQq;
    @BindView(R.id.iv_qzone)
    ImageView ivQzone;
    @BindView(R.id.iv_weixin)
    ImageView ivWeixin;
    @BindView(R.id.iv_moment)
    ImageView ivMoment;
    @BindView(R.id.share_ll)
    LinearLayout shareLl;
    /**
     * Called before the dialog closes, both on cancel and after a share outcome that reaches
     * dismissWithCallback; it may stay null.
     */
    private ShareDialog.DismissListener dismissListener;
    /**
     * Read from the arguments in initViews and replaced in onMessage; share() shows a toast and
     * does nothing else while it is null.
     */
    private ShareInfoResponse shareInfo;
    Unbinder unbinder;
    private int gameId;
    private long roomId;
    /**
     * Created in initViews with this dialog as its receiver, so onClick relies on initViews having
     * run first.
     */
    private ShareInfoPresenter shareRequester;
    /**
     * 1 means a game room and 2 a hot topic; it stays 0 when there are no arguments, and then taps
     * send no request.
     */
    private int shareType;
    private long hotTopicId;
    private final String TAG = "ShareDialog";
    // Platform code: 1 QQ, 2 WeChat, 4 WeChat Moments, 5 QZone
    private int platform = 1;

    /**
     * Packs share type 1 with the game and room ids for initViews; no share info is packed, so it
     * is fetched when an icon is tapped.
     */
    public static void showGameShare(FragmentManager fm, int gameId, long roomId) {
        ShareDialog dialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("share_type", 1);
        bundle.putInt("share_game_id", gameId);
        bundle.putLong("share_room_id", roomId);
        dialog.setArguments(bundle);
        dialog.showDialog(fm);
    }

    /**
     * Packs share type 2 and the topic id, converted from text with AppUtils.parseLong, for
     * initViews to read.
     */
    public static void showHotTopicShare(FragmentManager fm, String hotTopicId) {
        ShareDialog dialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("share_type", 2);
        bundle.putLong("share_hot_topic_id", AppUtils.parseLong(hotTopicId));
        dialog.setArguments(bundle);
        dialog.showDialog(fm);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_channel;
    }

    @Override
    public void onMessage(String key, Object o) {
        // Both keys match the ones onClick passes to the presenter; the reply replaces shareInfo
        // and goes straight to sharing.
        if ("getGameRoomShareInfo".equals(key) || "getTimelineH5ShareInfo".equals(key)) {
            shareInfo = (ShareInfoResponse) o;
            shareTo(platform);
        }
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    @Override
    public void initViews(View rootView) {
        // Binding comes first so the view fields and click handlers exist; the returned Unbinder
        // is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        shareRequester = new ShareInfoPresenter(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 for a missing key, which leaves shareType outside both
            // branches.
            shareType = arguments.getInt("share_type");
            if (shareType == 1) {
                gameId = arguments.getInt("share_game_id");
                roomId = arguments.getLong("share_room_id");
                shareInfo = (ShareInfoResponse) arguments.getSerializable("share_info");
            } else if (shareType == 2) {
                hotTopicId = arguments.getLong("share_hot_topic_id");
                shareInfo = (ShareInfoResponse) arguments.getSerializable("share_info");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the unbinder makes a repeat call harmless, since unbind throws once its bindings
        // are cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void dismissWithCallback() {
        // The listener runs before dismiss, while the dialog is still attached.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismiss();
    }

    private void shareTo(int platform) {
        share(getContext(), platform, shareInfo, actionListener);
        // Share type 1 logs "2"; any other type, including 2, logs "5".
        String fbShareType = shareType == 1 ? "2" : "5";
        Analytics.getInstance().getTracker().onEvent(
                "SHARE",
                "FB_SHARE_PLATFORM",
                String.valueOf(platform),
                "FB_SHARE_TYPE",
                fbShareType
        );
    }

    /**
     * Works without a dialog: when listener is null it installs its own listener, which reports
     * success over HTTP and shows toasts, and that listener needs context to be an Activity.
     */
    public static void share(Context context, int platform, ShareInfoResponse shareInfo, PlatformActionListener listener) {
        if (shareInfo == null) {
            ToastUtils.showRes(context, R.string.cannot_share_toast);
            return;
        }

        // Codes without a case keep this default, so code 3, for example, shares to Wechat.NAME.
        String platformName = Wechat.NAME;
        switch (platform) {
            case 1:
                platformName = QQ.NAME;
                break;
            case 2:
                platformName = Wechat.NAME;
                break;
            case 5:
                platformName = QZone.NAME;
                break;
            case 4:
                platformName = WechatMoments.NAME;
                break;
            default:
                break;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareInfo.getShareInfo().getTitle());
        // The same URL is set as both the title link and the page link.
        sp.setTitleUrl(shareInfo.getShareInfo().getUrl());
        sp.setText(shareInfo.getShareInfo().getContent());
        sp.setUrl(shareInfo.getShareInfo().getUrl());
        sp.setImageUrl(shareInfo.getShareInfo().getCover());
        // 4: web page share
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform sharePlatform = ShareSDK.getPlatform(platformName);
        // A caller's listener fully replaces the built-in one, so the HTTP report and toasts below
        // happen only when null was passed.
        if (listener != null) {
            sharePlatform.setPlatformActionListener(listener);
        } else {
            sharePlatform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // Reports the share by the info's key and ignores the result; the toast is
                    // then posted with runOnUiThread so it appears on the main thread, and the
                    // cast throws ClassCastException unless context is an Activity.
                    MyHttpManager.getInstance().shareOnSuccess(shareInfo.getKey(), new HttpCallback() {
                        @Override
                        public void onSuccess(String data, JSONObject response) {
                        }

                        @Override
                        public void onError(int error, String message) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                    ((Activity) context).runOnUiThread(() -> {
                        showSuccess(context);
                    });
                }

                private void showSuccess(Context context) {
                    ToastUtils.showRes(context, R.string.share_success);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ((Activity) context).runOnUiThread(() -> {
                        showFailed(context);
                    });
                    // The stack trace is printed after the failure toast has been queued.
                    throwable.printStackTrace();
                }

                private void showFailed(Context context) {
                    ToastUtils.showRes(context, R.string.share_failed);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ((Activity) context).runOnUiThread(() -> {
                        showCancel(context);
                    });
                }

                private void showCancel(Context context) {
                    ToastUtils.showRes(context, R.string.share_cancel);
                }
            });
        }
        sharePlatform.share(sp);
    }

    /**
     * Each outcome dismisses through dismissWithCallback when the context is an Activity, so the
     * dismiss listener hears about success, failure and cancel alike.
     */
    private PlatformActionListener actionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // Reports under key "shareSuccess" even after the dialog has detached; getContext() is
            // then null, so no toast or dismiss follows.
            if (shareRequester != null) {
                shareRequester.reportShareSuccess("shareSuccess", shareInfo.getKey());
            }
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(() -> {
                    showSuccessToast();
                });
            }
        }

        private void showSuccessToast() {
            ToastUtils.showRes(getContext(), R.string.share_success);
            dismissWithCallback();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(() -> {
                    showFailedToast();
                });
            }
            throwable.printStackTrace();
        }

        private void showFailedToast() {
            ToastUtils.showRes(getContext(), R.string.share_failed);
            dismissWithCallback();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(() -> {
                    showCancelToast();
                });
            }
        }

        private void showCancelToast() {
            ToastUtils.showRes(getContext(), R.string.share_cancel);
            dismissWithCallback();
        }
    };

    @OnClick({R.id.tv_cancel, R.id.iv_qq, R.id.iv_qzone, R.id.iv_weixin, R.id.iv_moment})
    public void onClick(View view) {
        // Each icon only records its platform code, while cancel dismisses and skips the request
        // below.
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismissWithCallback();
                break;
            case R.id.iv_qq:
                platform = 1;
                break;
            case R.id.iv_qzone:
                platform = 5;
                break;
            case R.id.iv_weixin:
                platform = 2;
                break;
            case R.id.iv_moment:
                platform = 4;
                break;
        }
        // Every non-cancel tap sends its own request, and the sharing waits for the reply in
        // onMessage.
        if (view.getId() != R.id.tv_cancel) {
            if (shareType == 1) {
                shareRequester.fetchShareInfo("getGameRoomShareInfo", gameId, platform, roomId);
            } else if (shareType == 2) {
                shareRequester.fetchShareInfoById("getTimelineH5ShareInfo", platform, hotTopicId);
            }
        }
    }

    /**
     * Implemented by callers that need to know when the dialog closes through cancel or a finished
     * share.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
