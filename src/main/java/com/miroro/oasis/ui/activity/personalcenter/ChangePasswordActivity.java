/*
 * Lets the user change their password. The old, new and confirmation fields control whether the
 * submit button is enabled. Submission validates the input and hands digests of both passwords to
 * AccountPresenter. The phone number arrives through the "phone_number" extra set by start.
 * initData must create the presenter before onClick can use it, and the result comes back later
 * through onMessage, which shows a toast and closes the screen. Giving focus to any of the three
 * fields swaps the title bar to a secret background image, and losing focus restores the normal
 * one.
 */
package com.miroro.oasis.ui.activity.personalcenter;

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
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.utils.StringUtils;
import com.miroro.oasis.widget.XImageTitleBar;
import com.miroro.zues.CryptoUtils;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.ToastUtils;

public class ChangePasswordActivity extends BaseActivity {

    @BindView(R.id.title_bar)
    XImageTitleBar titleBar;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.et_old_password)
    EditText etOldPassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_new_password_confirm)
    EditText etNewPasswordConfirm;
    @BindView(R.id.bt_determine)
    TextView btDetermine;

    private AccountPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    public static void start(Context ctx, String userPhone) {
        Intent intent = new Intent(ctx, ChangePasswordActivity.class);
        intent.putExtra("phone_number", userPhone);
        ctx.startActivity(intent);
    }

    @Override
    public void onMessage(String msgKey, Object dataObj) {
        if ("changePassword".equals(msgKey)) {
            ToastUtils.showRes(this, R.string.change_password_succeed);
            finish();
        }
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        // Shows the phone number that start put in the intent.
        tvMobile.setText(getIntent().getStringExtra("phone_number"));
        // The button starts disabled and is enabled only once updateButtonState sees text in all
        // three fields.
        btDetermine.setEnabled(false);

        // All three fields share this focus behaviour: gaining focus shows the secret title image,
        // and losing focus restores the normal image.
        etOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_secret);
                } else {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_normal);
                }
            }
        });

        // The old password is not filtered; every edit only rechecks the button state.
        etOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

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
                // If stripping changes the text, the field is rewritten and the cursor is moved to
                // the end. setText fires this watcher again, and on that pass the text is already
                // stripped, so updateButtonState runs then.
                String stripNonAlphanumeric = StringUtils.stripNonAlphanumeric(s.toString());
                if (stripNonAlphanumeric.equals(s.toString())) {
                    updateButtonState();
                } else {
                    etNewPassword.setText(stripNonAlphanumeric);
                    etNewPassword.setSelection(stripNonAlphanumeric.length());
                }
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

        etNewPasswordConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same filtering as the new-password field, and the button state is again updated
                // on the second pass after setText.
                String stripNonAlphanumeric = StringUtils.stripNonAlphanumeric(s.toString());
                if (stripNonAlphanumeric.equals(s.toString())) {
                    updateButtonState();
                } else {
                    etNewPasswordConfirm.setText(stripNonAlphanumeric);
                    etNewPasswordConfirm.setSelection(stripNonAlphanumeric.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Each field must pass AppUtils.isNullOrNullString for the button to enable. Only presence is
     * checked here; matching and length are checked in onClick.
     */
    private void updateButtonState() {
        if (!AppUtils.isNullOrNullString(etOldPassword.getText().toString())
                && !AppUtils.isNullOrNullString(etNewPassword.getText().toString())
                && !AppUtils.isNullOrNullString(etNewPasswordConfirm.getText().toString())) {
            btDetermine.setEnabled(true);
        } else {
            btDetermine.setEnabled(false);
        }
    }

    @Override
    public void initData() {
        // The null check keeps a single presenter if initData runs more than once.
        if (presenter == null) {
            presenter = new AccountPresenter(this);
        }
    }

    @OnClick(R.id.bt_determine)
    public void onClick() {
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confirmPassword = etNewPasswordConfirm.getText().toString();

        // The match is checked before the length, so mismatched input gets the mismatch toast even
        // when it is too short. Length must be 6 to 24 inclusive: 6 and 24 characters pass, while
        // 5 or 25 are rejected. The old password's length is not checked.
        if (newPassword.equals(confirmPassword)) {
            if (newPassword.length() < 6 || newPassword.length() > 24) {
                ToastUtils.show(this, getResources().getString(R.string.password_toast_hint));
                return;
            }
            // Both passwords go through CryptoUtils.digest before sending. Success comes back
            // through onMessage with the same "changePassword" key.
            presenter.changePassword("changePassword", CryptoUtils.digest(oldPassword), CryptoUtils.digest(newPassword));
        } else {
            ToastUtils.show(this, getResources().getString(R.string.password_change_new_not_match));
        }
    }
}
