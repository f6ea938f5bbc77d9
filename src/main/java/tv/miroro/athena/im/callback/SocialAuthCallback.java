/*
 * Host-side social actions: answering a group application with the result delivered to the
 * callback, and starting or prompting QQ authorization.
 */
package tv.miroro.athena.im.callback;

import android.content.Context;

import tv.miroro.basis.router.facade.callback.ApiActionCallback;

public interface SocialAuthCallback {
    void agreeOrRefuseGroupApplication(int zuesCode, int agree, ApiActionCallback callback);

    void qqAuth(final Context context, boolean forceGzone);

    void showQQAuthDialog(String from);
}
