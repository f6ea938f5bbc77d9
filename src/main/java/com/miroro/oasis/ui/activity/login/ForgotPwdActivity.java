/*
 * Drives the password-reset screen: the user picks a country code, types a phone number, requests
 * a captcha, then moves on with that captcha to set a new password. Every edit to either field
 * re-evaluates whether the next button is enabled. A captcha request goes through
 * AccountPresenter, and its reply arrives in onMessage, which starts a 60-second cooldown on the
 * send button. EventBus registration runs from initViews to onDestroy, where the cooldown timer is
 * also cancelled. Results from child screens either close this screen or replace the shown country
 * code.
 */
package com.miroro.oasis.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.Country;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.widget.XImageTitleBar;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.ToastUtils;

import tv.miroro.basis.rxjava.annotation.Subscribe;

public class ForgotPwdActivity extends BaseActivity {
    @BindView(R.id.title_bar)
    XImageTitleBar titleBar;
    @BindView(R.id.tv_country_code)
    TextView tvCountryCode;
    @BindView(R.id.ll_select_country)
    LinearLayout llSelectCountry;
    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;
    @BindView(R.id.et_captchad)
    EditText etCaptcha;
    @BindView(R.id.btn_send_captcha)
    TextView btnSendCaptcha;
    @BindView(R.id.btn_next)
    TextView btnNext;

    /**
     * Assigned in initData and used by the send-captcha click.
     */
    private AccountPresenter presenter;

    /**
     * 重置密码
     *
     * @param context Context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ForgotPwdActivity.class);
        context.startActivity(intent);
    }

    /**
     * Receives presenter replies keyed by the tag given with each request; any other tag is
     * ignored.
     */
    @Override
    public void onMessage(String pipe, Object obj) {
        // Must match the tag passed to presenter.sendCaptcha in onClick, or the cooldown never
        // starts.
        if ("sendCaptcha".equals(pipe)) {
            startCountDown(60);
        } 
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forgot_pwd;
    }

    /**
     * Holds the running cooldown, or null when none runs; startCountDown and onDestroy both go
     * through cancelCountDown, so at most one timer is live.
     */
    private CountDownTimer countDownTimer;
    private boolean isCountingDown = false;

    @Override
    protected void initViews() {
        EventBus.register(this);
        // Binding must come before the listener setup below, because the fields it fills are null
        // until then.
        ButterKnife.bind(this);

        // Both text fields feed updateNextButton, so the next button follows every edit to either
        // one.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Swaps the title bar image while the captcha field has focus and puts the normal one back
        // when focus leaves.
        etCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    // 输入验证码时
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_secret);
                } else {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_normal);
                }
            }
        });
        etCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Any Envelope with code 0 closes this screen and other codes are ignored; the isFinishing
     * guard skips a screen already closing, so finish is not called twice.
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
    public void initData() {
        presenter = new AccountPresenter(this);
    }

    /**
     * Tears down what initViews and the send flow set up: the cooldown timer and the EventBus
     * registration made in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭CountDownTimer
        cancelCountDown();
        EventBus.unregister(this);
    }

    @OnClick({R.id.ll_select_country, R.id.btn_send_captcha, R.id.btn_next})
    public void onClick(View eventSrc) {
        switch (eventSrc.getId()) {
            case R.id.ll_select_country:
                // 选择国家
                CountryRegionActivity.start(this);
                break;

            case R.id.btn_send_captcha:
                // 发送验证码
                String phoneNumber = etPhoneNumber.getText().toString();
                // When the number fails the AppUtils.isNullOrNullString check, only a toast is
                // shown; no request is sent and no countdown starts.
                if (AppUtils.isNullOrNullString(phoneNumber)) {
                    ToastUtils.showRes(this, R.string.input_mobile_number);
                } else {

                    // The tag "sendCaptcha" is what onMessage matches to start the cooldown, so
                    // the countdown begins on the reply, not on the click; the trailing 2 differs
                    // from the 1 RegisterActivity passes to the same call.
                    presenter.sendCaptcha("sendCaptcha", tvCountryCode.getText().toString(),
                            phoneNumber, 2);

                }
                break;

            case R.id.btn_next:
                // 下一步
                String phoneNumber2 = etPhoneNumber.getText().toString();
                String captcha = etCaptcha.getText().toString();
                // No check is made here beyond non-emptiness of both fields; country code, number
                // and captcha are handed to SetNewPwdActivity as typed.
                if (AppUtils.isNullOrNullString(phoneNumber2)
                        || AppUtils.isNullOrNullString(captcha)) {
                    ToastUtils.showRes(this, R.string.input_mobile_number);
                } else {
                    SetNewPwdActivity.start(this, tvCountryCode.getText().toString(),
                            phoneNumber2, captcha);
                }
                break;
        }
    }

    /**
     * Enables next only when both phone and captcha pass the isNullOrNullString check; for
     * example, a filled number with an empty captcha keeps it disabled.
     */
    private void updateNextButton() {
        String phoneNumber = etPhoneNumber.getText().toString();
        String captcha = etCaptcha.getText().toString();
        if (AppUtils.isNullOrNullString(phoneNumber)
                || AppUtils.isNullOrNullString(captcha)) {
            this.btnNext.setEnabled(false);
        } else {
            this.btnNext.setEnabled(true);
        }
    }

    /**
     * Does nothing when no timer exists; otherwise stops it and clears the field, so a repeat call
     * is a no-op.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Replaces any running cooldown with a new one of seconds × 1000 ms ticking every 1000 ms; for
     * 60 that is 60000 ms.
     */
    private void startCountDown(final int seconds) {
        cancelCountDown();
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isCountingDown = true;
                btnSendCaptcha.setEnabled(false);
                // Integer division shows whole seconds rounded down, so 59400 ms left displays 59.
                btnSendCaptcha.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                isCountingDown = false;
                btnSendCaptcha.setEnabled(true);
                // Restores the send label and re-enables the button so another captcha can be
                // requested.
                btnSendCaptcha.setText(getResources().getString(R.string.get_captcha));

            }
        };
        countDownTimer.start();
        isCountingDown = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen returning RESULT_OK closes this one too and hands the same result up.
        if (Activity.RESULT_OK == resultCode) {
            this.setResult(resultCode);
            this.finish();
        }
        // RESULT_OK is -1, so this branch and the one above never both run; only this
        // request/result pair with a Country extra replaces the shown country code.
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
