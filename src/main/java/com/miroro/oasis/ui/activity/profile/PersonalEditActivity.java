/*
 * Shows the nickname and signature of the user held by LoginManager and lets each row open its
 * editor. initViews wires the row taps and initData fills the two rows. onActivityResult calls
 * initData again after a successful edit, so the rows reread the stored user. onRestart posts an
 * Envelope on the EventBus each time the screen comes back from being stopped.
 */
package com.miroro.oasis.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.zues.bus.EventBus;

/**
 * Edits the own profile: each row opens its editor (nickname and signature in
 * SetSignatureActivity, interests in SetInterestActivity) and shows the saved value on return.
 */
public class PersonalEditActivity extends BaseActivity {
    /**
     * onActivityResult does not check these request codes, so an OK result from either editor
     * reloads both rows.
     */
    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_SIGNATURE = 2;

    private TextView nicknameText;
    private TextView signatureText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalEditActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_edit;
    }

    @Override
    protected void initViews() {
        nicknameText = (TextView) findViewById(R.id.tv_edit_nickname);
        signatureText = (TextView) findViewById(R.id.tv_edit_signature);
        // The value is read from LoginManager at tap time, so the editor opens with what is stored
        // now. The same editor serves both rows, and the boolean is true only for the nickname
        // row.
        nicknameText.setOnClickListener(v -> SetSignatureActivity.start(this, REQUEST_NICKNAME, true,
                LoginManager.getInstance().getUserInfo().mNickname));
        signatureText.setOnClickListener(v -> SetSignatureActivity.start(this, REQUEST_SIGNATURE, false,
                LoginManager.getInstance().getUserInfo().mSignature));
        // The interest editor gets no request code here, so its return does not pass through
        // onActivityResult and no row is refreshed for it.
        findViewById(R.id.tv_edit_interest).setOnClickListener(v -> SetInterestActivity.start(this, null));
    }

    @Override
    public void initData() {
        MyUserInfo userInfo = LoginManager.getInstance().getUserInfo();
        nicknameText.setText(userInfo.mNickname);
        signatureText.setText(userInfo.mSignature);
    }

    /**
     * Back from an editor, which saved at the server before closing: the own homepage reloads on
     * Envelope 11.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // This runs on every restart, including a canceled edit, the interest editor or a return
        // from the home screen, not only after a save.
        EventBus.post(new Envelope(11));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled editor leaves the rows as they were.
        if (resultCode == RESULT_OK) {
            initData();
        }
    }
}
