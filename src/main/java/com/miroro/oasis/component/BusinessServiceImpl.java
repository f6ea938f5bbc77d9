package com.miroro.oasis.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.miroro.oasis.R;

import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.basis.router.facade.business.BusinessService;

/**
 * BusinessService: what the chat's mic invitations ask of the app. Joining an accepted invitation
 * goes on in IMBridgeImpl's mic-room methods, and this version has no user picker.
 */
public class BusinessServiceImpl implements BusinessService {
    @Override
    public void init(Application application) {
    }

    @Override
    public void destroy() {
    }

    /**
     * Nothing to get ready: the join that follows ends in IMBridgeImpl.
     */
    @Override
    public void prepare() {
    }

    /**
     * Tells the inviter, in a chat text, that the invitation is not taken up.
     */
    @Override
    public void sendInviteNotice(Context context, String userId) {
        ImApi.sendMessage(KasImMessage.buildTextMessage(context.getString(R.string.im_mic_invite_declined), userId, null), null);
    }

    /**
     * No user picker in this version, so nothing opens and no result comes back.
     */
    @Override
    public void startForResult(Activity activity, String peerId, int requestCode) {
    }
}
