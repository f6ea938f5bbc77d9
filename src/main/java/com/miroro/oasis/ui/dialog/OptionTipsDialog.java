/*
 * Centered yes/no prompt whose title, message and button labels come from an OptionTipsInfo in the
 * arguments. Either button notifies the TipsDialogListener, if one is set, and then dismisses.
 * Views are bound in initViews and unbound in onDestroyView.
 */
package com.miroro.oasis.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.OptionTipsInfo;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.utils.AppUtils;

public class OptionTipsDialog extends BaseDialog {

    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_yes)
    TextView tvYes;
    @BindView(R.id.tv_no)
    TextView tvNo;
    Unbinder unbinder;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private TipsDialogListener listener;

    public interface TipsDialogListener {
        void onYes();

        void onNo();
    }

    @Override
    public void initViews(View root) {
        unbinder = ButterKnife.bind(this, root);

        tvYes.setOnClickListener(v -> onYesClick(v));
        tvNo.setOnClickListener(v -> onNoClick(v));

        Bundle data = getArguments();
        if (data != null) {
            OptionTipsInfo optionTipsInfo = (OptionTipsInfo) data.getSerializable("optiontipsinfo");
            // Without the info, the views keep the texts from the layout.
            if (optionTipsInfo != null) {
                String title = optionTipsInfo.getTitle();
                // An empty title hides the title row instead of leaving a blank gap.
                if (AppUtils.isNullOrNullString(title)) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setText(title);
                    tvTitle.setVisibility(View.VISIBLE);
                }
                tvContent.setText(optionTipsInfo.getContent());
                tvYes.setText(optionTipsInfo.getYesText());
                tvNo.setText(optionTipsInfo.getNoText());
            }
        }
    }

    private void onYesClick(View v) {
        if (listener != null) {
            listener.onYes();
        }

        dismiss();
    }

    /**
     * No is reported before dismissal, so the listener can tell a refusal apart from a yes.
     */
    private void onNoClick(View v) {
        if (listener != null) {
            listener.onNo();
        }

        dismiss();
    }

    @Override
    protected Local getLocal() {
        return Local.CENTER;
    }


    public void setListener(TipsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_option_tips;
    }
}
