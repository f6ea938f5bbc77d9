/*
 * Prompt to bind a phone number to the logged-in third-party account. The bind button dismisses
 * and opens InputPhoneActivity with a ThirdPartyInfo copied from the current user's source and
 * open id; the close icon only dismisses. The CancelListener runs on destruction, so callers hear
 * about it after either button.
 */
package com.miroro.oasis.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.ThirdPartyInfo;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.personalcenter.InputPhoneActivity;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.zues.utils.CancelListener;

public class BindTipsDialog extends BaseDialog {

    private CancelListener infoCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_bind_tips;
    }

    @Override
    public void initViews(View view) {
        // Clears the base dialog's cancelable flag, leaving the two buttons as the intended ways
        // out.
        cancelable = false;
        view.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
        view.findViewById(R.id.tv_done).setOnClickListener(v -> onBindClick(v));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onBindClick(View view) {
        dismiss();
        MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // With no logged-in user the dialog closes without opening anything.
        if (userInfo == null) {
            return;
        }
        ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo();
        thirdPartyInfo.setSource(userInfo.mSource);
        thirdPartyInfo.setOpenId(userInfo.openId);
        InputPhoneActivity.startWithThirdParty(getContext(), getContext().getResources().getString(R.string.bind_phone),thirdPartyInfo);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fired from onDestroy rather than onDismiss, so it runs once the fragment goes away
        // regardless of which button closed it.
        if (infoCallback != null) {
            infoCallback.onCancel();
        }
    }

    public void setInfoCallback(CancelListener callback) {
        infoCallback = callback;
    }

}
