/*
 * Lets the user edit either their nickname or their signature on one screen, chosen by the
 * "type_nickname" extra that start puts in the launching intent. initViews binds the views and
 * filters lone space and newline keystrokes. It also gives each field a length-capping watcher
 * that drives the shared counter and the Done button. initData relies on those bound views: it
 * picks the mode and prefills the visible field from the "content" extra. Tapping Done sends the
 * text to the presenter, and onMessage copies the returned value into the logged-in user, saves it
 * and finishes with RESULT_OK.
 */
package com.miroro.oasis.ui.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.XTitleBar;

public class SetSignatureActivity extends BaseActivity {
    @BindView(R.id.tv_input_limit)
    TextView tvInputLimit;
    @BindView(R.id.et_signature)
    EditText etSignature;
    @BindView(R.id.et_nickname)
    EditText etNickname;
    @BindView(R.id.btn_done)
    Button btnDone;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.title_bar)
    XTitleBar titleBar;
    /**
     * Created in initData; onClick sends nothing while it is still null.
     */
    private AccountPresenter presenter;
    /**
     * Read from the intent in initData; decides which field onClick reads and which action tag it
     * sends.
     */
    private boolean isNicknameMode;

    /**
     * Opens the editor for a result, so the caller gets request_code back with RESULT_OK once
     * onMessage accepts a returned user; content prefills the field and may be null or empty.
     */
    public static void start(Activity context, int request_code, boolean isNickname, String content) {
        Intent starter = new Intent(context, SetSignatureActivity.class);
        starter.putExtra("content", content);
        starter.putExtra("type_nickname", isNickname);
        context.startActivityForResult(starter, request_code);
    }

    @Override
    public void onMessage(String action, Object obj) {
        // Drops a result that arrives once the activity is finishing, leaving the saved user info
        // and the result untouched.
        if (isFinishing()) {
            return;
        }

        // These action tags are the same strings onClick passes to the presenter; a null user
        // leaves the screen open and sets no result.
        if ("updateSignature".equals(action)) {
            User user = (User) obj;
            if (user == null) {
                return;
            }
            // Only the edited field is copied into the cached session user, and then the whole
            // user object is saved to preferences.
            LoginManager.getInstance().getUserInfo().mSignature = user.getSignature();
            AppPrefs.getInstance().saveUserInfo(LoginManager.getInstance().getUserInfo());
            setResult(RESULT_OK);
            finish();
        } else if ("updateNickname".equals(action)) {
            User user = (User) obj;
            if (user == null) {
                return;
            }
            LoginManager.getInstance().getUserInfo().mNickname = user.getNickname();
            AppPrefs.getInstance().saveUserInfo(LoginManager.getInstance().getUserInfo());
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_signature;
    }

    @Override
    protected void initViews() {
        ButterKnife.bind(this);
        // Starts disabled; afterTextChanged enables it once the visible field holds text,
        // including text placed there by initData.
        btnDone.setEnabled(false);

        // 禁止CHAR_SEQUENCE为空格、换行
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        };

        etNickname.setFilters(new InputFilter[]{inputFilter});
        etSignature.setFilters(new InputFilter[]{inputFilter});

        etSignature.addTextChangedListener(new TextWatcher() {
            // Last accepted text, put back when an edit pushes the field past its limit.
            String lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with 40 characters present, typing one more gives 41, so the previous
                // 40 are put back and the caret moves to their end; that setText re-enters this
                // watcher with 40 characters, which shows "40/40" in red.
                int length = s.length();
                if (length > 40) {
                    etSignature.setText(lastText);
                    etSignature.setSelection(lastText.length());
                } else {
                    lastText = s.toString();
                    tvInputLimit.setText(length + "/40");
                    if (length == 40) {
                        tvInputLimit.setTextColor(getResources().getColor(R.color.selected_red));
                    } else {
                        tvInputLimit.setTextColor(getResources().getColor(R.color.default_weaken_text_color));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every edit, Done is enabled exactly when the signature field is non-empty.
                if (TextUtils.isEmpty(etSignature.getText().toString())) {
                    btnDone.setEnabled(false);
                } else {
                    btnDone.setEnabled(true);
                }
            }
        });

        etNickname.addTextChangedListener(new TextWatcher() {
            // Same cap as the signature watcher but at 15 characters, writing to the same counter
            // view.
            String lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // A 16th character is rolled back the same way as the signature's 41st; at exactly
                // 15 the counter reads "15/15" in red.
                if (length > 15) {
                    etNickname.setText(lastText);
                    etNickname.setSelection(lastText.length());
                } else {
                    lastText = s.toString();
                    tvInputLimit.setText(length + "/15");
                    if (length == 15) {
                        tvInputLimit.setTextColor(getResources().getColor(R.color.selected_red));
                    } else {
                        tvInputLimit.setTextColor(getResources().getColor(R.color.default_weaken_text_color));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(etNickname.getText().toString())) {
                    btnDone.setEnabled(false);
                } else {
                    btnDone.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Guarded so that a repeated initData call keeps the existing presenter.
        if (presenter == null) {
            presenter = new AccountPresenter(this);
        }
        String content = getIntent().getStringExtra("content");
        isNicknameMode = getIntent().getBooleanExtra("type_nickname", false);
        // Nickname mode hides the signature field and changes the title and tip; signature mode
        // changes no visibility or title here.
        if (isNicknameMode) {
            titleBar.setTitle(getString(R.string.nick_name));
            etSignature.setVisibility(View.GONE);
            etNickname.setVisibility(View.VISIBLE);
            tvTips.setText(R.string.nickname_update_once);
            // Prefills the field and paints the counter the way the nickname watcher does, e.g. a
            // 15-character nickname shows "15/15" in red; empty or missing content leaves the
            // counter untouched.
            if (!TextUtils.isEmpty(content)) {
                etNickname.setText(content);
                tvInputLimit.setText(content.length() + "/15");
                if (content.length() == 15) {
                    tvInputLimit.setTextColor(getResources().getColor(R.color.selected_red));
                } else {
                    tvInputLimit.setTextColor(getResources().getColor(R.color.default_weaken_text_color));
                }
            }
        } else {
            if (!TextUtils.isEmpty(content)) {
                etSignature.setText(content);
                tvInputLimit.setText(content.length() + "/40");
                if (content.length() == 40) {
                    tvInputLimit.setTextColor(getResources().getColor(R.color.selected_red));
                } else {
                    tvInputLimit.setTextColor(getResources().getColor(R.color.default_weaken_text_color));
                }
            }
        }
    }

    /**
     * No id is given here; the generated binding wires the Done button to this method.
     */
    @OnClick
    public void onClick() {
        if (presenter != null) {
            if (isNicknameMode) {
                // Newlines are stripped again before sending, in case any reached the field past
                // the input filter.
                String nickname = etNickname.getText().toString().replace("\n", "");
                presenter.updateNickname("updateNickname", nickname);
            } else {
                String desc = etSignature.getText().toString().replace("\n", "");
                presenter.updateSignature("updateSignature", desc);
            }
        }

    }
}
