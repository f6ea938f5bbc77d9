/*
 * Login panel with QQ and WeChat buttons, agreement and privacy links, a phone-login link and an
 * agreement checkbox stored in AppPrefs as 1 or 0. The QQ, WeChat and phone-login actions are
 * blocked with a toast until the box is checked. The third-party buttons record loginType and
 * start ShareSDK authorization. platformListener then reads the ids and token from that platform's
 * stored data, using keys chosen by loginType, and passes them to the callback. Auth errors and
 * cancels only show a toast.
 */
package com.miroro.oasis.ui.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.miroro.oasis.R;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.activity.login.LoginActivity;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.utils.ToastUtils;

import java.util.HashMap;

public class ThirdPartyLoginView extends FrameLayout implements View.OnClickListener{

    private ImageView qqIcon;
    private ImageView weixinIcon;
    private TextView userAgreementView;
    private TextView privacyLawView;
    private TextView phoneLoginView;
    private CheckBox agreeCheckBox;

    // 1 = WeChat, 2 = QQ
    private int loginType;
    /**
     * Filled in platformListener.onComplete. unionId is null for a QQ login.
     */
    private String unionId;
    private String openId;
    private String token;

    private LoginAuthCallback callback;

    public ThirdPartyLoginView(Context context) {
        this(context,null,0);
    }

    public ThirdPartyLoginView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ThirdPartyLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_thirdparty_login,null);
        v.setLayoutParams(lp);
        qqIcon = v.findViewById(R.id.iv_qq);
        qqIcon.setOnClickListener(this);
        weixinIcon = v.findViewById(R.id.iv_weixin);
        weixinIcon.setOnClickListener(this);
        userAgreementView = v.findViewById(R.id.tv_user_agreement);
        userAgreementView.setOnClickListener(this);
        privacyLawView = v.findViewById(R.id.tv_user_law);
        privacyLawView.setOnClickListener(this);
        phoneLoginView = v.findViewById(R.id.tv_phone_login);
        phoneLoginView.setOnClickListener(this);

        agreeCheckBox = v.findViewById(R.id.cb_agree);
        // Value 1 means checked. The listener is attached afterwards, so this initial setChecked
        // does not write back to the prefs.
        agreeCheckBox.setChecked(AppPrefs.getInstance().getUserAgreementAndLawSelectState() == 1);
        agreeCheckBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    AppPrefs.getInstance().setUserAgreementAndLawSelectState(isChecked ? 1 : 0);
                }
        );
        addView(v);
    }

    /**
     * Re-reads the stored choice, so that a change saved elsewhere appears here. The check
     * listener then writes the same value back.
     */
    public void refreshAgreeState() {
        if (agreeCheckBox != null) {
            agreeCheckBox.setChecked(AppPrefs.getInstance().getUserAgreementAndLawSelectState() == 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_qq) {
            if (!checkAgreement()) {
                return;
            }
            // Set before authorize, because onComplete uses it to pick which stored keys to read.
            loginType = 2;
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.setPlatformActionListener(platformListener);
            qq.authorize();
        } else if (v.getId() == R.id.iv_weixin) {
            if (!checkAgreement()) {
                return;
            }
            loginType = 1;
            Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
            weixin.setPlatformActionListener(platformListener);
            // Clears an existing valid authorization first, so that a new authorization runs
            // instead of reusing the stored one.
            if (weixin.isAuthValid()) {
                weixin.removeAccount(true);
            }
            weixin.authorize();
        } else if (v.getId() == R.id.tv_user_agreement) {
            // The agreement and privacy links open without checking the box, so they can be read
            // before agreeing.
            ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(1), getContext().getResources().getString(R.string.about_user_agreement));
        } else if (v.getId() == R.id.tv_user_law) {
            ActivityNavigator.openH5(getContext(), MyHttpManager.getH5Url(3), getResources().getString(R.string.about_privacy_law));
        } else if (v.getId() == R.id.tv_phone_login) {
            if (!checkAgreement()) {
                return;
            }
            LoginActivity.start(getContext());
        }
    }

    private boolean checkAgreement() {
        // A missing checkbox counts as not agreed.
        boolean isAgree = agreeCheckBox != null && agreeCheckBox.isChecked();
        if (!isAgree) {
            ToastUtils.showRes(getContext(),R.string.user_agreement_and_law_select_tip);
        }
        return isAgree;
    }

    /**
     * One listener shared by both platforms. loginType is the only thing that distinguishes them.
     */
    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            // WeChat reads unionid, openid and the stored token. QQ reads userID as openId and a
            // stored "token" entry.
            if (loginType == 1) {
                unionId = platform.getDb().get("unionid");
                openId = platform.getDb().get("openid");
                token = platform.getDb().getToken();
            } else if (loginType == 2) {
                unionId = null;
                openId =  platform.getDb().get("userID");
                token = platform.getDb().get("token");
            }
            // With no callback set, a successful authorization is dropped.
            if (callback != null) {
                callback.authSuccess(loginType,unionId,openId,token);
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtils.showRes(getContext(), R.string.auth_failed);
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtils.showRes(getContext(), R.string.auth_cancel);
        }
    };

    public void setCallback(LoginAuthCallback callback) {
        this.callback = callback;
    }

    /**
     * loginType is 1 for WeChat and 2 for QQ.
     */
    public interface LoginAuthCallback {
        void authSuccess(int loginType, String unionId, String openId, String token);
    }
}
