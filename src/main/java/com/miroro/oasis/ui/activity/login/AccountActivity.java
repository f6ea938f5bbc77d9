/*
 * Runs the login and register screen. A tap in ThirdPartyLoginView goes through onThirdPartyLogin
 * to an AccountPresenter call tagged with an action string. The presenter's reply arrives in
 * onMessage under that same string. The parsed stage and bonus values then pick what comes next: a
 * reward dialog, the gender screen, or simply closing. Those two fields are shared with
 * onMessageEvent, which closes the screen on an envelope with code 0 only when neither follow-up
 * is pending. The back key does nothing, so leaving depends on these paths.
 */
package com.miroro.oasis.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.LoginResponse;
import com.miroro.oasis.bean.ThirdPartyInfo;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.ui.activity.TestActivity;
import com.miroro.oasis.ui.activity.profile.SetGenderActivity;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.dialog.NoviceRewardDialog;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.ui.uikit.ThirdPartyLoginView;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;

import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * 注册登录类
 */
public class AccountActivity extends BaseActivity {
    /**
     * Time of the previous logo tap, in milliseconds; onLogoClick compares against it to detect
     * rapid taps.
     */
    private long lastClickTime;
    private int clickCount;

    @BindView(R.id.view_thirdparty)
    ThirdPartyLoginView thirdPartyLoginView;

    private ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo();
    private AccountPresenter loginPresenter;
    /**
     * Set from the login response; a value of 1 sends the user to SetGenderActivity instead of
     * just closing.
     */
    private int stage = 0;
    /**
     * Reward amount from the login response; any positive value shows NoviceRewardDialog before
     * moving on.
     */
    private int bonus = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    /**
     * 启动登录Activity
     */
    public static void start(Context context) {
        LogUtils.debug("AccountActivity", "startActivity content=" + context);
        DensityUtils.initScreen(context);
        Intent intent = new Intent(context, AccountActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity Context; the transition
        // animation below is applied only when the caller is an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            DensityUtils.setActivityAnimation((Activity) context, true);
        }
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onMessage(final String action, Object object) {
        // Both third-party logins share one handler because onThirdPartyLogin tags the WeChat call
        // "loginByWeiXin" and the QQ call "loginByQQ".
        if ("loginByWeiXin".equals(action) || "loginByQQ".equals(action)) {
            ToastUtils.showRes(this, R.string.login_success_toast);
            LoginResponse loginResponse = JsonUtils.fromJson((String) object, LoginResponse.class);
            // A response without data returns after the success toast but leaves the screen open.
            if (loginResponse.getData() == null) {
                return;
            }
            stage = loginResponse.getData().getStage();
            bonus = loginResponse.getData().getBonus();
            // Bonus is checked first, so a user with both a bonus and stage 1 sees the reward
            // dialog, and goNextStep then handles the stage.
            if (bonus > 0) {
                NoviceRewardDialog.showRewardWithListener(getSupportFragmentManager(), 1, nextStep -> {
                    goNextStep(nextStep);
                });
            } else if (stage == 1) {
                SetGenderActivity.start(context);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Decides only from the stage field saved in onMessage: 1 opens the gender screen and then
     * closes, any other value just closes.
     */
    private void goNextStep(int nextStep) {
        if (stage == 1) {
            SetGenderActivity.start(context);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        thirdPartyLoginView.setCallback((type, unionId, openId, accessToken) -> {
            onThirdPartyLogin(type, unionId, openId, accessToken);
        });
        // The agreement screen is opened with request code 123 when the stored selection state is
        // -1; its result is handled in onActivityResult.
        if (AppPrefs.getInstance().getUserAgreementAndLawSelectState() == -1) {
            UserAgreementAndLawSelectActivity.start(this, 123);
        }
        // The hidden logo-tap shortcut is wired up only while logging is enabled.
        if (LogUtils.isEnabled()) {
            findViewById(R.id.iv_image).setOnClickListener(v -> {
                onLogoClick(v);
            });
        }
        Analytics.getInstance().getTracker().onEvent("LOGIN_REGISTER");
    }

    private void onThirdPartyLogin(int source, String unionId, String openId, String accessToken) {
        thirdPartyInfo.setSource(source);
        thirdPartyInfo.setUnionId(unionId);
        thirdPartyInfo.setOpenId(openId);
        thirdPartyInfo.setAccessToken(accessToken);
        // Source 1 logs in with WeChat and 2 with QQ; any other source only records the info and
        // sends no request.
        if (source == 1) {
            loginPresenter.loginWithWeChat("loginByWeiXin", unionId, openId, accessToken);
        } else if (source == 2) {
            loginPresenter.loginWithQQ("loginByQQ", unionId, openId, accessToken);
        }
    }

    private void onLogoClick(View v) {
        // Trace: the first tap after a pause resets the count to 0, and taps 2 to 12, each less
        // than 1000 ms after the one before, raise it to 11. The 13th quick tap then sees 11 > 10,
        // opens TestActivity and resets the count. Any gap of 1000 ms or more sets the count back
        // to 0.
        if (clickCount > 10) {
            TestActivity.start(context);
            clickCount = 0;
        } else {
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                clickCount++;
            } else {
                clickCount = 0;
            }
        }
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void initData() {
        EventBus.register(this);
        // onThirdPartyLogin calls loginPresenter, so login taps depend on this presenter having
        // been created here.
        loginPresenter = new AccountPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 123 is the request code used when opening UserAgreementAndLawSelectActivity in
            // initViews; only RESULT_OK refreshes the agreement state in the login view.
            case 123:
                if (resultCode == Activity.RESULT_OK) {
                    if (thirdPartyLoginView != null) {
                        thirdPartyLoginView.refreshAgreeState();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(Envelope envelope) {
        // Events that arrive while the screen is already finishing are ignored, so finish and its
        // exit animation are not triggered twice.
        if (isFinishing()) {
            return;
        }
        switch (envelope.code) {
            case 0:
                // A reward or stage-1 flow closes the screen itself later, so code 0 finishes here
                // only when neither applies.
                if (stage != 1 && bonus <= 0) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the EventBus.register call in initData, so no events are
        // delivered to the destroyed screen.
        EventBus.unregister(this);
    }

    /**
     * 退出登录界面
     */
    @Override
    public void finish() {
        // Every finish call in this class, including the ones in onMessage and goNextStep, plays
        // the closing animation through this override.
        super.finish();
        DensityUtils.setActivityAnimation(this, false);
    }
}
