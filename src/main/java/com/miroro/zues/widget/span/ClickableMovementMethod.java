package com.miroro.zues.widget.span;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Passes taps to the clickable spans of a text. After a long press opened something else
 * ({@link #setLongPressed}), the lifting finger is not taken as a tap.
 */
public class ClickableMovementMethod extends LinkMovementMethod {
    private static ClickableMovementMethod instance;
    private boolean longPressed;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    public void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (longPressed && event.getAction() == MotionEvent.ACTION_UP) {
            longPressed = false;
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
