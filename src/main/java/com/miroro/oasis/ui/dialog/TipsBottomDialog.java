/*
 * Shows a bottom-sheet notice whose title, body and button text come from a TipsInfo stored under
 * "tips_info" in the arguments. Texts are filled and the button wired only for the NORMAL and
 * CANNOT_CANCEL types, and the CANNOT_CANCEL type also hides the close icon and clears cancelable.
 * The button calls the optional action listener and then dismisses.
 */
package com.miroro.oasis.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.TipsInfo;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;

public class TipsBottomDialog extends BaseDialog {

    private OnActionListener actionListener;

    /**
     * Returns a dialog with no arguments, so the texts stay as laid out and the button stays
     * unwired unless a caller adds the TipsInfo.
     */
    public static TipsBottomDialog newInstance() {
        return new TipsBottomDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tips;
    }

    @Override
    protected Local getLocal() {
        return Local.BOTTOM;
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void initViews(View rootView) {
        TextView tvContent = rootView.findViewById(R.id.tv_content);
        TextView btnDone = rootView.findViewById(R.id.bt_done);
        final ImageView ivClose = rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(v -> onCloseClick(v));
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        Bundle arguments = getArguments();
        TipsInfo tipsInfo;
        // If the argument or the TipsInfo is missing, nothing is filled and only the close icon
        // works.
        if (arguments != null && (tipsInfo = (TipsInfo) arguments.getSerializable("tips_info")) != null) {
            if (tipsInfo.getType() == TipsInfo.TIPS_TYPE.NORMAL || tipsInfo.getType() == TipsInfo.TIPS_TYPE.CANNOT_CANCEL) {
                if (tipsInfo.getType() == TipsInfo.TIPS_TYPE.CANNOT_CANCEL) {
                    // INVISIBLE hides the icon but keeps its space in the layout.
                    ivClose.setVisibility(View.INVISIBLE);
                    // Clears the cancelable flag inherited from BaseDialog for this type only.
                    cancelable = false;
                }

                tvTitle.setText(tipsInfo.getTitle());
                tvContent.setText(tipsInfo.getContent());
                btnDone.setText(tipsInfo.getYesText());
                // The listener runs before dismiss, and a null listener still lets the button
                // close the dialog.
                btnDone.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (actionListener != null) {
                            actionListener.onAction();
                        }
                        dismiss();
                    }
                });
            }
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
