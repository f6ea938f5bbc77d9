/*
 * Shows a centered tip dialog whose title, content and button text come from a TipsInfo passed in
 * the arguments under "tips_info". initViews reads that object once the layout is inflated. It
 * sets the texts and decides whether the close icon and the title row appear. It makes the done
 * button run the optional OnActionListener and then dismiss. The CANNOT_CANCEL type hides the
 * close icon and clears the cancelable flag, leaving the done button as the exit the layout
 * offers.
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
import com.miroro.zues.utils.AppUtils;

/**
 * 可取消的弹框
 */
public class TipsCenterDialog extends BaseDialog {

    /**
     * Optional; the done button reads it at click time, so it can be set any time before the tap.
     */
    private OnActionListener actionListener;

    public static TipsCenterDialog newInstance() {
        return new TipsCenterDialog();
    }


    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void initViews(View rootView) {
        ImageView ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this::onCloseClick);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        TextView btnDone = (TextView) rootView.findViewById(R.id.bt_done);

        // Without arguments or a TipsInfo, none of the texts or listeners below are set; the
        // layout shows as inflated with only the close icon working.
        Bundle bundle = getArguments();
        if (bundle != null) {
            TipsInfo tipsInfo = (TipsInfo) bundle.getSerializable("tips_info");
            if (tipsInfo != null) {
                // Any other TipsInfo type also skips all setup below, including the done button's
                // click handler.
                if (tipsInfo.getType() == TipsInfo.TIPS_TYPE.NORMAL || tipsInfo.getType() == TipsInfo.TIPS_TYPE.CANNOT_CANCEL) {
                    if (tipsInfo.getType() == TipsInfo.TIPS_TYPE.CANNOT_CANCEL) {
                        ivClose.setVisibility(View.INVISIBLE);
                        // Clears the cancelable flag inherited from BaseDialog for this tip.
                        cancelable = false;
                    }

                    tvContent.setText(tipsInfo.getContent());
                    btnDone.setText(tipsInfo.getYesText());
                    btnDone.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            if (actionListener != null) {
                                actionListener.onAction();
                            }
                            // Dismisses after the callback, so the listener runs while the dialog
                            // is still shown.
                            dismiss();
                        }
                    });

                    // An empty title (checked with isNullOrNullString) shows the close icon,
                    // unless the tip cannot be cancelled, and hides the title row; a title hides
                    // the close icon.
                    String title = tipsInfo.getTitle();
                    if (AppUtils.isNullOrNullString(title)) {
                        // This line decides the close icon's final state and overrides the earlier
                        // INVISIBLE; e.g. CANNOT_CANCEL with no title stays INVISIBLE, and NORMAL
                        // with no title becomes VISIBLE.
                        ivClose.setVisibility(tipsInfo.getType() == TipsInfo.TIPS_TYPE.CANNOT_CANCEL ? View.INVISIBLE : View.VISIBLE);
                        tvTitle.setVisibility(View.GONE);
                    } else {
                        // GONE applies to both types here, so a titled NORMAL tip also loses its
                        // close icon.
                        ivClose.setVisibility(View.GONE);
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(title);
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tips_cancelable;
    }

    /**
     * Close icon handler; it only dismisses and never calls the action listener.
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    protected Local getLocal() {
        return Local.CENTER;
    }
}
