/*
 * Reward popup that cannot be cancelled and whose background depends on an int type; it is shown
 * through the static showReward helpers. Confirming reports the type to an optional listener and
 * then dismisses through the shared dialogs registry, which is keyed by class name.
 */
package com.miroro.oasis.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;

public class NoviceRewardDialog extends BaseDialog {

    private RewardConfirmListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_novice_reward;
    }

    @Override
    public void initViews(View root) {
        cancelable = false;
        int type = getArguments().getInt("type");
        TextView confirmButton = root.findViewById(R.id.tv_done);
        View rewardBg = root.findViewById(R.id.ll_reward);
        // Types 1 and 2 each pick their own background; any other type keeps the layout's default.
        if (type == 1) {
            rewardBg.setBackgroundResource(R.drawable.bg_novice_reward);
        } else if (type == 2) {
            rewardBg.setBackgroundResource(R.drawable.bg_voice_record_reward);
        }

        // The type is captured in the lambda, so the listener receives the same value that chose
        // the background.
        confirmButton.setOnClickListener(v -> onConfirm(type, v));
    }

    private void onConfirm(int type, View v) {
        if (listener != null) {
            listener.onConfirmClick(type);
        }

        dismissIfShowing();
    }

    public void setListener(RewardConfirmListener listener) {
        this.listener = listener;
    }

    public static void showReward(FragmentManager fragmentManager, int type) {
        showRewardWithListener(fragmentManager, type, null);
    }

    /**
     * listener may be null, in which case confirming only dismisses the dialog.
     */
    public static void showRewardWithListener(FragmentManager fragmentManager, int type, RewardConfirmListener listener) {
        NoviceRewardDialog dialog = new NoviceRewardDialog();
        dialog.setListener(listener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Bundle data = new Bundle();
        data.putInt("type", type);
        dialog.setArguments(data);
        dialog.showDialog(fragmentManager);
    }

    public static void dismissIfShowing() {
        // Looks up the instance registered under this class name, so static code can close it
        // without holding a reference; nothing happens when none is registered.
        if (dialogs.get(NoviceRewardDialog.class.getName()) != null) {
            (dialogs.get(NoviceRewardDialog.class.getName())).dismiss();
        }
    }

    public interface RewardConfirmListener {
        void onConfirmClick(int type);
    }
}
