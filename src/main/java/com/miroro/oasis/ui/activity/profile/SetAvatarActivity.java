/*
 * Collects nickname, gender and birthday on one form and sends each filled field to
 * AccountPresenter under its own message name. initData fills in nickname and birthday from the
 * user held by LoginManager. On Next, onClick sends the requests and finishes without waiting for
 * them. Replies arrive in onMessage, which copies the saved values from the views onto the local
 * user and stores that user through AppPrefs.
 */
package com.miroro.oasis.ui.activity.profile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.ui.presenter.AccountPresenter;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.widget.XTitleBar;

import java.util.Calendar;
import java.util.Locale;

import butterknife.ButterKnife;

/**
 * Sets up the profile in one page: nickname, gender and birthday. Next saves the three fields
 * that were filled in and closes the page.
 */
public class SetAvatarActivity extends BaseActivity {
    XTitleBar titleBar;
    EditText etNickname;
    TextView tvGender;
    RadioButton rbMale;
    RadioButton rbFemale;
    RadioGroup rgGender;
    ConstraintLayout clGender;
    TextView tvBrithday;
    TextView tvDate;
    ConstraintLayout clBrithday;
    Button btnNext;

    private AccountPresenter presenter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetAvatarActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_avatar;
    }

    @Override
    protected void initViews() {
        // This binds the view fields, so it must run before initData or onClick touch them.
        ButterKnife.bind(this);
        presenter = new AccountPresenter(this);
    }

    @Override
    public void initData() {
        etNickname.setText(LoginManager.getInstance().getUserInfo().mNickname);
        tvDate.setText(LoginManager.getInstance().getUserInfo().mBirthday);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.cl_brithday) {
            Calendar calendar = Calendar.getInstance();
            // DatePicker months count from 0, hence month + 1: 5 March 1998 arrives as (1998, 2,
            // 5) and shows "1998-03-05". The picker opens on today's date, and Locale.US keeps the
            // digits ASCII.
            new DatePickerDialog(this, (view, year, month, day) -> tvDate.setText(
                    String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v.getId() == R.id.btn_next) {
            String nickname = etNickname.getText().toString().trim();
            if (!TextUtils.isEmpty(nickname)) {
                // The nickname is trimmed, so an entry of only spaces sends nothing and the old
                // name stays.
                presenter.updateNickname("updateNickname", nickname);
            }
            if (rgGender.getCheckedRadioButtonId() != View.NO_ID) {
                // Male is sent as 0 and the other checked button as 1. With neither button
                // checked, no gender is sent.
                presenter.updateGender("updateGender", rbMale.isChecked() ? 0 : 1);
            }
            String birthday = tvDate.getText().toString();
            if (!TextUtils.isEmpty(birthday)) {
                presenter.updateBirthDate("updateBirthDate", birthday);
            }
            // The page finishes right after sending, so replies come back while it is already
            // closing.
            finish();
        }
    }

    @Override
    public void onMessage(String msgName, Object msgObj) {
        // The saved fields are kept on the local user too.
        if ("updateNickname".equals(msgName)) {
            // This reads the field again rather than the value that was sent. The message name
            // must match the tag given to the presenter above.
            LoginManager.getInstance().getUserInfo().mNickname = etNickname.getText().toString().trim();
        } else if ("updateBirthDate".equals(msgName)) {
            LoginManager.getInstance().getUserInfo().mBirthday = tvDate.getText().toString();
        }
        // This runs for every message, including updateGender, which changes no local field here.
        AppPrefs.getInstance().saveUserInfo(LoginManager.getInstance().getUserInfo());
    }
}
