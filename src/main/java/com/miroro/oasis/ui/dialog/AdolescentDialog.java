/*
 * Offers the user a way into adolescent mode, or lets them close the prompt. A static flag is
 * raised when the view is created and cleared on dismissal, so other code can ask whether such a
 * dialog is up. Each dismissal also posts a Nothing event on the EventBus.
 */
package com.miroro.oasis.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miroro.oasis.R;
import com.miroro.oasis.event.Nothing;
import com.miroro.oasis.ui.activity.adolescent.AdolescentFirstActivity;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.bus.EventBus;

public class AdolescentDialog extends BaseDialog {
    /**
     * The flag is static, so it is shared by every instance. If two instances are shown,
     * dismissing either one clears it.
     */
    public static boolean isShowing;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isShowing = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        isShowing = false;
        // The event is posted on every dismissal, whichever button closed the dialog.
        EventBus.post(new Nothing());
        super.onDismissed(dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_adolescent_model;
    }

    @Override
    public void initViews(View v) {
        v.findViewById(R.id.tv_adolescent_model_enter).setOnClickListener(this::onEnterClick);
        v.findViewById(R.id.btn_adolescent_model_i_know).setOnClickListener(this::onKnowClick);
        canceledOnTouchOutside = false;
    }

    /**
     * The dialog closes first and then AdolescentFirstActivity is opened.
     */
    private void onEnterClick(View v) {
        dismiss();
        AdolescentFirstActivity.start(getContext());
    }

    private void onKnowClick(View v) {
        dismiss();
    }
}
