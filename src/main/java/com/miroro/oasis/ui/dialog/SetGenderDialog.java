/*
 * Lets the user choose a gender, 0 marked by the male icon and 1 by the female icon, starting from
 * an optional "gender" argument. The choice is sent through AccountPresenter.updateGender.
 * ButterKnife binds the views and routes the four clickable views to onClick. Done does not close
 * the dialog. onMessage reports selectedGender to the listener and dismisses, while the close icon
 * dismisses without reporting.
 */
package com.miroro.oasis.ui.dialog;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.zues.utils.ToastUtils;

public class SetGenderDialog extends BaseDialog {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.iv_male)
    ImageView ivMale;
    @BindView(R.id.cl_male)
    ConstraintLayout clMale;
    @BindView(R.id.iv_female)
    ImageView ivFemale;
    @BindView(R.id.cl_female)
    ConstraintLayout clFemale;
    @BindView(R.id.btn_done)
    Button btnDone;

    Unbinder unbinder;

    private GenderSelectListener listener;

    /**
     * -1 means nothing chosen yet, and Done refuses to submit in that state.
     */
    private int selectedGender = -1;

    private AccountPresenter presenter;

    public void setListener(GenderSelectListener listener) {
        this.listener = listener;
    }

    public interface GenderSelectListener{
        void onAction(int gender);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_set_gender;
    }

    /**
     * Ignores message and data: any call reports the current selectedGender and then closes the
     * dialog.
     */
    @Override
    public void onMessage(String message, Object data) {
        if(listener != null) {
            listener.onAction(selectedGender);
        }
        dismiss();
    }

    @Override
    public void initViews(View contentView) {
        unbinder = ButterKnife.bind(this, contentView);

        // Without arguments, or with a value other than 0 or 1, both icons keep the visibility set
        // in the layout.
        Bundle args = getArguments();
        if (args != null) {
            selectedGender = args.getInt("gender", -1);
        }
        if (selectedGender == 0) {
            ivMale.setVisibility(View.VISIBLE);
            ivFemale.setVisibility(View.INVISIBLE);
        } else if (selectedGender == 1) {
            ivMale.setVisibility(View.INVISIBLE);
            ivFemale.setVisibility(View.VISIBLE);
        }

        // Created once and given this dialog.
        if (presenter == null) {
            presenter = new AccountPresenter(this);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super; the binding throws IllegalStateException if it is unbound a second
        // time.
        unbinder.unbind();
    }

    @OnClick({R.id.cl_male, R.id.cl_female, R.id.btn_done, R.id.iv_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.cl_male:
                ivMale.setVisibility(View.VISIBLE);
                ivFemale.setVisibility(View.INVISIBLE);
                selectedGender = 0;
                break;
            case R.id.cl_female:
                ivMale.setVisibility(View.INVISIBLE);
                ivFemale.setVisibility(View.VISIBLE);
                selectedGender = 1;
                break;
            case R.id.btn_done:
                if (selectedGender == -1) {
                    ToastUtils.show(context, context.getResources().getString(R.string.select_gender_toast));
                    return;
                }
                if (presenter != null) {
                    // Sends the tag "updateGender" and the chosen value to the presenter; the
                    // dialog stays open at this point.
                    presenter.updateGender("updateGender", selectedGender);
                }
                break;
        }
    }

}
