/*
 * Routes navigation requests from the chat module to screens outside it. Most methods look up the
 * Business component from the Router singleton on each call and pass their arguments through
 * unchanged. The two mic-room methods go through ChatManager's callback instead. openLogin is the
 * only method that changes its arguments: it replaces a context that is not an Activity before
 * forwarding it.
 */
package tv.miroro.athena.common;

import android.app.Activity;
import android.content.Context;

import com.miroro.imclient.nav.NavItem;

import java.util.Map;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Business;

/**
 * Static wrappers over Business. Each call silently does nothing when the router has no
 * such service registered.
 */
public class ActivityNavigator {
    /**
     * The component is looked up again on every call rather than cached, so a Business registered
     * after this class is first used is still found.
     */
    public static void openH5Page(Context context, String url, String sourceView) {
        Business basicService = Router.getInstance().getComponent(Business.class);
        if (basicService != null) {
            basicService.startH5Activity(context, url, sourceView);
        }
    }

    public static void openIMEntrance(Context context) {
        Business basicService = Router.getInstance().getComponent(Business.class);
        if (basicService != null) {
            basicService.startIMEntrance(context);
        }
    }

    public static void openSingleChat(Context context, String kasId, String nickname, String sourceView) {
        Business basicService = Router.getInstance().getComponent(Business.class);
        if (basicService != null) {
            basicService.startSingleChat(context, kasId, nickname, sourceView);
        }
    }

    /**
     * Unlike the other methods, this one and startMicLive check for nothing. They call
     * ChatManager's callback directly.
     */
    public static void joinMicRoomFromInvitation(Context context, NavItem navItem) {
        ChatManager.getCallback().startJoinMicRoomFromInvitation(context, navItem);
    }

    /**
     * stateMap is passed to the callback as given; nothing here reads or copies it.
     */
    public static void startMicLive(Context context, NavItem navItem, Map<String, String> stateMap) {
        ChatManager.getCallback().startMicLive(context, navItem, stateMap);
    }

    /**
     * viewer and jsonObject are forwarded unchanged, and Business alone decides how they are used.
     */
    public static void openUserSpace(Context context, String viewer, JSONObject jsonObject) {
        Business basicService = Router.getInstance().getComponent(Business.class);
        if (basicService != null) {
            basicService.startUserSpace(context, viewer, jsonObject);
        }
    }

    public static void showReportDialog(Context context, String reportType, String reporter) {
        Business basicService = Router.getInstance().getComponent(Business.class);
        if (basicService != null) {
            basicService.showReportDialog(context, reportType, reporter);
        }
    }

    /**
     * Unlike the other methods, this one picks a better context before forwarding, so a login
     * screen can start from a non-Activity caller.
     */
    public static void openLogin(Context context) {
        Business basicService = Router.getInstance().getComponent(Business.class);
        if (basicService == null) {
            return;
        }
        // An Activity argument is kept as given. Any other context, including null, is replaced by
        // the activity that Business reports as resumed.
        if (!(context instanceof Activity)) {
            context = basicService.getResumedActivity();
        }
        // If no activity is resumed, the router's context is used instead. For example, an
        // application context passed while no activity is resumed ends up as Router.getContext().
        if (context == null) {
            context = Router.getContext();
        }
        basicService.startLogin(context);
    }

    public static void openPointH5(Context context) {
        Business basicService = Router.getInstance().getComponent(Business.class);
        if (basicService != null) {
            basicService.startPointH5Activity(context);
        }
    }

    /**
     * Like openPointH5, this method takes only a context and returns nothing, so the caller cannot
     * tell whether a page was opened.
     */
    public static void openPurchaseH5(Context context) {
        Business basicService = Router.getInstance().getComponent(Business.class);
        if (basicService != null) {
            basicService.startPurchaseH5Activity(context);
        }
    }
}
