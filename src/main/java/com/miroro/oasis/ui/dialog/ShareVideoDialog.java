/*
 * Offers QQ, WeChat, Douyin and friend targets for a video in a bottom sheet. Each tap reports a
 * fixed key string to an optional listener and closes the dialog; no sharing is done here.
 */
package com.miroro.oasis.ui.dialog;

import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;

public class ShareVideoDialog extends BaseDialog {
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_video;
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    /**
     * May stay null, and then the share buttons just close the dialog.
     */
    private OnShareListener shareListener;

    public void setShareListener(OnShareListener listener) {
        this.shareListener = listener;
    }

    @Override
    public void initViews(View rootView) {
        // Cancel closes the dialog without calling the listener.
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_share_video_qq).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The key is delivered first, and the dialog is dismissed whether or not a
                // listener was set.
                if (shareListener != null) {
                    shareListener.onShare("share_qq");
                }
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_share_video_wechat).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (shareListener != null) {
                    shareListener.onShare("share_wechat");
                }
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_share_video_douyin).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (shareListener != null) {
                    shareListener.onShare("share_douyin");
                }
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_share_video_friend).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (shareListener != null) {
                    shareListener.onShare("share_friend");
                }
                dismiss();
            }
        });
    }

    public interface OnShareListener {
        void onShare(String shareType);
    }
}
