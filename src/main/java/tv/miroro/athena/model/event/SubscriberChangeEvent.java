/*
 * Event carrying a subject and whether it is now subscribed. Building it also notifies
 * ChatManager's registered IM callback, unless the caller turns that off.
 */
package tv.miroro.athena.model.event;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.im.callback.ImCallbacks;

/**
 * Description:订阅/取消订阅消息
 *
 */
public class SubscriberChangeEvent {
    public String subject;
    public boolean subscribed;

    public SubscriberChangeEvent(String subject, boolean subscribed) {
        this(subject, subscribed, true);
    }

    public SubscriberChangeEvent(String subject, boolean subscribed, boolean emitImCallback) {
        this.subject = subject;
        this.subscribed = subscribed;

        // The two-argument constructor passes true, so the callback fires by default; if
        // ChatManager has no callback, the call is skipped.
        if (emitImCallback) {
            ImCallbacks callback = ChatManager.getCallback();
            if (null != callback) {
                callback.onSubscriberChanged(subject, subscribed);
            }
        }
    }
}
