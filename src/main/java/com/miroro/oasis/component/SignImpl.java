/*
 * Sets up a security library at init, tagging it with the channel from DeviceComponent, and
 * exposes token and signing helpers. sign hashes the concatenated inputs with HashUtil.
 * getSecurityToken asks the library's security body component for a token. wsign builds one shared
 * ContextHolder on first use.
 */
package com.miroro.oasis.component;

import android.app.Application;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.alibaba.wireless.security.context.ContextHolder;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.securitybody.ISecurityBodyComponent;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.DeviceComponent;
import tv.miroro.basis.router.facade.component.SignComponent;
import tv.miroro.internal.core.crypto.HashUtil;

public class SignImpl implements SignComponent {
    private ContextHolder securitySignature;

    @Override
    public void init(Application application) {
        try {
            DeviceComponent channelService = Router.getInstance().getComponent(DeviceComponent.class);
            // An empty channel is used when no DeviceComponent is registered.
            SecurityGuardManager.setGlobalUserData("Channel", channelService != null ? channelService.getApkSource() : "");
            SecurityGuardManager.getInstance(new ContextWrapper(application));
        } catch (Exception e) {
            // Failures are logged, not rethrown, so a failed setup does not stop the application
            // from starting.
            Router.getLogger().error("Router", "SecurityGuardManager init failed", e);
        }
    }

    @Override
    public void destroy() {

    }

    public String getSecurityToken() {
        // Stays null when the component is missing or the call throws, so callers must handle a
        // null token.
        String token = null;
        try {
            ISecurityBodyComponent securityGuardManager = SecurityGuardManager.getInstance(Router.getContext()).getSecurityBodyComp();
            if (securityGuardManager != null) {
                token = securityGuardManager.getSecurityBodyDataEx(null, null, "0335", null, 4, 0);
            }
        } catch (Exception e) {
            Router.getLogger().error("Router", "SecurityGuardManager getSecurityToken failed", e);
        }
        return token;
    }

    @Override
    public String sign(String appSign, String signUrl) {
        // Input order matters: sign("a", "/b") hashes "a/b".
        return HashUtil.hash(appSign + signUrl);
    }

    @Override
    public String wsign(String wsignUrl) {
        // Null or empty input is returned unchanged, before any holder is created.
        if (TextUtils.isEmpty(wsignUrl)) {
            return wsignUrl;
        }
        if (securitySignature == null) {
            // The second check inside the lock stops two racing threads from each building a
            // holder.
            synchronized (this) {
                if (securitySignature == null) {
                    securitySignature = new ContextHolder(Router.getContext());
                }
            }
        }
        return null;
    }
}
