/*
 * Bottom sheet offering QQ, QZone, WeChat and WeChat Moments sharing for a hot topic. A tap on a
 * platform button stores its code in shareType and asks ShareInfoPresenter to fetch share data for
 * topicId under the command "getTimelineH5ShareInfo". The presenter's answer comes back through
 * onMessage, which stores it and starts the ShareSDK share with platformListener. Success, failure
 * and cancel each show a toast on the UI thread and close the dialog through finishShare; success
 * is also reported through the presenter. The close button skips the fetch and closes at once.
 */
package com.miroro.oasis.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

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

public class DynamicCommentSuccessDialog extends BaseDialog {

    /**
     * Platform code from the last button tap (1 QQ, 2 WeChat, 4 WeChat Moments, 5 QZone);
     * onMessage reads it when the fetched info arrives.
     */
    private int shareType = 1;
    private ShareInfoPresenter presenter;
    /**
     * Set only by onMessage, so it stays null until the first fetch returns.
     */
    private ShareInfoResponse shareInfo;
    private ShareDialog.DismissListener finishListener;//分享完成的回调
    Unbinder unbinder;
    /**
     * Stays 0 when the dialog has no arguments.
     */
    private long topicId;

    public static void showHotTopicShare(FragmentManager fm, String id) {
        DynamicCommentSuccessDialog dialog = new DynamicCommentSuccessDialog();
        Bundle args = new Bundle();
        // The string id is stored as a long under share_hot_topic_id, which initViews reads back.
        args.putLong("share_hot_topic_id", AppUtils.parseLong(id));
        dialog.setArguments(args);
        dialog.showDialog(fm);
    }

    @Override
    public void onMessage(String cmd, Object data) {
        // Other commands are ignored; data is cast without a check, so this command must carry a
        // ShareInfoResponse.
        if ("getTimelineH5ShareInfo".equals(cmd)) {
            shareInfo = (ShareInfoResponse) data;
            shareTo(shareType);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_dynamic_comment_success;
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    @Override
    public void initViews(View rootView) {
        unbinder = ButterKnife.bind(this, rootView);
        // The presenter is created here, so onClick works only after initViews has run.
        presenter = new ShareInfoPresenter(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            topicId = bundle.getLong("share_hot_topic_id");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling after unbind keeps a second onDestroyView from unbinding again, which the
        // generated binding rejects with IllegalStateException.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void finishShare() {//分享/取消/失败都关闭弹窗
        if (finishListener != null) {
            finishListener.onDismiss();
        }
        dismiss();
    }

    private void shareTo(int shareType) {
        // The analytics event is recorded after share() returns, including when share info was
        // null and nothing was shared.
        share(getContext(), shareType, shareInfo, platformListener);
        Analytics.getInstance().getTracker().onEvent("SHARE", "FB_SHARE_PLATFORM", String.valueOf(shareType), "FB_SHARE_TYPE", "2");
    }

    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            // shareInfo is non-null here because share() returns before registering the listener
            // when it is null. The toast and dismiss are posted to the UI thread when the context
            // is an Activity.
            if (presenter != null) {
                presenter.reportShareSuccess("shareSuccess", shareInfo.getKey());
            }
            // When the dialog is detached, getContext is null, the instanceof test fails, and no
            // toast or dismiss happens.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(() -> showSuccess());
            }
        }

        private void showSuccess() {
            ToastUtils.showRes(getContext(), R.string.share_success);
            finishShare();
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(() -> showFailure());
            }
            throwable.printStackTrace();
        }

        private void showFailure() {
            ToastUtils.showRes(getContext(), R.string.share_failed);
            finishShare();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(() -> showCancel());
            }
        }

        private void showCancel() {
            ToastUtils.showRes(getContext(), R.string.share_cancel);
            finishShare();
        }
    };

    /**
     * 调用原生分享方法
     */
    private static void share(final Context context, int shareType, ShareInfoResponse shareInfo, PlatformActionListener shareListener) {
        // Returns before any listener is registered, so the dialog stays open after the toast.
        if (shareInfo == null) {
            ToastUtils.showRes(context, R.string.cannot_share_toast);
            return;
        }
        String platform = Wechat.NAME;
        // Codes outside the switch keep the WeChat default; for example, 3 shares to WeChat.
        switch (shareType) {
            case 1:
                platform = QQ.NAME;
                break;
            case 2:
                platform = Wechat.NAME;
                break;
            case 4:
                platform = WechatMoments.NAME;
                break;
            case 5:
                platform = QZone.NAME;
                break;
        }

        // Every field comes from shareInfo.getShareInfo(); the same URL is used as both the title
        // link and the page link.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareInfo.getShareInfo().getTitle());
        sp.setTitleUrl(shareInfo.getShareInfo().getUrl());
        sp.setText(shareInfo.getShareInfo().getContent());
        sp.setUrl(shareInfo.getShareInfo().getUrl());
        sp.setImageUrl(shareInfo.getShareInfo().getCover());
        //分享类型注意要设设置为 SHARE_WEBPAGE
        sp.setShareType(Platform.SHARE_WEBPAGE);
        final Platform thirdPlat = ShareSDK.getPlatform(platform);
        // When no listener is passed, a default one reports success to the server with the share
        // key, ignores that call's outcome and only shows a toast. It casts context to Activity,
        // so the caller needs an Activity context.
        if (shareListener != null) {
            thirdPlat.setPlatformActionListener(shareListener);
        } else {
            thirdPlat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    MyHttpManager.getInstance().shareOnSuccess(shareInfo.getKey(), new HttpCallback() {
                        @Override
                        public void onError(int statusCode, String error) {
                        }

                        @Override
                        public void onSuccess(String data, JSONObject jsonObject) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                    ((Activity) context).runOnUiThread(() -> showSuccess(context));
                }

                private void showSuccess(Context context) {
                    ToastUtils.showRes(context, R.string.share_success);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ((Activity) context).runOnUiThread(() -> showFailure(context));
                    throwable.printStackTrace();
                }

                private void showFailure(Context context) {
                    ToastUtils.showRes(context, R.string.share_failed);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ((Activity) context).runOnUiThread(() -> showCancel(context));
                }

                private void showCancel(Context context) {
                    ToastUtils.showRes(context, R.string.share_cancel);
                }
            });
        }
        // The outcome arrives later through the listener registered above.
        thirdPlat.share(sp);
    }

    @OnClick({R.id.iv_dialog_close, R.id.tv_share_wechat_moments, R.id.tv_share_wechat, R.id.tv_share_qzone, R.id.tv_share_qq})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_qq:
                shareType = 1;
                break;
            case R.id.tv_share_qzone:
                shareType = 5;
                break;
            case R.id.tv_share_wechat:
                shareType = 2;
                break;
            case R.id.tv_share_wechat_moments:
                shareType = 4;
                break;
            case R.id.iv_dialog_close:
                finishShare();
                break;
        }

        // Every button except close triggers a fetch for the current shareType; sharing starts
        // only when onMessage receives the result.
        if (v.getId() != R.id.iv_dialog_close) {
            presenter.fetchShareInfoById("getTimelineH5ShareInfo", shareType, topicId);
        }
    }
}
