/*
 * Abstract bridge through which the IM module reaches the host app for login and init state,
 * network type, resource downloads, dialogs, activity lookup, unread counts and feedback. It also
 * inherits the ImNavigation and SocialAuthCallback contracts, so one concrete subclass supplies
 * navigation, social auth and these services together. The shared NOTIFY instance turns
 * notifications into events posted on EventBus, so listeners subscribe to the bus rather than
 * holding a notifier.
 */
package tv.miroro.athena.im.callback;

import android.app.Activity;
import android.content.Context;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.CancelListener;

import org.json.JSONObject;

import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;

public abstract class ImCallbacks implements ImNavigation, SocialAuthCallback {
    /**
     * Stateless and shared by all callers; each call posts a fresh BaseEvent, code 203 with no
     * payload for a refresh, code 16 with the uid as decimal text for a user update.
     */
    public static final EventNotifier NOTIFY = new EventNotifier() {
        @Override
        public void notifyRefresh() {
            EventBus.post(new BaseEvent(203, null));
        }

        @Override
        public void notifyUserUpdate(long uid) {
            EventBus.post(new BaseEvent(16, String.valueOf(uid)));
        }
    };

    public abstract boolean isMiroroInitialized();

    public abstract boolean isLogined();

    public abstract String getNetType();

    /**
     * Outcome is reported through the callback rather than a return value, as is also the case for
     * downloadUserAdorn.
     */
    public abstract void downloadPocketRes(String category, String name, ApiActionCallback callback);

    public abstract void onSubscriberChanged(String kasId, boolean subscribe);

    public abstract void sendExperssionByAgora(String message);

    public abstract boolean hasAdorn(Context context);

    public abstract void downloadUserAdorn(long userId, ApiActionCallback callback);

    public abstract boolean isInPartyRoom();

    public abstract Activity getResumedActivity();

    public abstract void doClickNavItem(Context context, NavItem navItem, JSONObject jsonObject);

    public abstract void showBindPhoneDialog(Context context, CancelListener cancelListener);

    public abstract void refreshIMUnreadCount(int count);

    public abstract void releaseLoginManager(Activity activity);

    public abstract void beLogout();

    public abstract void showPet(boolean sys);

    public abstract void onFriendOnLine(KasImContact contact);

    public abstract void antiAddictionDialog(String paymentUrl, int antiAddictionType);

    public abstract void onTDFeedback(Context context, int eventId);

    public abstract void feedback(String content);

    public abstract boolean isAppBackGround();
}
