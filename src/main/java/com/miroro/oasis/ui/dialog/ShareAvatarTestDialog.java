/*
 * Shows a bottom dialog of share targets. Each of the four share rows passes its own type string
 * (share_qq, share_wechat, share_wechat_moments or share_qzone) to the ShareListener, then closes
 * the dialog. Cancel only closes it.
 */
package com.miroro.oasis.ui.dialog;

import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;

public class ShareAvatarTestDialog extends BaseDialog{
    /**
     * May be null; every share row checks it before calling.
     */
    private ShareListener listener;

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public interface ShareListener{
        void onShare(String type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_avatar_test;
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    @Override
    public void initViews(View view) {
        view.findViewById(R.id.tv_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_share_avatar_test_qq).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // With no listener set, the row still closes the dialog without reporting a type.
                if (listener != null){
                    listener.onShare("share_qq");
                }
                dismiss();
            }
        });
        view.findViewById(R.id.tv_share_avatar_test_wechat).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null){
                    listener.onShare("share_wechat");
                }
                dismiss();
            }
        });
        view.findViewById(R.id.tv_share_avatar_test_wechat_moments).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null){
                    listener.onShare("share_wechat_moments");
                }
                dismiss();
            }
        });
        view.findViewById(R.id.tv_share_avatar_test_qzone).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null){
                    listener.onShare("share_qzone");
                }
                dismiss();
            }
        });
    }
}
