/*
 * Two-button confirmation dialog: the "no" button only closes it, while the "yes" button calls the
 * ConfirmListener, if one is set, and then closes it.
 */
package com.miroro.oasis.ui.dialog;

import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.SafeClickListener;

public class DestroyAccountConfirmDialog extends BaseDialog {

    /**
     * Optional; when it is null, the yes button just dismisses.
     */
    private ConfirmListener confirmListener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_destroy_account_comfirm;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void initViews(View rootView) {
        rootView.findViewById(R.id.tv_no).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.tv_yes).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (null != confirmListener) {
                    // The listener runs before dismiss, so it is called while the dialog is still
                    // shown.
                    confirmListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
