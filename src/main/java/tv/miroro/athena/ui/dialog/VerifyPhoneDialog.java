/*
 * Runs a phone-verification flow inside a dialog: the user enters a number, requests an SMS code,
 * then types and submits the code, and on success the dialog switches to a result page. Text
 * watchers enable the get-code and next buttons. A 60-second CountDownTimer blocks repeat code
 * requests and drives isCountingDown, which the close button and the Back key check before letting
 * the user leave. The chosen area code arrives through EventBus and is sent with both requests.
 * When the dialog is dismissed, resultCallback receives whether verification succeeded.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.edittext.ClearEditText;
import com.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import com.miroro.zues.widget.span.ClickableMovementMethod;
import com.miroro.zues.widget.span.ClickSpan;
import com.miroro.zues.widget.span.SpanBuilder;
import com.miroro.zues.widget.sweetalert.SweetAlertDialog;

import io.reactivex.functions.Consumer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.event.IdHolder;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.ui.activity.SingleWithTitleActivity;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.basis.router.facade.callback.ApiCallback;
import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * @description 手机验证提示框
 */
public class VerifyPhoneDialog extends IMBaseDialog implements View.OnClickListener {
    /**
     * Static counters shared by all instances: onCreate sets instanceCreated and increments
     * instanceCount, and onDestroy decrements it, so the count is the number of instances created
     * but not yet destroyed.
     */
    public static boolean instanceCreated = false;
    public static int instanceCount = 0;

    private TextView closeIcon;
    private TextView areaCodeText;
    private LinearLayout gotoVerifyLayout;//校验手机页面组合
    private LinearLayout userLayout;//用户手机页面布局
    private LinearLayout gotoSettingLayout;//设置密码页面组合布局
    private TextView moreText;//更多
    private TextView getCodeButton;//获取验证码按钮
    /**
     * True from the first timer tick until onFinish runs. While it is set, the phone watcher
     * leaves the get-code button alone, and closing asks for confirmation first.
     */
    public boolean isCountingDown = false;

    private ClearEditText userNameInput;//用户手机账户
    private EditText inputCodeEdit;//验证码输入框
    private View dividerLine; //水平分割线
    private TextView nextButton;//校验下一步按钮
    private TextView verifySuccessText;//验证成功
    private ImageView statusIcon;//状态icon
    private TextView setPasswordButton;//设置密码按钮
    private TextView setContentText;
    private boolean cancelOnTouchOutside = true;
    /**
     * Set only in onVerifyResult and handed to resultCallback in onDismiss, so it stays false if
     * the dialog closes without a successful check.
     */
    private boolean verifyResult = false;//校验结果：是否成功
    /**
     * Sent with both the SMS request and the verification request. It is shown as "+86" until
     * onMessageEvent replaces it.
     */
    private int areaCode = 86;
    private Consumer<Boolean> resultCallback;

