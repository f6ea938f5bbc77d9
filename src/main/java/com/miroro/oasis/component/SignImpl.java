package com.miroro.oasis.component;

import android.app.Application;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.alibaba.wireless.security.context.a_2;
import com.alibaba.wireless.security.open.c_2;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.ChannelProvider;
import tv.miroro.basis.router.facade.component.SignComponent;
import tv.miroro.internal.core.crypto.HashUtil;

/**
 * SignComponent. sign hashes the concatenated inputs with HashUtil.
 */
public class SignImpl implements SignComponent {
    private a_2 securitySignature;

    @Override
    public void init(Application application) {
        try {
            ChannelProvider channelService = Router.getComponents().getComponent(ChannelProvider.class);
            // An empty channel is used when no ChannelProvider is registered.
            c_2.a("Channel", channelService != null ? channelService.getApkSource() : "");
            c_2.a(new ContextWrapper(application));
        } catch (Exception e) {
            // Init failures are logged and swallowed so startup continues. Later token calls may
            // then return null.
            Router.getLogger().error("Router", "SecurityGuardManager init failed", e);
        }
    }

    @Override
    public void destroy() {

    }

    public String getSecurityToken() {
        // Stays null when the manager is unavailable or the call throws.
        String token = null;
        try {
            com.alibaba.wireless.security.open.l.a_2 securityGuardManager = c_2.a(Router.getContext()).a();
            if (securityGuardManager != null) {
                token = securityGuardManager.a(null, null, "0335", null, 4, 0);
            }
        } catch (Exception e) {
            Router.getLogger().error("Router", "SecurityGuardManager getSecurityToken failed", e);
        }
        return token;
    }

    @Override
    public String sign(String appSign, String signUrl) {
        // Order matters: appSign "k" and signUrl "/a" hash the string "k/a".
        return HashUtil.hash(appSign + signUrl);
    }

    @Override
    public String wsign(String wsignUrl) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(wsignUrl)) {
            return wsignUrl;
        }
        if (securitySignature == null) {
            // Created lazily, at most once, under the lock.
            synchronized (this) {
                if (securitySignature == null) {
                    securitySignature = new a_2(Router.getContext());
                }
            }
        }
        return null;
    }
}
