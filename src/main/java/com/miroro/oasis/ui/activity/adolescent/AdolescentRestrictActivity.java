/*
 * Shows a usage-limit notice that back presses cannot dismiss. The message comes from the "type"
 * and "content" extras. A completed password entry enables the done button, and done sends the
 * digested input to extraGuardianTime, finishing this screen on success. The other way on is the
 * close-mode link, which opens AdolescentPasswordActivity on top of this screen.
 */
package com.miroro.oasis.ui.activity.adolescent;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.R;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.CryptoUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.widget.edittext.PaypwdEditText;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;

import org.json.JSONObject;

/**
 * 防沉迷使用时长
 */
public class AdolescentRestrictActivity extends BaseActivity {

    /**
     * @param type    限制类型，1或2，决定默认提示文案
     * @param content 提示内容，为空时使用默认文案
     */
    public static void start(Context context, int type, String content) {
        Intent intent = new Intent(context, AdolescentRestrictActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @BindView(R.id.et_password)
    PaypwdEditText etPassword;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.btn_done)
    Button btnDone;
    @BindView(R.id.tv_close_adolescent_mode)
    TextView tvCloseAdolescentMode;
    private int type;
    private String content;
    /**
     * Holds the last complete entry. It is not cleared when input becomes incomplete again; only
     * the done button is disabled then.
     */
    private String inputPassword; //实际的输入值

    @Override
    protected int getLayoutId() {
        return R.layout.activity_adolescent_mode_restrict;
    }

    @Override
    protected void initViews() {
        // A missing "type" extra defaults to 1. type and content are read before binding but used
        // only after it.
        type = getIntent().getIntExtra("type", 1);
        content = getIntent().getStringExtra("content");
        ButterKnife.bind(this);
        // An empty content falls back to a type-specific string. A type other than 1 or 2 leaves
        // tvContent as the layout set it.
        if (type == 1) {
            if (AppUtils.isNullOrNullString(content)) {
                tvContent.setText(R.string.adolescent_model_service_time_restrict_content);
            } else {
                tvContent.setText(content);
            }
        } else if (type == 2) {
            if (AppUtils.isNullOrNullString(content)) {
                tvContent.setText(R.string.adolescent_model_time_restrict_content);
            } else {
                tvContent.setText(content);
            }
        }
        etPassword.initStyle(R.drawable.bg_captcha_number, 4, 0.33f, R.color.default_title, R.color.default_title, 20);
        etPassword.setPasswordVisible(false);
        etPassword.setOnInputListener(new PaypwdEditText.OnInputListener() {
            @Override
            public void onInputComplete(String str) {
                inputPassword = str;
                // Done is enabled here and disabled in onInputIncomplete, which ties it to a
                // complete entry.
                btnDone.setEnabled(true);
                KeyboardUtil.hideKeyboard(AdolescentRestrictActivity.this);
            }

            @Override
            public void onInputIncomplete() {
                btnDone.setEnabled(false);
            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * Left empty, so the back key neither finishes this screen nor leaves it.
     */
    @Override
    public void onBackPressed() {

    }

    @OnClick({R.id.btn_done, R.id.tv_close_adolescent_mode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                // Only the digest of the entry goes to the server. Success is the one path by
                // which this screen finishes itself.
                MyHttpManager.getInstance().extraGuardianTime(CryptoUtils.digest(inputPassword), new HttpCallback() {
                    @Override
                    public void onSuccess(String result, JSONObject data) {
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Same split as the close flow: code 1 shows a bottom dialog and other
                        // codes show a toast. The screen stays open in both cases.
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
                break;
            case R.id.tv_close_adolescent_mode:
                // Passing null leaves no usable "password" extra, so the password screen runs its
                // first stage. With the mode on, that stage is the closeGuardian path.
                AdolescentPasswordActivity.start(AdolescentRestrictActivity.this, null);
                break;
        }

    }
}
