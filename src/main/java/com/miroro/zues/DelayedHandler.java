package com.miroro.zues;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the main looper (or a given one) that hands its messages to a callback, with
 * shortcuts to send, schedule and cancel messages by their what.
 */
public class DelayedHandler extends Handler {
    public DelayedHandler(Handler.Callback callback) {
        this(Looper.getMainLooper(), callback);
    }

    public DelayedHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    public boolean sendMessage(int what) {
        return sendEmptyMessage(what);
    }

    public boolean sendMessageDelayed(int what, long delayMillis) {
        return sendEmptyMessageDelayed(what, delayMillis);
    }

    public boolean sendDelayed(Message msg, long delayMillis) {
        return sendMessageDelayed(msg, delayMillis);
    }

    public void scheduleMessage(int what, long delayMillis) {
        sendEmptyMessageDelayed(what, delayMillis);
    }

    public void cancelMessage(int what) {
        removeMessages(what);
    }
}
