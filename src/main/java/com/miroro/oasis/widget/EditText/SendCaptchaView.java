/*
 * Composite view that inflates view_send_captcha into itself and looks up its input field and send
 * button by id.
 */
package com.miroro.oasis.widget.EditText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.miroro.oasis.R;

public class SendCaptchaView extends RelativeLayout {

    private final PLEditText phoneInput;
    private int buttonWidth = 70;
    private int buttonHeight = 75;

    public SendCaptchaView(Context context) {
        this(context, null);
    }

    public SendCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_send_captcha, this, true);

        // The cast requires the et_phone_or_email view in the layout to be a PLEditText; any other
        // type throws ClassCastException here.
        phoneInput = (PLEditText) findViewById(R.id.et_phone_or_email);
        Button sendButton = (Button) findViewById(R.id.bt_send);
    }
}
