/*
 * Runs phone-and-password sign-in: the user picks a country code, enters number and password, and
 * the password is digested before AccountPresenter's login request is made. The reply returns
 * through onMessage, which parses it and either opens gender setup or just closes the screen.
 * Edits to either field re-evaluate whether the done button is enabled, and links lead to password
 * reset and registration. EventBus registration runs from initViews to onDestroy, and an Envelope
 * with code 0 closes the screen.
 */
package com.miroro.oasis.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.Country;
import com.miroro.oasis.bean.LoginResponse;
import com.miroro.oasis.bean.ThirdPartyInfo;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.ui.activity.profile.SetGenderActivity;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.widget.XImageTitleBar;
import com.miroro.zues.CryptoUtils;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.ToastUtils;

import tv.miroro.basis.rxjava.annotation.Subscribe;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.title_bar)
    XImageTitleBar titleBar;
    @BindView(R.id.tv_country_code)
    TextView tvCountryCode;
    @BindView(R.id.ll_select_country)
    LinearLayout llSelectCountry;
    @BindView(R.id.btn_done)
    TextView btnDone;
    @BindView(R.id.tv_forgot_password)
    TextView tvForgotPassword;

    private ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo();
    /**
     * Filled on each login tap from the current input, together with the digest below.
     */
    private String phone;
    private String encryptedPassword;
    private AccountPresenter presenter;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the "loginByPhone" tag, the same one passed to loginWithCode, is handled, and its
     * payload is read as a JSON string.
     */
    @Override
    public void onMessage(String pipe, Object obj) {
        if (pipe.equals("loginByPhone")) {
            ToastUtils.showRes(this, R.string.login_success_toast);
            LoginResponse loginResponse = JsonUtils.fromJsonSafe((String) obj, LoginResponse.class);
            // Stage 1 opens SetGenderActivity before finishing; any other stage just finishes.
            if (loginResponse.getData().getStage()==1) {
                SetGenderActivity.start(context);
                finish();
            } else {
                finish();
            }

        } 
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        EventBus.register(this);

        // Must run before the listener setup below, which dereferences the bound fields.
        ButterKnife.bind(this);

        // 密码隐藏
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Focus changes go to onPasswordFocusChanged, which swaps the title bar image.
        etPassword.setOnFocusChangeListener(this::onPasswordFocusChanged);

        // Both watchers call updateLoginButton on every change, so the done button tracks the two
        // fields together.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The LOGIN event is recorded each time initViews runs.
        Analytics.getInstance().getTracker().onEvent("LOGIN");
    }

    // 密码输入框获取焦点时背景变化
    private void onPasswordFocusChanged(View view, boolean focus) {
        if (focus) {
            // 获取焦点
            titleBar.setBackgroundImage(R.drawable.bg_image_title_secret);
        } else {
            // 失去焦点
            titleBar.setBackgroundImage(R.drawable.bg_image_title_normal);
        }
    }

    /**
     * Done is enabled only when both fields pass isNullOrNullString; a typed number with an empty
     * password leaves it disabled.
     */
    private void updateLoginButton() {
        String phoneNumber = etPhoneNumber.getText().toString();
        String password = etPassword.getText().toString();
        if (AppUtils.isNullOrNullString(phoneNumber)
                || AppUtils.isNullOrNullString(password)) {
            btnDone.setEnabled(false);
        } else {
            btnDone.setEnabled(true);
        }
    }

    /**
     * Code 0 finishes the screen unless it is already finishing; other codes do nothing.
     */
    @Subscribe
    public void onMessageEvent(Envelope envelope) {
        if (isFinishing()) return;
        switch (envelope.code) {
            case 0:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.unregister(this);
    }

    @Override
    public void initData() {
        presenter = new AccountPresenter(this);
    }

    /**
     * tv_phone_register has a click binding but no field, so it appears only in this list.
     */
    @OnClick({R.id.ll_select_country, R.id.btn_done, R.id.tv_forgot_password, R.id.tv_phone_register})
    public void onClick(View eventSrc) {
        switch (eventSrc.getId()) {
            case R.id.ll_select_country:
                CountryRegionActivity.start(this);
                break;

            case R.id.btn_done:
                phone = etPhoneNumber.getText().toString();
                String password = etPassword.getText().toString();

                // Length must be 6 to 24 inclusive: 5 or 25 characters show the hint toast and
                // return before any request, while 6 or 24 pass.
                if (password.length()<6 ||password.length()>24) {
                    ToastUtils.show(this,getResources().getString(R.string.password_hint));
                    return;
                }

                // Only the value from CryptoUtils.digest, not the typed text, goes to the
                // presenter.
                encryptedPassword = CryptoUtils.digest(password);
                // The tag "loginByPhone" must match the check in onMessage, or the reply is
                // ignored.
                presenter.loginWithCode("loginByPhone",tvCountryCode.getText().toString(), phone, encryptedPassword);

                break;
            case R.id.tv_forgot_password:
                ForgotPwdActivity.start(this);
                break;
            case R.id.tv_phone_register:
                RegisterActivity.start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the other two screens, a RESULT_OK from a child does not close this one; only
        // this request/result pair with a Country extra is handled.
        if (requestCode == 1111 && resultCode == 1112) {
            if (data != null) {
                Country countryRegion = data.getParcelableExtra("data_country_region");
                if (countryRegion != null) {
                    tvCountryCode.setText(countryRegion.getRegion());
                }
            }
        }
    }
}
