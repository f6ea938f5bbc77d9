/*
 * Starts app screens from any Context. Web pages go to H5Activity with their options packed into a
 * nested bundle, and the account screen opens behind a one-time guard on LoginManager.generation.
 * The IM entrance screen receives an IMEvent, and both IM entry points funnel through
 * launchIMEntrance, which requires a login and connects IM before the screen starts.
 */
package com.miroro.oasis.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.H5Activity;
import com.miroro.oasis.ui.activity.login.AccountActivity;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.ui.activity.IMEntranceActivity;
import tv.miroro.widget.res.PageTransitions;

public class ActivityNavigator {

    public static void openH5(Context context, String url, String title) {
        // Plain pages get no refresh, no novice agreement mode and no full screen.
        openH5WithOptions(context, url, title, false, false, false);
    }

    public static void openH5WithOptions(Context context, String url, String title, boolean enableRefresh, boolean noviceUserAgreement, boolean fullScreen) {
        if (AppUtils.isNullOrNullString(url)) {
            LogUtils.error("Activities", "url is empty!");
            return;
        }
        LogUtils.info("Activities", "h5 url = " + url);
        Intent intent = new Intent(context, H5Activity.class);
        Bundle bundle = new Bundle();
        // H5Activity must read these keys from the bundle stored under the "extra" intent key, not
        // from top-level extras; mCanBack is always true here.
        bundle.putString("mH5Url", url);
        bundle.putString("mTitle", title);
        bundle.putBoolean("mCanBack", true);
        bundle.putBoolean("mEnableRefresh", enableRefresh);
        bundle.putBoolean("mNoviceUserAgreement", noviceUserAgreement);
        bundle.putBoolean("mFullScreen", fullScreen);
        intent.putExtra("extra", bundle);
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (fullScreen) {
            KasUtil.skipTransitionAnimation(context);
        }
    }

    public static void startLogin(Context context, String extra, boolean clearTask) {
        LogUtils.debug("startLogin", "startLogin content=" + context);
        // The first call raises generation from 0 to 1 and opens AccountActivity; while generation
        // stays above 0, later calls return at once.
        if (LoginManager.generation > 0) {
            return;
        }
        LoginManager.generation = LoginManager.generation + 1;
        // A null context falls back to the application from ConfigManager.
        AccountActivity.start(context == null ? ConfigManager.getApplication() : context);
    }

    public static void openIMEntrance(Context context) {
        IMEvent event = new IMEvent();
        event.sequence = -1;
        launchIMEntrance(context, event);
    }

    private static void launchIMEntrance(Context context, IMEvent event) {
        if (context == null) {
            return;
        }
        // If KasUtil.checkLogin returns false, IM is not connected and no screen starts.
        if (!KasUtil.checkLogin(context, null)) {
            return;
        }
        KasUtil.connectIM();
        Intent intent = new Intent(context, IMEntranceActivity.class);
        intent.putExtra("imevent", event);
        context.startActivity(intent);
        PageTransitions.fadeBottomActivity(context, true);
    }

    /**
     * 私聊
     */
    public static void openIMChat(Context context, String id, String nickName, String chatImage) {
        ChatSessionManager.getInstance().getContact(id);
        IMEvent event = new IMEvent();
        // The contact id goes into nickname and the display name into extraText, so the receiving
        // screen reads them from those fields.
        event.state = 1;
        event.sequence = 2;
        event.nickname = id;
        event.extraText = nickName;
        event.avatarUrl = chatImage;
        event.ownerId = "all";
        launchIMEntrance(context, event);
    }
}
