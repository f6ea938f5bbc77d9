/*
 * Handles both entering and confirming the anti-addiction password, with one screen class playing
 * two roles chosen by the optional "password" extra. Without the extra, a completed input either
 * launches a second instance carrying the typed value (mode off) or sends its digest to
 * closeGuardian (mode on). With the extra, the new input is compared against it and, on a match,
 * its digest goes to openGuardian. On success both paths show AdolescentChangedDialog and update
 * the AppPrefs flag, so the flag changes only after the server call succeeds.
 */
package com.miroro.oasis.ui.activity.adolescent;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.R;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.dialog.AdolescentChangedDialog;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.widget.XTitleBar;
import com.miroro.zues.CryptoUtils;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.edittext.PaypwdEditText;

import org.json.JSONObject;

/**
 * 输入密码或者申请密码
 */
public class AdolescentPasswordActivity extends BaseActivity {

    @BindView(R.id.title_bar)
    XTitleBar titleBar;
    @BindView(R.id.et_password)
    PaypwdEditText etPassword;
    @BindView(R.id.tv_forgot_password)
    TextView tvForgotPassword;

    /**
     * Set in initData from the "password" extra. Any value AppUtils.isNullOrNullString accepts,
     * including null, means this instance is in the first stage.
     */
    private String expectedPassword; //预期值，Activity有传值说明是从“申请密码”步骤过来的
    private String enteredPassword; //实际的输入值

    @Override
    protected int getLayoutId() {
        return R.layout.activity_adolescend_mode_password;
    }

    /**
     * 只用于填写密码
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AdolescentPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * 带上第一次输入的密码，用于确认密码
     */
    public static void start(Context context, String password) {
        // The first-stage value travels only in this intent extra, and the confirming instance
        // reads it back in initData.
        Intent intent = new Intent(context, AdolescentPasswordActivity.class);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        etPassword.initStyle(R.drawable.bg_captcha_number, 4, 0.33f, R.color.default_title, R.color.default_title, 20);
        etPassword.setPasswordVisible(false);
        // The listener reads expectedPassword and the AppPrefs flag when input completes, not when
        // it is installed, so the value set later in initData decides the branch.
        etPassword.setOnInputListener(new PaypwdEditText.OnInputListener() {
            @Override
            public void onInputComplete(String str) {
                enteredPassword = str;
                if (AppUtils.isNullOrNullString(expectedPassword)) { //填写密码申请密码阶段
                    // With the mode off, the typed value is not checked here. For example, typing
                    // 1234 starts a confirm instance whose expectedPassword is 1234, and 1234 must
                    // then be typed again.
                    if (!AppPrefs.getInstance().isAdolescentMode()) {
                        //未开启防沉迷，跳转申请密码
                        AdolescentPasswordActivity.start(context, enteredPassword);
                    } else {
                        //已开启，直接关闭防沉迷
                        MyHttpManager.getInstance().closeGuardian(CryptoUtils.digest(enteredPassword), new HttpCallback() {
                            // Only the CryptoUtils-digested value is passed to closeGuardian, never
                            // the raw digits.
                            @Override
                            public void onSuccess(String result, JSONObject data) {
                                // The close path passes 2 to the dialog and the open path passes
                                // 1. The flag is cleared only inside onSuccess, so after an error
                                // it stays set.
                                AdolescentChangedDialog.newInstance(2).showDialog(getSupportFragmentManager());
                                AppPrefs.getInstance().setAdolescentMode(false);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // Error code 1 shows the server message in a bottom dialog with an
                                // acknowledge button. Any other code shows the message as a toast.
                                if (errorCode == 1) {
                                    KasUtil.showNormalBottomTipsDialog(getSupportFragmentManager(), getString(R.string.tips), message, getString(R.string.i_know), null);
                                } else {
                                    ToastUtils.show(context, message);
                                }
                            }

                            @Override
                            public void onFinish() {
                            }
                        });

                    }
                } else {
                    //确定密码阶段，校验两次密码是否相等
                    if (!expectedPassword.equals(enteredPassword)) {
                        // On a mismatch only a toast appears, and expectedPassword is kept, so the
                        // next completed input on this same screen is compared against it again.
                        ToastUtils.showRes(context, R.string.input_password_error_toast);
                    } else {
                        //相等则开启防沉迷
                        MyHttpManager.getInstance().openGuardian(CryptoUtils.digest(enteredPassword), new HttpCallback() {
                            @Override
                            public void onSuccess(String result, JSONObject data) {
                                AdolescentChangedDialog.newInstance(1).showDialog(getSupportFragmentManager());
                                // The flag becomes true only after the server accepted the digest,
                                // mirroring the close path.
                                AppPrefs.getInstance().setAdolescentMode(true);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // Unlike the close path, every error here, code 1 included, is
                                // shown as a toast.
                                ToastUtils.show(context, message);
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    }
                }
            }

            @Override
            public void onInputIncomplete() {

            }
        });

        // The forgot-password link is shown only when the flag is on. INVISIBLE rather than GONE
        // keeps its space in the layout.
        if (AppPrefs.getInstance().isAdolescentMode()) {
            tvForgotPassword.setVisibility(View.VISIBLE);
        } else {
            tvForgotPassword.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void initData() {
        expectedPassword = getIntent().getStringExtra("password");
        //跳转过来的，比如说申请密码第一步的时候
        if (!AppUtils.isNullOrNullString(expectedPassword)) {
            // The title change is the only visible sign of the confirm stage in this class.
            titleBar.setTitle(getString(R.string.confirm_password));
        }

    }

    @OnClick({R.id.tv_forgot_password})
    public void onClick() {
        // Only shows an explanatory dialog. The last argument is an empty lambda, so nothing more
        // runs from here.
        KasUtil.showNormalBottomTipsDialog(getSupportFragmentManager(), getString(R.string.find_password_method), getString(R.string.find_password_method_content), getString(R.string.i_know), () -> {
        });
    }

}
