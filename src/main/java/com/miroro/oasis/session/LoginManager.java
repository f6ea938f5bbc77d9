/*
 * Keeps the app's login session in one lazily created instance: the constructor restores the
 * stored token and a starting loginStage, loginByToken and logout call MyHttpManager, and network
 * results flow into onLoginSuccess or onLoginFailure. Those persist the token and user into
 * AppPrefs, post Envelope events on EventBus and queue LoginResult messages to a DelayedHandler,
 * whose callback shows or dismisses the single ProgressDialog and shows toasts. A message reaches
 * the UI only when its LoginResult carries a context. loginStage moves between negative codes: -1
 * no stored token, -2 request running, -3 logged in other than as type 7, -4 failed or manual
 * login needed, -5 type-7 login.
 */
package com.miroro.oasis.session;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.miroro.oasis.R;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.bean.LoginResponse;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.constants.ParserRet;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.myhttp.UserInfoParser;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.utils.ActivityNavigator;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.DelayedHandler;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.tencent.bugly.crashreport.CrashReport;

import tv.miroro.basis.http.HttpConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginManager {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object; reset sets
     * it back to null so the next getInstance builds a new one.
     */
    private static volatile LoginManager instance;
    /**
     * Static and shared across instances; release sets it to null and nothing in this class
     * re-creates it, so after reset any reader must handle null.
     */
    public static List<Object> pending = new ArrayList();
    /**
     * Static; release and every successful login set it back to 0.
     */
    public static int generation = 0;
    /**
     * At most one dialog at a time: every branch that creates a new one first dismisses the old
     * one, and dismissDialog and release also clear it.
     */
    private ProgressDialog progressDialog;
    /**
     * Disposed and cleared when logout succeeds (message 16) and on release.
     */
    private io.reactivex.disposables.Disposable disposable;
    /**
     * Cached user; null means not loaded yet, and getUserInfo fills it lazily from AppPrefs.
     */
    private MyUserInfo userInfo;
    private DelayedHandler handler;
    /**
     * Volatile because network callbacks write it and other threads may read it; it starts at -1
     * before the constructor adjusts it.
     */
    private volatile int loginStage = -1;

    private LoginManager() {
        LogUtils.debug("LoginManager", "LoginManager<-----");
        // Each message is expected to carry a LoginResult in obj; a message with any other obj is
        // ignored by every case.
        this.handler = new DelayedHandler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Any exception, for example from showing or dismissing a dialog whose window is
                // gone, is logged here instead of escaping the handler.
                try {
                    switch(msg.what) {
                        // Login success: the dialog is dismissed only while its Activity is alive,
                        // because dismissing a dialog attached to a finished Activity can fail.
                        case 11:
                            Object obj = msg.obj;
                            if (obj != null && obj instanceof LoginResult) {
                                LoginResult loginResult = (LoginResult)obj;
                                if (LoginManager.this.progressDialog != null && LoginManager.this.isActivityAlive(loginResult.context)) {
                                    LoginManager.this.progressDialog.dismiss();
                                }

                                if (loginResult.context != null) {
                                    LogUtils.debug("LoginManager", "login success");
                                }
                            }
                            break;
                        // Login failure: after the dialog closes, the server's message is toasted
                        // when it is non-empty, otherwise the generic failure string.
                        case 12:
                            obj = msg.obj;
                            if (obj == null || !(obj instanceof LoginResult)) {
                                break;
                            }

                            LoginResult loginFailure = (LoginResult)obj;
                            if (LoginManager.this.isActivityAlive(loginFailure.context) && LoginManager.this.progressDialog != null) {
                                LoginManager.this.progressDialog.dismiss();
                            }

                            if (loginFailure.context == null) {
                                break;
                            }

                            if (!AppUtils.isNullOrNullString(loginFailure.errorMessage)) {
                                ToastUtils.show(loginFailure.context, loginFailure.errorMessage);
                            } else {
                                ToastUtils.showRes(loginFailure.context, R.string.um_fail_login);
                            }
                            break;
                        // Shows the "logging in" spinner; only an Activity context can host the
                        // dialog, so any other context clears progressDialog and later dismiss
                        // calls skip it.
                        case 13:
                            obj = msg.obj;
                            if (obj != null && obj instanceof LoginResult) {
                                Context context = ((LoginResult)obj).context;
                                if (context != null && context instanceof Activity) {
                                    if (LoginManager.this.progressDialog != null) {
                                        LoginManager.this.progressDialog.dismiss();
                                    }

                                    LoginManager.this.progressDialog = new ProgressDialog(context);
                                    if (LoginManager.this.progressDialog != null) {
                                        LoginManager.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        LoginManager.this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        LoginManager.this.progressDialog.setMessage(context.getText(R.string.um_logining));
                                        LoginManager.this.progressDialog.setCancelable(true);
                                        LoginManager.this.progressDialog.show();
                                    }
                                } else {
                                    LoginManager.this.progressDialog = null;
                                }
                            }
                            break;
                        // Shows the logout spinner; unlike case 13, it also requires that the
                        // Activity is not finishing or destroyed.
                        case 15:
                            obj = msg.obj;
                            if (obj != null && obj instanceof LoginResult) {
                                Context context = ((LoginResult)obj).context;
                                if (LoginManager.this.isActivityAlive(context)) {
                                    if (LoginManager.this.progressDialog != null) {
                                        LoginManager.this.progressDialog.dismiss();
                                    }

                                    LoginManager.this.progressDialog = new ProgressDialog(context);
                                    LoginManager.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    LoginManager.this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    LoginManager.this.progressDialog.setMessage(context.getText(R.string.login_out_ing));
                                    LoginManager.this.progressDialog.setCancelable(true);
                                    LoginManager.this.progressDialog.show();
                                } else {
                                    LoginManager.this.progressDialog = null;
                                }
                            }
                            break;
                        // Logout success: toasts success and disposes any held subscription.
                        case 16:
                            obj = msg.obj;
                            if (obj != null && obj instanceof LoginResult) {
                                LoginResult logoutSuccess = (LoginResult)obj;
                                if (LoginManager.this.progressDialog != null && LoginManager.this.isActivityAlive(logoutSuccess.context)) {
                                    LoginManager.this.progressDialog.dismiss();
                                }

                                if (logoutSuccess.context != null) {
                                    ToastUtils.showRes(logoutSuccess.context, R.string.um_logout_successful);
                                }

                                if (LoginManager.this.disposable != null) {
                                    LoginManager.this.disposable.dispose();
                                    LoginManager.this.disposable = null;
                                }
                            }
                            break;
                        // Logout failure always toasts the fixed failure string;
                        // LoginResult.errorMessage is not read here.
                        case 17:
                            obj = msg.obj;
                            if (obj == null || !(obj instanceof LoginResult)) {
                                break;
                            }

                            LoginResult logoutFailure = (LoginResult)obj;
                            if (LoginManager.this.progressDialog != null && LoginManager.this.isActivityAlive(logoutFailure.context)) {
                                LoginManager.this.progressDialog.dismiss();
                            }

                            if (logoutFailure.context != null) {
                                ToastUtils.showRes(logoutFailure.context, R.string.um_logout_fail);
                            }
                    }
                } catch (Exception e) {
                    LogUtils.error("LoginManager", "handleMessage error=" + e.toString());
                }
                // Returning false lets the Handler's own handleMessage run after this callback, as
                // Handler.Callback defines.
                return false;
            }
        });
        if (!AppUtils.isNullOrNullString(AppPrefs.getInstance().getLastToken())) {
            // The stored token is the session token until a login replaces it.
            MyHttpManager.token = AppPrefs.getInstance().getLastToken();
            // Stored login type 4 restores stage -3 and type 7 restores -5; any other type keeps
            // the initial -1 even though a token is present.
            if (AppPrefs.getInstance().getLoginType() == 4) {
                this.setLoginStage(-3);
            } else if (AppPrefs.getInstance().getLoginType() == 7) {
                this.setLoginStage(-5);
            }
        } else {
            this.setLoginStage(-1);
        }

        LogUtils.debug("LoginManager", "LoginManager----->");
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from building two instances.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized(LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }

        return instance;
    }

    /**
     * After reset, the next getInstance runs the constructor again, so the token and stage are
     * read fresh from AppPrefs.
     */
    public static void reset() {
        if (instance != null) {
            instance.release();
        }

        instance = null;
    }

    /**
     * Queued messages are removed before handler is nulled, so no pending 11–17 message runs
     * afterwards; network callbacks check handler for null, so late responses queue nothing.
     */
    private void release() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        if (this.disposable != null) {
            this.disposable.dispose();
            this.disposable = null;
        }

        if (pending != null) {
            pending = null;
        }

        generation = 0;
    }

    /**
     * Unlike release, this keeps the handler, but it still drops every queued message, including a
     * pending success or failure toast.
     */
    public void dismissDialog() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    /**
     * Reads the field rather than getUserInfo, so it returns false until the cache is loaded;
     * login types 0 and 7 also give false, while any other type, such as 4, gives true.
     */
    public boolean isThirdPartyLogin() {
        return this.userInfo != null && this.userInfo.mLoginType != 0 && this.userInfo.mLoginType != 7;
    }

    public void clearUserInfo() {
        this.userInfo = null;
    }

    /**
     * Never returns null: when AppPrefs has no user, a blank MyUserInfo is cached and returned
     * until setUserInfo or clearUserInfo replaces it.
     */
    public MyUserInfo getUserInfo() {
        if (this.userInfo == null) {
            this.userInfo = AppPrefs.getInstance().getUserInfo();
            if (this.userInfo == null) {
                this.userInfo = new MyUserInfo();
            }
        }

        return this.userInfo;
    }

    public void setUserInfo(MyUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getLoginStage() {
        return this.loginStage;
    }

    public void setLoginStage(int loginStage) {
        this.loginStage = loginStage;
    }

    /**
     * Whether an earlier login left a token that loginByToken can use.
     */
    public boolean hasLoginToken() {
        return !AppUtils.isNullOrNullString(AppPrefs.getInstance().getLastToken());
    }

    /**
     * Reads the cached field directly, so it returns false before anything loads userInfo, even if
     * AppPrefs holds a user.
     */
    public boolean isUserLoggedIn() {
        String userId = this.userInfo != null ? this.userInfo.mUserID : null;
        return !AppUtils.isNullOrNullString(userId);
    }

    /**
     * Stored types 4, 1 and 2 take the token path; any other type, including 7, ends at stage -4
     * and opens the login screen. The context is not passed on to loginByToken, so a token login
     * queues no dialog or toast.
     */
    public void login(final Context context) {
        LogUtils.debug("LoginManager", "login");
        this.setLoginStage(-2);
        final int loginType = AppPrefs.getInstance().getLoginType();
        if (loginType != 4 && loginType != 1 && loginType != 2) {
            this.setLoginStage(-4);
            ActivityNavigator.startLogin(context, null, false);
        } else {
            this.loginByToken(context, null);
        }

    }

    /**
     * The context argument is not stored in loginResult, so its context stays null and
     * onLoginSuccess and onLoginFailure queue no handler messages; only the stage, the persisted
     * state and EventBus events change. The type is forwarded to getLoginToken.
     */
    public void loginByToken(final Context context, final String type) {
        LogUtils.debug("LoginManager", "loginByToken ---->");
        this.setLoginStage(-2);
        final LoginResult loginResult = new LoginResult();
        loginResult.autoLogin = false;
        MyHttpManager.getInstance().getLoginToken(new HttpCallback() {
            // A response counts as a login only when the parser's rc is 0 and it yields a
            // MyUserInfo; onLoginSuccess then replaces the cached user, so the login type, the
            // username and any third-party source and openId are copied onto the new object first.
            @Override
            public void onSuccess(String response, JSONObject obj) {
                ParserRet ret = UserInfoParser.parse(obj, true);
                MyUserInfo ui = (MyUserInfo)ret.mData;
                if (ret.mRc == 0 && ui != null) {
                    LogUtils.debug("LoginManager", "login succeed");
                    ui.mLoginType = AppPrefs.getInstance().getLoginType();
                    ui.mUsername = LoginManager.this.getUserInfo().mUsername;
                    MyUserInfo uiBefore = LoginManager.getInstance().getUserInfo();
                    // The third-party fields carry over only when both are present: a source above
                    // 0 and a non-empty openId.
                    if (uiBefore != null && uiBefore.mSource > 0 && !AppUtils.isNullOrNullString(uiBefore.openId)) {
                        ui.mSource = uiBefore.mSource;
                        ui.openId = uiBefore.openId;
                        LogUtils.debug("LoginManager", "loginByToken set thirdparty source=" + ui.mSource + ",openId=" + ui.openId);
                    }

                    loginResult.userInfo = ui;
                    LoginManager.this.onLoginSuccess(6, loginResult);
                } else {
                    LogUtils.error("LoginManager", "login failed rc=" + ret.mRc + " msg=" + ret.mMessage);
                    // Calls this callback's own onError, so a rejected response takes the same
                    // failure path as a network error.
                    this.onError(ret.mRc, ret.mMessage);
                }

                // This runs whether the login succeeded or failed; a null parse result or missing
                // data skips the event.
                LoginResponse resp = JsonUtils.fromJsonSafe(response, LoginResponse.class);
                if (resp != null && resp.getData() != null && resp.getData().getStage() == 1) {
                    EventBus.post(new Envelope(9));
                }

            }

            // Login type 6 is passed to onLoginFailure, which ignores it when it builds its
            // message.
            @Override
            public void onError(int code, String message) {
                loginResult.errorCode = code;
                loginResult.errorMessage = message;
                LoginManager.this.onLoginFailure(6, loginResult);
            }

            @Override
            public void onFinish() {
            }
        }, type);
    }

    /**
     * When from is "IM", the dialog, the navigation and the server logout are all skipped, and
     * only the local teardown at the end runs.
     */
    public void logout(final Context context, String from) {
        if (from == null || !from.equals("IM")) {
            LoginResult data = new LoginResult();
            data.context = context;
            if (this.handler != null) {
                // When context is the Activity that is finished just below, case 15 later finds it
                // finishing and only clears progressDialog.
                Message msg = this.handler.obtainMessage(15);
                msg.obj = data;
                this.handler.sendDelayed(msg, 50L);
            }

            // The origin is passed to the login screen as a JSON string under the "_fromView" key.
            ActivityNavigator.startLogin(context, KasUtil.toJsonString(new Object[]{"_fromView", from}), false);
            if (context instanceof Activity) {
                ((Activity)context).finish();
            }

            MyHttpManager.getInstance().logout(new HttpCallback() {
                // The same data object is reused for the result message; a response without a
                // "code" field defaults to -1 and is handled as a failure (17).
                @Override
                public void onSuccess(String response, JSONObject obj) {
                    int code = obj.optInt("code", -1);
                    if (code != 0) {
                        if (LoginManager.this.handler != null) {
                            Message msg = LoginManager.this.handler.obtainMessage(17);
                            msg.obj = data;
                            LoginManager.this.handler.sendDelayed(msg, 50L);
                        }
                    } else if (LoginManager.this.handler != null) {
                        Message msg = LoginManager.this.handler.obtainMessage(16);
                        msg.obj = data;
                        LoginManager.this.handler.sendDelayed(msg, 50L);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (LoginManager.this.handler != null) {
                        data.errorMessage = message;
                        Message msg = LoginManager.this.handler.obtainMessage(17);
                        msg.obj = data;
                        LoginManager.this.handler.sendDelayed(msg, 50L);
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }

        // This teardown runs at once for every caller and does not wait for the server logout
        // response.
        UnityBridge.Ins().DestoryAllRole();
        AvatarResDownloadManager.getInstance().clearReady();
        EventBus.post(new Envelope(50, 0));
        KasUtil.logout();

    }

    /**
     * data.userInfo must be non-null, because ui.mToken is read without a check. The token is set
     * on MyHttpManager and persisted before the success event is posted.
     */
    public void onLoginSuccess(int loginType, LoginResult data) {
        LogUtils.debug("LoginManager", "onLoginSuccess");
        if (data == null) {
            return;
        }

        MyUserInfo ui = data.userInfo;
        this.userInfo = ui;
        MyHttpManager.getInstance();
        MyHttpManager.token = ui.mToken;

        AppPrefs.getInstance().setLastToken(ui.mToken);
        AppPrefs.getInstance().saveUserInfo(ui);
        AppPrefs.getInstance().setCsBi(String.valueOf(ui.mCoin), null);
        AppPrefs.getInstance().setCsDou(String.valueOf(ui.mPoint), null);
        if (this.userInfo != null) {
            CrashReport.setUserId(this.userInfo.mUserID);
        }

        if (this.handler != null && data.context != null) {
            Message msg = this.handler.obtainMessage(11);
            // arg1 carries the login type, but case 11 does not read it.
            msg.arg1 = loginType;
            msg.obj = data;
            this.handler.sendDelayed(msg, 50L);
        }

        // Success and failure both post code 0; listeners tell them apart by the Boolean payload,
        // and only success sets extra to the login type.
        Envelope envelope = new Envelope(0, true);
        envelope.extra = loginType;
        EventBus.post(envelope);
        if (ui.mUserAdorn != null) {
            AvatarResDownloadManager.getInstance().downloadOwnAdorn(ui.mUserAdorn);
        }
        // The base resources (the adorn's basic is the user's face data) are fetched at every login: a new
        // user, who has no adorn yet, builds the first look from them.
        AvatarResDownloadManager.prepareBaseRes(HttpConfig.getBaseResUrl());

        // loginByToken always passes 6, so a token login takes the else branch (stage -3 and an IM
        // connection) even when the stored type is 7.
        if (7 == loginType) {
            this.setLoginStage(-5);
            AppPrefs.getInstance().setRegisterTourist(true);
        } else {
            this.setLoginStage(-3);
            KasUtil.connectIM();
        }

        generation = 0;
    }

    /**
     * data must be non-null because data.context is read at once; arg1 is always 4, whatever
     * loginType is passed.
     */
    public void onLoginFailure(int loginType, LoginResult data) {
        LogUtils.debug("LoginManager", "onLoginFailture");
        if (this.handler != null && data.context != null) {
            Message msg = this.handler.obtainMessage(12);
            msg.arg1 = 4;
            msg.obj = data;
            this.handler.sendDelayed(msg, 50L);
        }

        EventBus.post(new Envelope(0, false));
        this.setLoginStage(-4);
    }

    /**
     * Replaces the in-memory and persisted token without touching the cached user or loginStage.
     */
    public void setAccessToken(String token) {
        MyHttpManager.getInstance();
        MyHttpManager.token = token;
        AppPrefs.getInstance().setLastToken(token);
    }

    /**
     * Returns false for null and for contexts that are not an Activity; below API 17, isDestroyed
     * is unavailable, so only isFinishing is checked.
     */
    private boolean isActivityAlive(Context context) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity)context;
            boolean destroyed = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                destroyed = activity.isDestroyed();
            }

            if (!activity.isFinishing() && !destroyed) {
                return true;
            }
        }

        return false;
    }

    /**
     * A per-request carrier passed from the network callbacks through onLoginSuccess or
     * onLoginFailure into handler messages; a null context means no UI message is queued.
     */
    public static class LoginResult {
        public Context context = null;
        public MyUserInfo userInfo = null;
        public boolean autoLogin = false;
        public String errorMessage;
        public int errorCode = 0;

        public LoginResult() { }
    }
}
