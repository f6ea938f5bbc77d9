/*
 * Handles six-digit SMS code entry for several flows, chosen by intent extras. Finishing the code
 * triggers one of three AccountPresenter calls. A captcha_value extra leads to changePhone,
 * third-party info leads to checkCaptcha with source 4, and otherwise the given captcha source is
 * used. Results come back in onMessage keyed by the same action strings. There they show a toast,
 * restart the resend countdown, or open the next screen and close this one. A 60-second
 * CountDownTimer, started when the data loads and again after each resend, keeps the resend button
 * disabled.
 */
package com.miroro.oasis.ui.activity.login;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.ThirdPartyInfo;
import com.miroro.oasis.ui.activity.personalcenter.InputPhoneActivity;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.widget.XImageTitleBar;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.StringUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.edittext.PaypwdEditText;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptchaInputActivity extends BaseActivity {
    @BindView(R.id.title_bar)
    XImageTitleBar titleBar;
    @BindView(R.id.ped_captcha)
    PaypwdEditText pedCaptcha;
    @BindView(R.id.tv_phone_number)
    TextView tvPhoneNumber;
    @BindView(R.id.btn_next)
    TextView btnNext;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private String countryCode;
    private String phoneNumber;
    private String titleText;
    private CountDownTimer countDownTimer;
    private boolean isCounting;
    private String captchaCode;
    private AccountPresenter presenter;
    /**
     * Read from the "captcha_source" extra with a default of 1, so startWithThirdParty, which
     * never sets it, gets 1; the value 3 sends a verified code on to InputPhoneActivity.
     */
    private int captchaSource;
    private ThirdPartyInfo thirdPartyInfo;
    /**
     * Holds the "captcha_value" extra, which only startWithCaptcha sets; a value here routes
     * finished input to changePhone.
     */
    private String captchaValue;

    public static void startWithPhone(Context context, String title, String countryCode, String phone, int captchaSource) {
        Intent intent = new Intent(context, CaptchaInputActivity.class);
        intent.putExtra("title_text", title);
        intent.putExtra("phone_number", phone);
        intent.putExtra("captcha_source", captchaSource);
        intent.putExtra("country_code", countryCode);
        context.startActivity(intent);
    }

    /**
     * The captcha_value extra makes finished input call changePhone with "changePhone" instead of a
     * captcha check.
     */
    public static void startWithCaptcha(Context context, String title, String countryCode, String phone, int captchaSource, String captchaValue) {
        Intent intent = new Intent(context, CaptchaInputActivity.class);
        intent.putExtra("captcha_value", captchaValue);
        intent.putExtra("title_text", title);
        intent.putExtra("phone_number", phone);
        intent.putExtra("captcha_source", captchaSource);
        intent.putExtra("country_code", countryCode);
        context.startActivity(intent);
    }

    /**
     * Third-party info rides along as a Serializable extra; its presence makes the captcha check
     * use source 4 and the next screen receive the info.
     */
    public static void startWithThirdParty(Context context, String title, String countryCode, String phone, ThirdPartyInfo thirdPartyInfo) {
        Intent intent = new Intent(context, CaptchaInputActivity.class);
        intent.putExtra("title_text", title);
        intent.putExtra("thirdparty_info", thirdPartyInfo);
        intent.putExtra("phone_number", phone);
        intent.putExtra("country_code", countryCode);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_captcha_input;
    }

    @Override
    public void onMessage(String action, Object object) {
        if (isFinishing()) {
            return;
        }
        // A successful resend refreshes the notice and restarts the 60-second lock on the resend
        // button.
        if ("sendCaptcha".equals(action)) {
            tvPhoneNumber.setText(getResources().getString(R.string.captcha_already_sent) + " " + StringUtils.formatPhone(phoneNumber));
            startCountDown(60);
        } else if ("changePhone".equals(action)) {
            ToastUtils.showRes(this, R.string.change_phone_succeed);
            finish();
        } else if ("checkCaptcha".equals(action)) {
            // Source 3 forwards the verified code and title to InputPhoneActivity; the other
            // sources go on to SetPasswordActivity, with or without third-party info.
            if (captchaSource == 3) {
                InputPhoneActivity.startWithCaptcha(this, titleText, captchaCode);
            } else {
                if (thirdPartyInfo != null) {
                    SetPasswordActivity.startWithThirdPartyInfo(this, countryCode, phoneNumber, captchaCode, thirdPartyInfo);
                } else {
                    SetPasswordActivity.start(this, countryCode, phoneNumber, captchaCode);
                }
            }
            // The screen closes after any successful captcha check, so returning from the next
            // screen skips this one.
            finish();
        }
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        titleText = getIntent().getStringExtra("title_text");
        btnNext.setText(R.string.send_captcha_again);
        setupCaptchaInput();
        Analytics.getInstance().getTracker().onEvent("INPUT_CAPTCHA");
    }

    private void setupCaptchaInput() {
        // Sets up six input cells, matching the six-digit pattern that onPasteCode looks for.
        pedCaptcha.initStyle(R.drawable.bg_captcha_number, 6, 0.33f, R.color.default_title, R.color.default_title, 20);
        pedCaptcha.setPasswordVisible(true);
        pedCaptcha.setOnInputListener(new PaypwdEditText.OnInputListener() {
            @Override
            public void onInputComplete(String content) {
                captchaCode = content;
                // isNullOrNullString decides the branch, so only a real captcha_value selects the
                // phone-change request.
                if (!AppUtils.isNullOrNullString(captchaValue)) {
                    presenter.changePhone("changePhone", captchaValue, countryCode, phoneNumber, captchaCode);
                } else {
                    if (thirdPartyInfo != null) {
                        // Third-party sign-ups always check the code with source 4, whatever
                        // captchaSource holds.
                        presenter.checkCaptcha("checkCaptcha", countryCode, phoneNumber, 4, captchaCode);
                    } else {
                        presenter.checkCaptcha("checkCaptcha", countryCode, phoneNumber, captchaSource, captchaCode);
                    }
                }
            }

            @Override
            public void onInputIncomplete() {

            }
        });
        pedCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_secret);
                } else {
                    titleBar.setBackgroundImage(R.drawable.bg_image_title_normal);
                }
            }
        });
        // Returning true consumes the long press, so onPasteCode takes the place of the normal
        // text-selection handling.
        pedCaptcha.getEditText().setOnLongClickListener(v -> {
            onPasteCode(v);
            return true;
        });
        KeyboardUtil.showKeyboard(pedCaptcha.getEditText());
    }

    private boolean onPasteCode(View v) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb.getPrimaryClip() != null) {
            CharSequence clipText = cmb.getPrimaryClip().getItemAt(0).getText();
            String text = clipText == null ? "" : clipText.toString();
            // Takes the first run of six digits in the clipboard text. For example, "Your code is
            // 482913." yields "482913", and "1234567" yields "123456". Text with no six-digit run
            // shows the not-found toast.
            Matcher matcher = Pattern.compile("\\d{6}").matcher(text);
            if (matcher.find()) {
                pedCaptcha.getEditText().setText(matcher.group());
            } else {
                ToastUtils.showRes(this, R.string.verify_code_not_find);
            }
        }
        return true;
    }

    @Override
    public void initData() {
        phoneNumber = getIntent().getStringExtra("phone_number");
        tvPhoneNumber.setText(getResources().getString(R.string.captcha_already_sent) + " " + StringUtils.formatPhone(phoneNumber));
        countryCode = getIntent().getStringExtra("country_code");
        // startWithThirdParty sets no "captcha_source", so 1 is used for that flow.
        captchaSource = getIntent().getIntExtra("captcha_source", 1);
        captchaValue = getIntent().getStringExtra("captcha_value");
        thirdPartyInfo = (ThirdPartyInfo) getIntent().getSerializableExtra("thirdparty_info");
        presenter = new AccountPresenter(this);
        // The countdown starts as soon as the screen opens, so resend stays blocked for the first
        // 60 seconds.
        startCountDown(60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating btnNext after the activity is destroyed.
        cancelCountDown();
    }

    @OnClick(R.id.btn_next)
    public void onClick() {
        presenter.sendCaptcha("sendCaptcha", countryCode, phoneNumber, captchaSource);
    }

    /**
     * The old timer is cancelled first so only one countdown drives the button. For second = 60 it
     * runs 60000 ms with a tick every 1000 ms, and integer division turns for example 59400 ms
     * left into "(59s)".
     */
    private void startCountDown(int second) {
        cancelCountDown();
        countDownTimer = new CountDownTimer(second * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isCounting = true;
                btnNext.setEnabled(false);
                btnNext.setText(getResources().getString(R.string.send_captcha_again) + "(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                isCounting = false;
                btnNext.setEnabled(true);
                btnNext.setText(getResources().getString(R.string.send_captcha_again));
            }
        };
        countDownTimer.start();
        // isCounting is set right after start so it reads true before the first onTick runs.
        isCounting = true;
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
