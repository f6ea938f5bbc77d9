/*
 * Bottom dialog with two toggle buttons and a publish action: each toggle flips its own selected
 * state, the introduce toggle starting selected and the private one not. Publishing reports both
 * states to the listener and then closes the dialog.
 */
package com.miroro.oasis.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;

public class AvatarRecordPublishDialog extends BaseDialog {
    private ImageView privateButton;

    private ImageView introduceButton;
    private TextView publishText;
    private PublishListener listener;

    @Override
    public void initViews(View view) {
        privateButton = (ImageView) view.findViewById(R.id.iv_publish_private);
        privateButton.setOnClickListener(v -> onPrivateClick(v));
        introduceButton = (ImageView) view.findViewById(R.id.iv_publish_set_to_introduce);
        introduceButton.setOnClickListener(v -> onIntroduceClick(v));
        introduceButton.setSelected(true);
        publishText = (TextView) view.findViewById(R.id.tv_publish);
        publishText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    // The introduce toggle becomes publishToIntroduce and the private toggle
                    // becomes needSave, in that order; with no listener the dialog just closes.
                    listener.onPublish(introduceButton.isSelected(), privateButton.isSelected());
                }
                dismiss();
            }
        });
    }

    private void onPrivateClick(View view) {
        // The selected state is the only record of the choice and is read back when publishing.
        privateButton.setSelected(!privateButton.isSelected());
    }

    private void onIntroduceClick(View view) {
        introduceButton.setSelected(!introduceButton.isSelected());
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_avatar_record_publish;
    }

    public interface PublishListener {
        void onPublish(boolean publishToIntroduce, boolean needSave);
    }
}
