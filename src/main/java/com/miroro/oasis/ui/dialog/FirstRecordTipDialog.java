/*
 * Centered tip dialog whose confirm view only dismisses it.
 */
package com.miroro.oasis.ui.dialog;

import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;

/**
 * @ Description：游戏录屏提示弹窗
 */

public class FirstRecordTipDialog extends BaseDialog {

    @Override
    protected Local getLocal() {
        return Local.CENTER;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_first_record_tip;
    }

    @Override
    public void initViews(View v) {
        // Dismissing is the only action, so no result is delivered back to the caller.
        v.findViewById(R.id.tv_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
    }
}