    /**
     * Builds a dialog that cannot be cancelled by touching outside it and that reports its outcome
     * to resultCallback.
     */
    public static VerifyPhoneDialog newInstance(boolean showMessages, Consumer<Boolean> resultCallback) {
        VerifyPhoneDialog verifyPhoneDialog = new VerifyPhoneDialog();
        verifyPhoneDialog.setCancelOnTouchOutside(false);
        verifyPhoneDialog.setResultCallback(resultCallback);
        return verifyPhoneDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        instanceCreated = true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.im_dialog_verify_phone, container, false);
        gotoVerifyLayout = contentView.findViewById(R.id.ll_goto_verify);
        closeIcon = contentView.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        areaCodeText = contentView.findViewById(R.id.textView);
        areaCodeText.setOnClickListener(this);
        areaCodeText.setText("+" + areaCode);
        statusIcon = contentView.findViewById(R.id.iv_icon);
        verifySuccessText = contentView.findViewById(R.id.tv_verifysuccess);
        gotoSettingLayout = contentView.findViewById(R.id.ll_goto_setting);
        setContentText = contentView.findViewById(R.id.tv_set_content);
        setPasswordButton = contentView.findViewById(R.id.tv_set);
        setPasswordButton.setOnClickListener(this);
        moreText = contentView.findViewById(R.id.tv_more);
        userLayout = contentView.findViewById(R.id.user_layout);
        getCodeButton = contentView.findViewById(R.id.tv_getcode);
        // The button starts disabled; only the phone watcher below or the timer's onFinish enables
        // it.
        getCodeButton.setEnabled(false);
        getCodeButton.setOnClickListener(this);
        userNameInput = contentView.findViewById(R.id.user_name);
        userNameInput.setClearDrawable(ContextCompat.getDrawable(context, R.drawable.im_ic_clear_phone));
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString().trim();
                if (content.length() > 0) {
                    if (!isCountingDown){
                        getCodeButton.setEnabled(true);
                        getCodeButton.setBackgroundResource(R.drawable.im_bg_getcode);
                        getCodeButton.setTextColor(ContextCompat.getColorStateList(context, R.color.im_00a699));
                    }
                }else{
                    if (!isCountingDown){
                        getCodeButton.setEnabled(false);
                        getCodeButton.setBackgroundResource(R.drawable.im_bg_getcode_p);
                        getCodeButton.setTextColor(Color.parseColor("#6600a699"));
                    }
                }
            }
        });
        inputCodeEdit = (EditText) contentView.findViewById(R.id.input_code);
        // Pressing Done on the keyboard submits the same way as the next button. Returning false
        // lets the default IME handling continue.
        inputCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        submitVerifyCode();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        inputCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0) {
                    nextButton.setBackgroundResource(R.drawable.im_verify_background_selector);
                    nextButton.setClickable(true);
                    nextButton.setTextColor(getResources().getColor(R.color.im_00a699));
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setClickable(false);
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.im_verify_bg_normal);
                    nextButton.setTextColor(getResources().getColor(R.color.im_transparent_70_00a699));
                }
            }
        });

        dividerLine = contentView.findViewById(R.id.line);
        nextButton = contentView.findViewById(R.id.tv_next);
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        // While counting down, Back is consumed on both key down and key up, so the dialog stays
        // open. The confirm prompt is shown only on ACTION_UP, so it appears once per press.
        // Otherwise Back falls through to the default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && isCountingDown){
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        showExitConfirm();
                    }
                    return true;
                }
                return false;
            }
        });
        EventBus.register(this);
        return contentView;
    }

    @Override
    public void initContentView(View contentView) {
        String content = context.getString(R.string.im_verifiy_mobile_more);
        ClickSpan.Params span = new ClickSpan.Params(content, ContextCompat.getColor(context, R.color.im_white), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ImApi.getHelpUrl(2);
                ActivityNavigator.openH5Page(context, url, context.getString(R.string.im_h5_verify_mobile));
            }
        });
        SpanBuilder tvBuilder = new SpanBuilder();
        tvBuilder.appendSpan(content, new ClickSpan(context, span));
        moreText.setMovementMethod(ClickableMovementMethod.getInstance());
        moreText.setText(tvBuilder);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            if (isCountingDown){
                showExitConfirm();
            }else{
                dismissAllowingStateLoss();
            }
        } else if (id == R.id.tv_next) {
            if (nextButton.getText().toString().equals(getResources().getString(R.string.im_goto_verify))) {
                submitVerifyCode();
            } else if (nextButton.getText().toString().equals(getResources().getString(R.string.im_konw))) {
                dismissAllowingStateLoss();
            }
        } else if (id == R.id.tv_set) {
            String url = ImApi.getHelpUrl(3);
            ActivityNavigator.openH5Page(context, url, context.getString(R.string.im_set_pwd));
            dismissAllowingStateLoss();
        } else if (id == R.id.tv_getcode) {
            // Spaces are stripped before validation and before the request, so '138 0013 8000' is
            // sent as '13800138000'.
            String username = userNameInput.getText().toString().replaceAll(" ", "").trim();
            if (!isValidPhone(username)) {
                ToastUtils.showRes(context, R.string.im_um_username_info);
                return;
            }
            if (!DensityUtils.isNetworkAvailable()) {
                ToastUtils.showRes(context, R.string.im_s_no_wifi);
                return;
            }
            // The timer starts before the request is sent. If the request fails, onFailure resets
            // the timer so the user can ask again.
            countDownTimer.start();
            requestVerifyCode(username);
        } else if (id == R.id.textView) {
            // Opens the area-code picker screen. Any IdHolder event later posted on EventBus
            // updates the code through onMessageEvent.
            Intent intent = new Intent(getActivity(), SingleWithTitleActivity.class);
            intent.putExtra("type", 1);
            getActivity().startActivity(intent);
        }
    }
    //请求验证码接口
    private void requestVerifyCode(String username) {
        ImApi.sendSmsCode(new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {
                if (isNotShowing()) {
                    return;
                }
            }

            @Override
            public void onSuccess(JSONObject obj) {
                if(isNotShowing()) return;
                // A response counts as a failure when it is null or carries a non-zero code. A
                // zero code leaves the countdown running.
                if (null != obj) {
                    int code = obj.optInt("code");
                    String msg = obj.optString("message");
                    if (0 != code) {
                        onFailure(code, msg, null);
                    }
                } else {
                    onFailure(0, null, null);
                }

            }

            @Override
            public void onFailure(int errorCode, String message, Throwable throwable) {
                if (isNotShowing()) {
                    return;
                }
                if (null != countDownTimer){
                    // Calling onFinish directly restores the button and clears isCountingDown at
                    // once, and cancel stops further ticks.
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                }
                // When AppUtils reports the server message as null-like, a generic failure string
                // is shown instead.
                if (AppUtils.isNullOrNullString(message)) {
                    ToastUtils.showRes(context, R.string.im_get_verify_code_failed);
                } else {
                    ToastUtils.show(context, message);
                }
            }
        }, username,5,areaCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the dialog width at 300dp converted to pixels, with the height wrapping the
        // content. It is done in onStart so that it applies once the window exists.
        setSize(DensityUtils.dp2px(context, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        // Decrements the live-instance counter and unregisters from EventBus. It also cancels the
        // timer so no more ticks reach the views of a destroyed dialog. The field is nulled, which
        // makes the null checks in the request callbacks skip the timer.
        instanceCount--;
        super.onDestroy();
        EventBus.unregister(this);
        if (null != countDownTimer){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports the outcome whichever way the dialog was closed. An exception thrown by the
        // callback is caught and printed so that dismissal still completes.
        super.onDismiss(dialog);
        if(resultCallback!=null)
        {
            try
            {
                resultCallback.accept(verifyResult);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Validates in order: a digits-only phone number, a non-empty code, then an available network.
     * Any failure shows a toast and sends nothing. The keyboard is hidden before the request goes
     * out.
     */
    private void submitVerifyCode() {
        String without = userNameInput.getText().toString().replaceAll(" ", "").trim();
        if (!isValidPhone(without)) {
            ToastUtils.showRes(context, R.string.im_um_username_info);
            return;
        }
        String verifyCode = inputCodeEdit.getText().toString();
        if (AppUtils.isNullOrNullString(verifyCode)) {
            ToastUtils.showRes(context, R.string.im_please_input_veritfy_code);
            return;
        }
        if (!DensityUtils.isNetworkAvailable()) {
            ToastUtils.showRes(context, R.string.im_s_no_wifi);
            return;
        }
        KeyboardUtil.hideKeyboard(inputCodeEdit);
        String username = userNameInput.getText().toString().replaceAll(" ", "").trim();
        ImApi.verifyPhoneCode(new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {
                if (isNotShowing()) {
                    return;
                }

            }

            @Override
            public void onSuccess(JSONObject obj) {
                if(isNotShowing()) return;
                if (null !=obj) {
                    int code = obj.optInt("code");
                    String msg = obj.optString("message");
                    JSONObject data = obj.optJSONObject("data");
                    // Success needs both code 0 and a data object; a zero code without data is
                    // routed to onFailure.
                    if (0 == code && data != null) {
                        // The countdown is reset on success, so Back no longer asks for
                        // confirmation while the result page is showing.
                        if (null != countDownTimer){
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                        }

                        // An optional inviteTips text from the data is shown as a toast before the
                        // result page appears.
                        String alertMsg = data.optString("inviteTips","");
                        if(!TextUtils.isEmpty(alertMsg))
                        {
                            ToastUtils.show(context,alertMsg);
                        }
                        onVerifyResult(data);
                    } else {
                        onFailure(code, msg, null);
                    }
                } else {
                    onFailure(0, null, null);
                }
            }
            @Override
            public void onFailure(int errorCode, String message, Throwable throwable) {
                if (isNotShowing()) {
                    return;
                }
                if (AppUtils.isNullOrNullString(message)) {
                    ToastUtils.show(getActivity(), getString(R.string.im_verfit_code_failed));
                } else {
                    ToastUtils.show(getActivity(), message);
                }
            }
        }, username,verifyCode,areaCode);
    }

    /**
     * Marks success, then picks the result page by setPasswordType: '1' shows the set-password
     * button and '0' hides it. Any other value leaves the input page visible, although
     * verifyResult is already true.
     */
    private void onVerifyResult(JSONObject data) {
        verifyResult = true;
        String phoneNum = data.optString("phoneNum");
        String setPasswordType = data.optString("setPasswordType");
        if (setPasswordType.equals("0")) {
            showSuccessState(false, phoneNum);
        } else if (setPasswordType.equals("1")) {
            showSuccessState(true, phoneNum);
        }
    }

    /**
     * Counts down 60 seconds in 1-second ticks. Each tick shows the whole seconds left by integer
     * division, so 45300 ms left displays '45s', and keeps the button disabled and grey.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            isCountingDown = true;
            if (getCodeButton != null) {
                getCodeButton.setText(millisUntilFinished / 1000 + "s");
                getCodeButton.setBackgroundResource(android.R.color.transparent);
                getCodeButton.setTextColor(getResources().getColor(R.color.im_kas_littlegray));
                getCodeButton.setGravity(Gravity.RIGHT | Gravity.CENTER);
                getCodeButton.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            isCountingDown = false;
            if (getCodeButton != null) {
                getCodeButton.setEnabled(true);
                getCodeButton.setBackgroundResource(R.drawable.im_bg_getcode);
                getCodeButton.setTextColor(ContextCompat.getColorStateList(context, R.color.im_00a699));
                getCodeButton.setGravity(Gravity.CENTER);
                getCodeButton.setText(R.string.im_text_get_veritfy_again);
            }

        }
    };

    public void setCancelOnTouchOutside(boolean cancel) {
        cancelOnTouchOutside = cancel;
    }

    public void setResultCallback(Consumer<Boolean> callBack)
    {
        this.resultCallback=callBack;
    }


    //显示验证成功的状态
    public void showSuccessState(boolean isSetPassword, String userName) {
        gotoVerifyLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.GONE);
        gotoSettingLayout.setVisibility(View.VISIBLE);
        verifySuccessText.setVisibility(View.VISIBLE);
        setContentText.setVisibility(View.VISIBLE);
        statusIcon.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.im_verifyphone_success));
        nextButton.setText(R.string.im_konw);
        dividerLine.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
        if (isSetPassword) {
            setPasswordButton.setVisibility(View.VISIBLE);
            setContentText.setText(String.format(getResources().getString(R.string.im_set_phonenum_to_login), userName));
        } else {
            setPasswordButton.setVisibility(View.GONE);
            setContentText.setText(String.format(getResources().getString(R.string.im_set_phonenum_success), userName));
        }
    }

    /**
     * Asks whether to leave while a code request is counting down. The cancel button closes both
     * this alert and the dialog; the confirm button closes only the alert, so the user keeps
     * waiting.
     */
    private void showExitConfirm() {
        new SweetAlertDialog(getContext(), 0)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        dismissAllowingStateLoss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setCancelText(getString(R.string.im_sure_getcodeing_back))
                .setConfirmText(getString(R.string.im_wait_text))
                .setTitleText(getString(R.string.im_info_title))
                .setContentText(getString(R.string.im_verify_code_dealy_1) + "\n" + getString(R.string.im_verify_code_dealy_2)).show();
    }

    /**
     * Accepts any non-empty run of digits after removing spaces, with no length check. For example
     * '138 0013' passes, while '+86138' and an all-space string fail.
     */
    private boolean isValidPhone(String content) {
        String contentTrim = content.replaceAll(" ", "");
        if (contentTrim.length() <= 0) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(contentTrim);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 接收点击区号返回的区号信息
     */
    @Subscribe
    public void onMessageEvent(IdHolder type) {
        // Applies the area code from an IdHolder event to the field and its label. The event is
        // ignored when the fragment is detached or before the label view exists.
        if (isDetached()) {
            return;
        }
        if (null != type) {
            if (null != areaCodeText){
                areaCode = type.value;
                areaCodeText.setText("+" + areaCode);
            }

        }
    }
}
