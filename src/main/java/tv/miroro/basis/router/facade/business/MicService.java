package tv.miroro.basis.router.facade.business;

import android.app.Activity;

import tv.miroro.basis.router.facade.component.BaseComponent;

/**
 * Voice (mic) room state and pages, as mic invitations reach them.
 */
public interface MicService extends BaseComponent {
    void openUserProfile(Activity activity, String userId);

    /** True while a mic connection is being set up. */
    boolean isMicConnecting();
}
