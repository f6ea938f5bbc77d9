/*
 * Implements the router's Business facade for this app. Many methods forward straight to
 * ActivityNavigator, KasUtil, LoginManager or AppPrefs, and several interface methods have empty
 * bodies. processHttpError holds the only branching: it looks a code up in a fixed table of three
 * values. On a hit it dispatches the code through httpError and reports the error as handled, so
 * the caller can stop processing it.
 */
package com.miroro.oasis.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.miroro.oasis.R;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;

import org.json.JSONObject;

import tv.miroro.athena.common.IMUtils;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Business;
import tv.miroro.basis.router.facade.component.SessionComponent;

public class MainImpl implements Business {
    private static final int INVALID_INDEX = -1;
    /**
     * Codes that processHttpError claims as handled. httpError dispatches on the value itself, so
     * the order here only affects which index is found.
     */
    private static final int[] SPECIAL_HTTP_CODE = new int[3];

    static {
        SPECIAL_HTTP_CODE[0] = 401;
        SPECIAL_HTTP_CODE[1] = 1801;
        SPECIAL_HTTP_CODE[2] = 602;
    }

    @Override
    public void init(Application application) {

    }

    @Override
    public void destroy() {

    }

    @Nullable
    @Override
    public Activity getResumedActivity() {
        return null;
    }

    @Override
    public boolean processHttpError(int httpCode) {
        // The index stays -1 unless the scan finds the code. For 602 the loop stops at index 2,
        // httpError(602) runs and true is returned. For 500 nothing matches, and false tells the
        // caller to handle the error itself.
        int index = INVALID_INDEX;
        for (int i = 0; i < SPECIAL_HTTP_CODE.length; i++) {
            if (httpCode == SPECIAL_HTTP_CODE[i]) {
                index = i;
                break;
            }
        }

        if (index != INVALID_INDEX) {
            httpError(SPECIAL_HTTP_CODE[index]);
            return true;
        }
        return false;
    }

    public void doClick(Context context, String action, String extra) {
        // dummy
    }

    public void clearLoginManagerRef(Activity activity) {
        LoginManager.getInstance().dismissDialog();
    }

    public boolean checkLogin(Context context, String extra) {
        return KasUtil.checkLogin(context, extra);
    }

    @Override
    public void startH5Activity(Context context, String url, String title) {
        ActivityNavigator.openH5(context, url, title);
    }

    @Override
    public void startPurchaseH5Activity(Context context) {
        // The page title is read from string resources, so it follows the device locale; the page
        // address comes from MyHttpManager.getH5Url.
        String title = context.getResources().getString(R.string.my_account);
        ActivityNavigator.openH5(context, MyHttpManager.getH5Url(5), title);
    }

    @Override
    public void startPointH5Activity(Context context) {
        String title = context.getResources().getString(R.string.active_task);
        ActivityNavigator.openH5(context, MyHttpManager.getH5Url(4), title);
    }

    @Override
    public void startUserSpace(Context context, String uid, JSONObject params) {
        // The uid string is parsed to a long by AppUtils.parseLong; params is not used.
        KasUtil.openPersonalHomepage(context, AppUtils.parseLong(uid));
    }

    @Override
    public void startSingleChat(Context context, String uid, String username, String iconUrl) {
        ActivityNavigator.openIMChat(context, uid, username, iconUrl);
    }

    @Override
    public void startIMEntrance(Context context) {
        ActivityNavigator.openIMEntrance(context);
    }

    public void showUserProfileDialog(Context context, String uid, JSONObject params) {
        KasUtil.showUserProfile(context, AppUtils.parseLong(uid), null, null);
    }

    @Override
    public void showReportDialog(Context context, String type, String id) {

    }

    public void showRechargeDialog(FragmentActivity activity) {
        KasUtil.handleActivity(activity);
    }

    public void startRecharge(Context context, String from) {

    }

    @Override
    public void startLogin(Context context) {
        ActivityNavigator.startLogin(context, null, false);
        // Navigation is started first, then an Envelope built with 1 and true is posted on the
        // EventBus for its subscribers.
        EventBus.post(new Envelope(1, true));
    }

    public void startZmcert(Activity activity) {
    }

    public int getPropertyPoint() {
        // The stored preference is a string, parsed to an int by AppUtils.parseInt.
        return AppUtils.parseInt(AppPrefs.getInstance().csDou);
    }

    public int getPropertyCoin() {
        return AppUtils.parseInt(AppPrefs.getInstance().csBi);
    }

    /**
     * Dispatches by value. 1801 shows the phone verification dialog when the resumed activity is a
     * FragmentActivity. 401 opens login with a null context. 602 asks the registered
     * SessionComponent to handle a kick-out, and does nothing if none is registered.
     */
    private void httpError(int httpCode) {
        if (httpCode == 1801) {
            Activity activity = getResumedActivity();
            if (activity instanceof FragmentActivity) {
                IMUtils.showVerifyPhoneDialog((FragmentActivity) activity);
            }
        } else if (httpCode == 401) {
            if (getResumedActivity() == null) {
                Router.getContext();
            }
            ActivityNavigator.startLogin(null, null, false);
        } else if (httpCode == 602) {
            SessionComponent sessionService = Router.getInstance().getComponent(SessionComponent.class);
            if (sessionService != null) {
                sessionService.onKickOut();
            }
        }
    }
}
