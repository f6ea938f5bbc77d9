/*
 * Lets a user who has already verified a phone number choose and confirm a new password. start
 * packs the country code, phone number and captcha into intent extras, and initData reads them
 * back and builds the AccountPresenter. Both text watchers filter input and enable the done button
 * only while both fields hold text. onClick checks the length and that the two entries match,
 * digests the password and calls resetPassword under the label "modifyPassword". onMessage closes
 * the screen when that same label comes back.
 */
package com.miroro.oasis.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.widget.XImageTitleBar;
import com.miroro.zues.CryptoUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.ToastUtils;

/**
 * 设置新密码
 *
 */

public class SetNewPwdActivity extends BaseActivity {

    /**
     * Extra keys shared by start and initData; a rename on one side only would make initData read
     * null for that value.
     */
    private static final String PHONE_NUMBER = "phone_number";
    private static final String COUNTRY_CODE = "country_code";
    private static final String CAPTCHA_VALUE = "captcha_value";


    @BindView(R.id.title_bar)
    XImageTitleBar titleBar;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_new_password_confirm)
    EditText etNewPasswordConfirm;
    @BindView(R.id.btn_done)
    TextView btnDone;
    @BindView(R.id.tv_phone_number)
    TextView tvPhoneNumber;

    private String phoneNumber;
    private String countryCode;

    /**
     * Holds the CryptoUtils digest from the last accepted submit, never the typed text.
     */
    private String encryptedPassword;
    private AccountPresenter presenter;
    private String captchaValue;

    /**
     * Static launcher; callers should use this so that all three extras read by initData are
     * present.
     */
    public static void start(Context context, String countryCode, String phoneNumber, String captchaValue) {
        Intent intent = new Intent(context, SetNewPwdActivity.class);
        intent.putExtra(PHONE_NUMBER, phoneNumber);
        intent.putExtra(CAPTCHA_VALUE, captchaValue);
        intent.putExtra(COUNTRY_CODE, countryCode);
        context.startActivity(intent);
    }

    @Override
    public void onMessage(String label, Object data){
        // Labels are matched as plain strings, so this must stay identical to the first argument
        // passed to resetPassword in onClick; any other label is ignored.
        if ("modifyPassword".equals(label)){
            finish();
        }
    }
    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        // While a password field has focus the title bar shows the secret background, and it
        // reverts when focus leaves.
        etNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_secret);
                } else {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_normal);
                }
            }
        });
        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Input is filtered through stripNonAlphanumeric on every change; if the filtered
                // text differs, setText replaces it. That fires this watcher again, and the loop
                // ends once the filter returns its input unchanged.
                String newValue = com.miroro.oasis.utils.StringUtils.stripNonAlphanumeric(text);
                if (!newValue.equals(s.toString())) {
                    etNewPassword.setText(newValue);
                    // setText resets the cursor, so it is moved to the end so typing continues
                    // after the last kept character.
                    etNewPassword.setSelection(newValue.length());
                }
                // Runs on every edit, including the nested call caused by setText above.
                updateDoneButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etNewPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_secret);
                } else {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_normal);
                }
            }
        });
        // Same filtering and button update as the first field, applied to the confirmation field.
        etNewPasswordConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                String newValue = com.miroro.oasis.utils.StringUtils.stripNonAlphanumeric(text);
                if (!newValue.equals(s.toString())) {
                    etNewPasswordConfirm.setText(newValue);
                    etNewPasswordConfirm.setSelection(newValue.length());
                }
                updateDoneButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Enables the button when both fields are non-empty, for example "abc" and "x"; "abc" with an
     * empty field disables it. Length and match are checked only in onClick.
     */
    private void updateDoneButtonState() {
        if (!AppUtils.isEmptyString(etNewPasswordConfirm.getText().toString()) && !AppUtils.isEmptyString(etNewPassword.getText().toString())) {
            btnDone.setEnabled(true);
        } else {
            btnDone.setEnabled(false);
        }
    }

    @Override
    public void initData() {
        // Each value is null if the activity was started without start.
        countryCode = getIntent().getStringExtra(COUNTRY_CODE);
        phoneNumber = getIntent().getStringExtra(PHONE_NUMBER);
        captchaValue = getIntent().getStringExtra(CAPTCHA_VALUE);

        // Shows the localized label followed by the number as formatted by formatPhone.
        tvPhoneNumber.setText(getResources().getString(R.string.phone_number) + " " + StringUtils.formatPhone(phoneNumber));
        presenter = new AccountPresenter(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_new_pwd;
    }

    @OnClick(R.id.btn_done)
    public void onClick() {
        String password = etNewPassword.getText().toString();
        // Accepts 6 to 24 characters inclusive: 5 characters shows the hint, and 6 or 24 pass.
        if (password.length() < 6 || password.length() > 24) {
            ToastUtils.show(this, getResources().getString(R.string.password_hint));
            return;
        }
        String passwordConfirm = etNewPasswordConfirm.getText().toString();
        if (passwordConfirm.length() < 6 || passwordConfirm.length() > 24) {
            ToastUtils.show(this, getResources().getString(R.string.password_hint));
            return;
        }
        // Reached only when both entries pass the length check; a mismatch shows a separate error
        // toast.
        if (!password.equals(passwordConfirm)){
            ToastUtils.show(this, getResources().getString(R.string.input_password_error_toast));
            return;
        }
        // The two strings are equal here, so digesting the confirmation gives the same result as
        // digesting the first field.
        encryptedPassword = CryptoUtils.digest(passwordConfirm);

        // The captcha is sent along with the phone data to authorize the reset.
        presenter.resetPassword("modifyPassword", captchaValue, encryptedPassword, countryCode, phoneNumber);
    }
}
