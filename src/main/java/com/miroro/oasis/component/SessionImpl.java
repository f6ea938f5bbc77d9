package com.miroro.oasis.component;

import android.app.Application;

import com.miroro.oasis.session.LoginManager;

import tv.miroro.basis.router.facade.component.SessionComponent;

/**
 * SessionComponent: a kick-out ends the session as an IM logout does.
 */
public class SessionImpl implements SessionComponent {
    @Override
    public void init(Application application) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onKickOut() {
        LoginManager.getInstance().logout(null, "IM");
    }
}
