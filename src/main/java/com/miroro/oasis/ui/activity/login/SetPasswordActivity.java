/*
 * Lets a user choose a password either while registering by phone or while binding a phone to a
 * third-party account. The two launchers differ only in the ThirdPartyInfo extra, and onClick
 * checks whether it is present to pick openBindPhone or registerByPhone. The presenter's reply
 * arrives in onMessage under the same label: a registration reply is parsed into a LoginResponse
 * to decide whether a reward dialog and the gender screen come before finish. A bind reply marks
 * the cached user info as bound and closes the screen.
 */
package com.miroro.oasis.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.LoginResponse;
import com.miroro.oasis.bean.ThirdPartyInfo;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.ui.activity.profile.SetGenderActivity;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.dialog.NoviceRewardDialog;
import com.miroro.oasis.utils.StringUtils;
import com.miroro.oasis.widget.XImageTitleBar;
import com.miroro.zues.CryptoUtils;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;

/**
 * 设置密码
 *
 */
public class SetPasswordActivity extends BaseActivity {

    @BindView(R.id.title_bar)
    XImageTitleBar titleBar;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tb_visible)
    ToggleButton tbVisible;
    @BindView(R.id.btn_next)
    Button btnNext;

    private static final String PHONE_NUMBER = "phone_number";
    private static final String COUNTRY_CODE = "country_code";
    /**
     * Set only by startWithThirdPartyInfo; whether it is present decides which presenter call
     * onClick makes.
     */
    private static final String THIRD_PARTY_INFO = "thirdparty_info";
    private static final String CAPTCHA_VALUE = "captcha_value";

    private String phoneNumber;
    private String countryCode;


    private String encryptedPassword;
    private AccountPresenter presenter;
    /**
     * Null on the plain registration path.
     */
    private ThirdPartyInfo thirdPartyInfo;
    private String captchaValue;

    public static void start(Context context, String countryCode, String phoneNumber, String captchaValue) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra(PHONE_NUMBER, phoneNumber);
        intent.putExtra(CAPTCHA_VALUE, captchaValue);
        intent.putExtra(COUNTRY_CODE, countryCode);
        context.startActivity(intent);
    }

    /**
     * ThirdPartyInfo is stored as a Serializable extra and read back with getSerializableExtra.
     */
    public static void startWithThirdPartyInfo(Context context, String countryCode, String phoneNumber, String captchaValue, ThirdPartyInfo info) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra(PHONE_NUMBER, phoneNumber);
        intent.putExtra(CAPTCHA_VALUE, captchaValue);
        intent.putExtra(COUNTRY_CODE, countryCode);
        intent.putExtra(THIRD_PARTY_INFO, info);
        context.startActivity(intent);
    }

    @Override
    public void onMessage(String label, Object data) {
        if (label.equals("registerByPhone")) {
            LoginResponse response = JsonUtils.fromJsonSafe((String) data, LoginResponse.class);
            // With a bonus above 0, the stage check moves into the dialog callback, so the screen
            // stays open until that callback fires. For example, bonus 5 and stage 1 shows the
            // dialog and then opens the gender screen; bonus 0 and stage 2 finishes at once.
            if (response.getData().getBonus() > 0) {
                NoviceRewardDialog.showRewardWithListener(getSupportFragmentManager(), 1, (bonus) ->{
                    if (response.getData().getStage() == 1) {
                        // 去设置性别
                        SetGenderActivity.start(context);
                        finish();
                    } else {
                        finish();
                    }
                });
            } else if (response.getData().getStage() == 1) {
                // 去设置性别
                SetGenderActivity.start(context);
                finish();
            } else {
                finish();
            }
        } else if (label.equals("openBindPhone")) {
            //标记绑定过手机
            LoginManager.getInstance().getUserInfo().mAccountBinder = true;
            // After openBindPhone succeeds, the in-memory user info is updated before closing, so
            // later screens see the account as bound without reloading.
            finish();
        }
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        // The listener is attached before setChecked(true), so that if this call changes the
        // state, togglePasswordVisibility masks the field.
        tbVisible.setOnCheckedChangeListener((buttonView, isChecked) -> togglePasswordVisibility(buttonView, isChecked));
        tbVisible.setChecked(true);
        // Starts disabled; the text watcher below enables it only for a valid length.
        btnNext.setEnabled(false);
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_secret);
                } else {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_normal);
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Same filter-and-replace loop as in the new-password screen; the nested call made
                // by setText sees already-filtered text.
                String newValue = StringUtils.stripNonAlphanumeric(text);
                if (!newValue.equals(s.toString())) {
                    etPassword.setText(newValue);
                    etPassword.setSelection(newValue.length());
                }
                // Unlike the reset screen, length also gates the button here: "abcde" keeps it
                // disabled, "abcdef" enables it, and 25 characters disables it again.
                if (newValue.length() < 6 || newValue.length() > 24) {
                    btnNext.setEnabled(false);
                } else {
                    btnNext.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The keyboard opens on arrival so the user can type straight away.
        KeyboardUtil.showKeyboard(etPassword);
        // Records that the set-password step was shown.
        Analytics.getInstance().getTracker().onEvent("SET_LOGIN_PASSWORD");
    }

    /**
     * Checked means masked by PasswordTransformationMethod; unchecked shows the plain text.
     */
    private void togglePasswordVisibility(CompoundButton buttonView, boolean isChecked) {
        etPassword.setTransformationMethod(isChecked ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
        // Swapping the transformation can move the cursor, so it is put back at the end of the
        // text.
        etPassword.setSelection(etPassword.length());
    }


    @Override
    public void initData() {
        phoneNumber = getIntent().getStringExtra(PHONE_NUMBER);
        captchaValue = getIntent().getStringExtra(CAPTCHA_VALUE);
        countryCode = getIntent().getStringExtra(COUNTRY_CODE);
        // Null when launched through start, which selects the registration branch in onClick.
        thirdPartyInfo = (ThirdPartyInfo) getIntent().getSerializableExtra(THIRD_PARTY_INFO);
        presenter = new AccountPresenter(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @OnClick(R.id.btn_next)
    public void onClick() {
        String password = etPassword.getText().toString();
        // Repeats the 6 to 24 length check in case the button is tapped while the text is out of
        // range.
        if (password.length() < 6 || password.length() > 24) {
            ToastUtils.show(this, getResources().getString(R.string.password_hint));
            return;
        }
        encryptedPassword = CryptoUtils.digest(password);
        //调注册接口
        if (thirdPartyInfo != null) {
            // Bind path, which sends the third-party source and openId along with the phone,
            // digest, country code and captcha.
            presenter.openBindPhone("openBindPhone", thirdPartyInfo.getSource(), phoneNumber, encryptedPassword, thirdPartyInfo.getOpenId(), countryCode, captchaValue);
        } else {
            // Registration path; its label must match the "registerByPhone" branch in onMessage.
            presenter.registerByPhone("registerByPhone", countryCode, phoneNumber, encryptedPassword, captchaValue);
        }
    }
}
