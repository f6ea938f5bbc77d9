/*
 * Asks for a phone number and a country code, requests a captcha for it through AccountPresenter,
 * and opens the captcha screen when the presenter replies. The intent extras choose one of three
 * modes. Plain binding is the default; a captcha value selects rebinding, and third-party info
 * selects third-party binding, taking priority when both are present. The mode decides the title
 * text, the mode number sent with the captcha request and which CaptchaInputActivity entry point
 * is used. A RESULT_OK returned from a screen this one started is passed back to the caller, and
 * this screen then closes.
 */
package com.miroro.oasis.ui.activity.personalcenter;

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
import com.miroro.oasis.bean.ThirdPartyInfo;
import com.miroro.oasis.ui.activity.login.CaptchaInputActivity;
import com.miroro.oasis.ui.activity.login.CountryRegionActivity;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.widget.XImageTitleBar;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;

public class InputPhoneActivity extends BaseActivity {
    /**
     * Local mode values; they differ from the numbers sent to sendCaptcha, which onClick maps
     * separately.
     */
    private final static int INIT_MODE_BIND_PHONE = 0;
    private final static int INIT_MODE_REBIND_PHONE = 1;
    private final static int INIT_MODE_THIRDPARTY_PHONE = 2;

    @BindView(R.id.title_bar)
    XImageTitleBar titleBar;
    @BindView(R.id.tv_country_code)
    TextView tvCountryCode;
    @BindView(R.id.tv_phone_tips)
    TextView tvPhoneTips;
    @BindView(R.id.ll_select_country)
    LinearLayout llSelectCountry;
    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;
    @BindView(R.id.btn_next)
    TextView btnNext;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private String captchaValue;
    /**
     * Left at 0, and so at plain binding, unless initData finds a captcha value or third-party
     * info in the intent.
     */
    private int phoneMode;
    private ThirdPartyInfo thirdPartyInfo;
    private AccountPresenter captchaPresenter;
    private String countryCode;
    private String phoneNumber;
    private String titleText;

    public static void start(Context context) {
        Intent intent = new Intent(context, InputPhoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts in rebind mode, because initData switches modes when this captcha value is non-empty.
     */
    public static void startWithCaptcha(Context context, String titleText, String captchaValue) {
        Intent intent = new Intent(context, InputPhoneActivity.class);
        intent.putExtra("captcha_value", captchaValue);
        intent.putExtra("title_text", titleText);
        context.startActivity(intent);
    }

    /**
     * Starts in third-party mode; the info is read back as a Serializable extra.
     */
    public static void startWithThirdParty(Context context, String titleText, ThirdPartyInfo info) {
        Intent intent = new Intent(context, InputPhoneActivity.class);
        intent.putExtra("thirdparty_info", info);
        intent.putExtra("title_text", titleText);
        context.startActivity(intent);
    }

    /**
     * This handles the presenter's reply to sendCaptcha("sendCaptcha", ...). It opens the captcha
     * screen matching the mode and then closes this one.
     */
    @Override
    public void onMessage(String message, Object o) {
        // Ignores late presenter replies that arrive while the activity is already closing.
        if (isFinishing()) {
            return;
        }
        if ("sendCaptcha".equals(message)) {
            if (phoneMode == INIT_MODE_BIND_PHONE) {
                CaptchaInputActivity.startWithPhone(this,titleText, countryCode,
                        phoneNumber, 3);
            } else if (phoneMode == INIT_MODE_THIRDPARTY_PHONE) {
                CaptchaInputActivity.startWithThirdParty(this, titleText, countryCode,
                        phoneNumber, thirdPartyInfo);
            } else {
                CaptchaInputActivity.startWithCaptcha(this, titleText, countryCode, phoneNumber,
                        3, captchaValue);
            }
            // Finishes right after opening the captcha screen, so the back button skips this one.
            finish();
        }
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        btnNext.setEnabled(false);
        titleText = getIntent().getStringExtra("title_text");
        // A missing title extra leaves the layout's default title in place.
        if (!AppUtils.isNullOrNullString(titleText)){
            tvTitle.setText(titleText);
        }
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's text instead of s; both hold the same content, so Next is
                // enabled exactly when the number is non-empty.
                if (AppUtils.isNullOrNullString(etPhoneNumber.getText().toString())) {
                    btnNext.setEnabled(false);
                } else {
                    btnNext.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_phone;
    }

    @Override
    public void initData() {
        // Mode selection order: a captcha value sets rebind mode, then third-party info overrides
        // it, so third-party wins when both extras are given.
        captchaValue = getIntent().getStringExtra("captcha_value");
        if (!AppUtils.isNullOrNullString(captchaValue)){
            phoneMode = INIT_MODE_REBIND_PHONE;
        }
        thirdPartyInfo = (ThirdPartyInfo) getIntent().getSerializableExtra("thirdparty_info");
        if (thirdPartyInfo != null) {
            phoneMode = INIT_MODE_THIRDPARTY_PHONE;
        }
        // Replaces the title from the extra in bind and rebind modes; third-party mode keeps the
        // title that was passed in.
        if (phoneMode == INIT_MODE_REBIND_PHONE) {
            tvTitle.setText(R.string.input_new_phone);
        } else if (phoneMode == INIT_MODE_BIND_PHONE){
            tvTitle.setText(R.string.input_current_phone);
        }
        // Creates the presenter only once, so a repeated initData call reuses it.
        if (captchaPresenter == null) {
            captchaPresenter = new AccountPresenter(this);
        }
        if (phoneMode == INIT_MODE_THIRDPARTY_PHONE) {
            Analytics.getInstance().getTracker().onEvent("BIND_PHONE");
        }
    }

    @OnClick({R.id.ll_select_country, R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_country:
                CountryRegionActivity.start(this);
                break;
            case R.id.btn_next:
                phoneNumber = etPhoneNumber.getText().toString();
                countryCode = tvCountryCode.getText().toString();
                // This local variable shadows the field; it holds the number sent to the
                // presenter: 3 for binding, 1 for rebinding and 4 for third-party.
                int phoneMode = 3;
                if (this.phoneMode == INIT_MODE_REBIND_PHONE) {
                    phoneMode = 1;
                } else if (this.phoneMode == INIT_MODE_THIRDPARTY_PHONE) {
                    phoneMode = 4;
                }
                // The "sendCaptcha" tag comes back in onMessage, which opens the next screen.
                captchaPresenter.sendCaptcha("sendCaptcha", countryCode,
                        phoneNumber, phoneMode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that returns RESULT_OK closes this screen and passes the same result to the
        // caller, whatever the request code.
        if (RESULT_OK == resultCode){
            setResult(resultCode);
            finish();
        }
        switch (requestCode) {
            // Only request code 1111 with result 1112 carries a country; its region string
            // replaces the shown country code.
            case 1111:
                if (resultCode == 1112) {
                    if (data != null) {
                        Country country = data.getParcelableExtra("data_country_region");
                        if (country != null) {
                            tvCountryCode.setText(country.getRegion());
                        }
                    }
                }
                break;
        }
    }
}
