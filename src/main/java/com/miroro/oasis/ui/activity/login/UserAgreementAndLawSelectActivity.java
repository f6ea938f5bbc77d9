/*
 * Consent screen that must be answered before the app goes on. Cancel exits the app. Confirm
 * stores state 1 in AppPrefs and returns RESULT_OK to the activity that opened it with start and a
 * request code. Back presses are ignored, and the two document names in the content text are made
 * clickable so they open the agreement and privacy pages.
 */
package com.miroro.oasis.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.widget.span.ClickSpan;
import com.miroro.zues.widget.span.ClickableMovementMethod;

/**
 * 用户协议和隐私政策选择Activity
 *
 */

public class UserAgreementAndLawSelectActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement_and_law_select;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                AppUtils.exitApp();
            }
        });

        findViewById(R.id.tv_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Stores the accepted state as 1 before returning, so the saved choice is written
                // before the caller gets the result.
                AppPrefs.getInstance().setUserAgreementAndLawSelectState(1);
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView tvConfirmContent = (TextView) findViewById(R.id.tv_confirm_content);
        String content = tvConfirmContent.getText().toString();
        SpannableString span = new SpannableString(content);
        // indexOf returns only the first match, so only one occurrence of each name gets a span.
        // The plain name sits one character after its bracketed form: if the bracketed form starts
        // at 10, index2 is 10 and index1 is 11, so the link covers 11 to 15 inside the bold range
        // 10 to 16.
        int index1 = content.indexOf("用户协议");
        int index2 = content.indexOf("《用户协议》");
        int index3 = content.indexOf("隐私政策");
        int index4 = content.indexOf("《隐私政策》");
        if (index1 != -1) {
            ClickSpan userAgreementClickSpan = new ClickSpan(this, new ClickSpan.Params("", Color.parseColor("#FF585961"), v -> openUserAgreement(v)));
            userAgreementClickSpan.setUnderline(true);
            // The name itself is 4 characters long, so the link stops before the closing bracket;
            // the bold spans use 6 to include both brackets.
            span.setSpan(userAgreementClickSpan, index1, index1 + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (index2 != -1) {
            span.setSpan(new StyleSpan(Typeface.BOLD), index2, index2 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (index3 != -1) {
            ClickSpan privacyPolicyClickSpan = new ClickSpan(this, new ClickSpan.Params("", Color.parseColor("#FF585961"), v -> openPrivacyPolicy(v)));
            privacyPolicyClickSpan.setUnderline(true);
            span.setSpan(privacyPolicyClickSpan, index3, index3 + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (index4 != -1) {
            span.setSpan(new StyleSpan(Typeface.BOLD), index4, index4 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvConfirmContent.setText(span);
        // Without this movement method, taps on the text would not reach the ClickSpan handlers.
        tvConfirmContent.setMovementMethod(ClickableMovementMethod.getInstance());
    }

    // 打开用户协议
    private void openUserAgreement(View v) {
        // The page URL comes from MyHttpManager and is opened in an H5 page titled with the
        // localized agreement string.
        String url = MyHttpManager.getH5Url(1);
        ActivityNavigator.openH5(context, url, context.getString(R.string.about_user_agreement));
    }

    // 打开隐私政策
    private void openPrivacyPolicy(View v) {
        // Same flow as openUserAgreement, with a different page id and the privacy title.
        String url = MyHttpManager.getH5Url(3);
        ActivityNavigator.openH5(context, url, context.getString(R.string.about_privacy_law));
    }

    @Override
    public void initData() {

    }

    /**
     * Uses startActivityForResult so the caller learns through RESULT_OK that the user accepted.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UserAgreementAndLawSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {}

    @Override
    protected String[] getPermissionsToRequest() {
        return null;
    }
}
