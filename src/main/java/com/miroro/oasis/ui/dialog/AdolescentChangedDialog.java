/*
 * Tells the user that adolescent mode was switched on (type 1) or off (type 2) and then forces an
 * app restart. newInstance stores the type in the arguments, and initViews reads it to pick the
 * icon and texts. initViews also starts a once-a-second ticker that counts down on the button
 * label. The app restarts when the user taps the button or when the countdown runs out. The dialog
 * cannot be cancelled, so one of these two paths is the only way out.
 */
package com.miroro.oasis.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.DelayedHandler;

public class AdolescentChangedDialog extends BaseDialog {
    private int statusType;
    Button doneButton;

    /**
     * Message code that marks a countdown tick. Other codes are ignored by the ticker.
     */
    private final int tickMessage = 1;
    private int countdown = 10;
    // Ticks once a second and restarts the app once the countdown has reached zero.
    private DelayedHandler ticker = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == tickMessage) {
                // The check runs before the decrement. Starting from 10, the label reaches 0 on
                // the tenth tick, and the restart happens on the eleventh tick, about 11 seconds
                // after initViews.
                if (countdown == 0) {
                    KasUtil.restartApp(getContext());
                }
                countdown--;
                if (doneButton != null) {
                    doneButton.setText(getString(R.string.adolescent_model_reset_app, countdown));
                }
                // Each tick schedules the next one, so the countdown keeps going only while ticks
                // keep arriving.
                ticker.sendEmptyMessageDelayed(tickMessage, 1000);
            }
            return false;
        }
    });

    public static AdolescentChangedDialog newInstance(int type) {
        AdolescentChangedDialog dialog = new AdolescentChangedDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected Local getLocal() {
        return Local.CENTER;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_adolescent_changed_tips;
    }

    @Override
    public void initViews(View v) {
        Bundle args = getArguments();
        // Without arguments statusType stays 0, neither branch below runs, and the layout keeps
        // its own icon and texts.
        if (args != null) {
            statusType = args.getInt("type");
        }
        ImageView statusIcon = (ImageView) v.findViewById(R.id.iv_status);
        TextView statusText = (TextView) v.findViewById(R.id.tv_status);
        TextView contentText = (TextView) v.findViewById(R.id.tv_content);
        doneButton = (Button) v.findViewById(R.id.bt_done);
        if (statusType == 1) {
            statusIcon.setImageResource(R.drawable.ic_adolescent_model_opened);
            statusText.setText(R.string.adolescent_model_opened);
            contentText.setText(R.string.adolescent_model_opened_tips);
        } else if (statusType == 2) {
            statusIcon.setImageResource(R.drawable.ic_adolescent_model_closed);
            statusText.setText(R.string.adolescent_model_closed);
            contentText.setText(R.string.adolescent_model_closed_tips);
        }
        // The label first shows the starting value of 10 before any tick has run.
        doneButton.setText(getString(R.string.adolescent_model_reset_app, countdown));
        doneButton.setOnClickListener(this::onDoneClick);
        // The first tick arrives one second after the views are set up.
        ticker.sendEmptyMessageDelayed(tickMessage, 1000);
        canceledOnTouchOutside = false;
        cancelable = false;
    }

    private void onDoneClick(View v) {
        KasUtil.restartApp(getContext());
    }
}
