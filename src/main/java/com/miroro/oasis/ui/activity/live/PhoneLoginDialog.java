/*
 * Shows a full-width, title-less phone and password login form and sends it to
 * MyHttpManager.passwordLogin when the done button is tapped. Empty fields stop the request with a
 * toast. The button stays disabled while the request runs. On success the returned message string
 * is saved under "loginUser" in AppPrefs and the dialog closes. On error a toast shows the message
 * and code, and the button is enabled again so the user can retry.
 */
package com.miroro.oasis.ui.activity.live;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.miroro.oasis.R;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.utils.ToastUtils;

import org.json.JSONObject;

public class PhoneLoginDialog extends AlertDialog {
    private EditText phoneNumberInput;
    private EditText passwordInput;

    protected PhoneLoginDialog(Context context) {
        super(context);
        // The no-title feature is requested here, before onCreate calls setContentView, because
        // window features can only be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_login);
        phoneNumberInput = findViewById(R.id.et_phone_number);
        passwordInput = findViewById(R.id.et_password);
        //登录
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = phoneNumberInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Both fields are read as raw text without trimming, so a value made only of
                // spaces passes this check.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    ToastUtils.show(getContext(), "手机或密码不能为空");
                    return;
                }
                // Disabling the button stops a second tap from sending a duplicate login request
                // while the first one is still pending.
                findViewById(R.id.btn_done).setEnabled(false);
                MyHttpManager.getInstance().passwordLogin(userName, password, new HttpCallback(){
                    @Override
                    public void onSuccess(String msg, JSONObject data) {
                        // Only the msg string is stored under "loginUser"; the JSONObject data
                        // argument is not used.
                        AppPrefs.getInstance().putObject("loginUser", msg);
                        dismiss();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtils.show(getContext(), errorMsg + "," + errorCode);
                        // Re-enabling the button here is the only way the form becomes usable
                        // again after a failed request.
                        findViewById(R.id.btn_done).setEnabled(true);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clearing both focus flags lets the EditText fields take focus and open the soft
            // keyboard inside this AlertDialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
