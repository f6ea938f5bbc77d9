/*
 * Guide dialog with two exits: the close icon only dismisses, while the confirm text opens
 * VoiceRecordActivity through startForVideoType with argument 0 and then dismisses.
 */
package com.miroro.oasis.ui.dialog;

import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.activity.profile.VoiceRecordActivity;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;

public class AvatarVideoRecordGuideDialog extends BaseDialog {

    @Override
    public void initViews(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_video_record_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The activity is started before dismissing, while the dialog's host activity is
                // still at hand.
                VoiceRecordActivity.startForVideoType(getActivity(), 0);
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_avatar_video_record_guide;
    }

}
