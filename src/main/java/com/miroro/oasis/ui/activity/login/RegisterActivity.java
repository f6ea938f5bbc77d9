/*
 * Starts phone registration: the user picks a country code and enters a number, and tapping next
 * asks AccountPresenter to send a captcha. When the presenter replies through onMessage, the
 * country code and number saved at tap time go to CaptchaInputActivity. The next button is enabled
 * only while the number field is non-empty. EventBus registration runs from initViews to
 * onDestroy, an Envelope with code 0 closes the screen, and a RESULT_OK from a child closes it
 * too.
 */
package com.miroro.oasis.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;

import tv.miroro.basis.rxjava.annotation.Subscribe;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.title_bar)
    XImageTitleBar titleBar;
    @BindView(R.id.ll_select_country)
    LinearLayout llSelectCountry;
    @BindView(R.id.tv_country_code)
    TextView tvCountryCode;
    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;
    @BindView(R.id.btn_next)
    TextView btnNext;

    private AccountPresenter presenter;
    /**
     * Saved in onClick so onMessage can pass the same values on once the captcha reply arrives.
     */
    private String countryCode;
    private String phone;

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onMessage(String pipe, Object obj) {
        // Reacts only to the "sendCaptcha" tag given in onClick; the trailing 1 matches the last
        // argument of that sendCaptcha call.
        if ("sendCaptcha".equals(pipe)) {
            CaptchaInputActivity.startWithPhone(RegisterActivity.this,getString(R.string.register),countryCode,phone,1);
        } 
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        EventBus.register(this);

        ButterKnife.bind(this);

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

        Analytics.getInstance().getTracker().onEvent("REGISTER");
    }

    /**
     * An empty field keeps next disabled; any text enables it, with no format check.
     */
    private void updateNextButton() {
        String phoneNumber = etPhoneNumber.getText().toString();
        if (AppUtils.isNullOrNullString(phoneNumber)) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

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

    @OnClick({R.id.ll_select_country, R.id.btn_next})
    public void onClick(View eventSrc) {
        switch (eventSrc.getId()) {
            case R.id.ll_select_country:
                CountryRegionActivity.start(this);
                break;

            case R.id.btn_next:
                // There is no emptiness check here; the enabled state set by updateNextButton is
                // what keeps an empty number from being sent.
                String phoneNumber = phone = etPhoneNumber.getText().toString();
                countryCode = tvCountryCode.getText().toString();

                presenter.sendCaptcha("sendCaptcha", countryCode, phoneNumber, 1);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK (-1) from a child is passed up and closes this screen; it cannot coincide with
        // the 1112 result below.
        if (Activity.RESULT_OK == resultCode) {
            this.setResult(resultCode);
            this.finish();
        }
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
