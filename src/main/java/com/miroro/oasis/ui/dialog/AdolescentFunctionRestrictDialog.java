/*
 * Tells the user that a function is restricted in adolescent mode, with an optional custom message
 * passed through newInstance. Both buttons dismiss the dialog, and the enter button also opens
 * AdolescentFirstActivity. Every dismissal runs the base handling and then notifies the optional
 * OnActionListener.
 */
package com.miroro.oasis.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.activity.adolescent.AdolescentFirstActivity;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.utils.AppUtils;

public class AdolescentFunctionRestrictDialog extends BaseDialog {

    /**
     * Optional listener called once per dismissal. It is skipped when null.
     */
    private OnActionListener actionListener;

    public static AdolescentFunctionRestrictDialog newInstance(String content) {
        AdolescentFunctionRestrictDialog dialog = new AdolescentFunctionRestrictDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        // The base handling runs before the listener, so the listener sees the dialog already
        // dismissed.
        super.onDismissed(dialog);
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_adolescent_model_function_restrict_tips;
    }

    @Override
    public void initViews(View v) {
        // content stays null when there are no arguments.
        String content = null;
        Bundle args = getArguments();
        if (args != null) {
            content = args.getString("content");
        }
        v.findViewById(R.id.tv_adolescent_model_enter).setOnClickListener(this::onEnterClick);
        v.findViewById(R.id.btn_adolescent_model_i_know).setOnClickListener(this::onKnowClick);
        TextView contentTextView = (TextView) v.findViewById(R.id.tv_adolescent_model_content);
        // If the view is missing, or AppUtils.isNullOrNullString rejects the content, the layout's
        // own text is kept.
        if (contentTextView != null && !AppUtils.isNullOrNullString(content)) {
            contentTextView.setText(content);
        }
    }

    private void onEnterClick(View v) {
        dismiss();
        AdolescentFirstActivity.start(getContext());
    }

    private void onKnowClick(View v) {
        dismiss();
    }
}
