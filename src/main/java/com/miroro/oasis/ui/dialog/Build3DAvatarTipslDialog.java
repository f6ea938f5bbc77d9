/*
 * Tips dialog whose close icon dismisses and whose build button opens AvatarCenterActivity with
 * arguments 0 and 0 before dismissing.
 */
package com.miroro.oasis.ui.dialog;

import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.activity.profile.AvatarCenterActivity;
import com.miroro.oasis.ui.base.BaseDialog;

public class Build3DAvatarTipslDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_build_3davatar_tips;
    }

    @Override
    public void initViews(View view) {
        view.findViewById(R.id.iv_dialog_close).setOnClickListener(v -> onCloseClick(v));
        view.findViewById(R.id.btn_goto_build).setOnClickListener(v -> onBuildClick(v));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onBuildClick(View view) {
        // The context is used before dismiss, while the dialog is still attached.
        AvatarCenterActivity.start(getContext(), 0, 0);
        dismiss();
    }

}
