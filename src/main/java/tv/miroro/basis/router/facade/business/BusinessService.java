package tv.miroro.basis.router.facade.business;

import android.app.Activity;
import android.content.Context;

import tv.miroro.basis.router.facade.component.BaseComponent;

/**
 * App work the chat screens start: invitations and picking a user.
 */
public interface BusinessService extends BaseComponent {
    /** Gets the app ready before an accepted invitation is joined. */
    void prepare();

    void sendInviteNotice(Context context, String userId);

    /** Opens the user picker; the result comes back to activity under requestCode. */
    void startForResult(Activity activity, String peerId, int requestCode);
}
