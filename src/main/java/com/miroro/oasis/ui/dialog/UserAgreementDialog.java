/*
 * Shows a centered dialog that asks the user to accept the user agreement and privacy policy.
 * initViews binds views with ButterKnife, turns off cancelling and builds the content text with
 * two tappable links that open the matching web pages. Accepting stores a flag through AppPrefs
 * and dismisses; refusing dismisses and ends the process. The binding made in initViews is
 * released in onDestroyView.
 */
package com.miroro.oasis.ui.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miroro.oasis.R;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.widget.span.SpanBuilder;
import com.miroro.zues.widget.span.ClickableMovementMethod;
import com.miroro.zues.widget.span.ClickSpan;

/**
 * 用户协议弹框
 */
public class UserAgreementDialog extends BaseDialog {
    /**
     * Holds the binding from initViews; onDestroyView calls unbind on it, so initViews must have
     * run first.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_no)
    TextView tvNo;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_yes)
    Button tvYes;

    @Override
    public void initViews(View rootView) {
        // Must come first: the @BindView fields stay null until this call fills them.
        unbinder = ButterKnife.bind(this, rootView);
        // With cancelling off, the dialog closes only through the yes or no buttons.
        setCancelable(false);
        tvYes.setOnClickListener(this::onYesClick);
        tvNo.setOnClickListener(this::onNoClick);

        // The text runs str1, str2, the agreement link, "and", the privacy link, then str3; each
        // link's span is set with the same string its params carry.
        SpanBuilder spanBuilder = new SpanBuilder();
        spanBuilder.append(context.getString(R.string.user_agreement_str1));
        spanBuilder.append(context.getString(R.string.user_agreement_str2));

        String userAgreement = context.getString(R.string.user_agreement);
        ClickSpan.Params userAgreementConfig = new ClickSpan.Params(userAgreement, Color.parseColor("#0086ac"), this::onUserAgreementClick);
        spanBuilder.setSpan(userAgreement, new ClickSpan(context, userAgreementConfig));
        spanBuilder.append(context.getString(R.string.and));

        String userPrivacyLaw = context.getString(R.string.user_privacy_law);
        ClickSpan.Params privacyLawConfig = new ClickSpan.Params(userPrivacyLaw, Color.parseColor("#0086ac"), this::onPrivacyLawClick);
        spanBuilder.setSpan(userPrivacyLaw, new ClickSpan(context, privacyLawConfig));
        spanBuilder.append(context.getString(R.string.user_agreement_str3));
        // Lets taps on the text reach the click spans.
        tvContent.setMovementMethod(ClickableMovementMethod.getInstance());
        tvContent.setText(spanBuilder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_agreement;
    }


    private void onYesClick(View view) {
        // 1 is the value written on accepting; refusing writes nothing, so the stored flag stays
        // as it was.
        AppPrefs.getInstance().setUserAgreement(1);
        dismiss();
    }

    private void onNoClick(View view) {
        dismiss();
        // Ends the whole process right after dismissing, so nothing after this line runs.
        System.exit(0);
    }

    private void onUserAgreementClick(View view) {
        // The agreement page is fetched with the value 1 and the privacy page with 3.
        String url = MyHttpManager.getH5Url(1);
        ActivityNavigator.openH5(context, url, context.getString(R.string.about_user_agreement));
    }

    private void onPrivacyLawClick(View view) {
        String url = MyHttpManager.getH5Url(3);
        ActivityNavigator.openH5(context, url, context.getString(R.string.about_privacy_law));
    }

    @Override
    protected Local getLocal() {
        return Local.CENTER;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second unbind throws, since the binding clears its target on the first one.
        unbinder.unbind();
    }
}
