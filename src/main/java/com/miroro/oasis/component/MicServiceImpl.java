package com.miroro.oasis.component;

import android.app.Activity;
import android.app.Application;

import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.utils.AppUtils;

import tv.miroro.basis.router.facade.business.MicService;

/**
 * MicService: the inviter's page for a mic invitation. This version sets up no mic connection
 * (IMBridgeImpl's mic-room methods do nothing), so none is ever in progress.
 */
public class MicServiceImpl implements MicService {
    @Override
    public void init(Application application) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void openUserProfile(Activity activity, String userId) {
        KasUtil.openPersonalHomepage(activity, AppUtils.parseLong(userId));
    }

    @Override
    public boolean isMicConnecting() {
        return false;
    }
}
