/*
 * Turns account and profile actions from a view into MyHttpManager requests and routes each reply
 * back through onMessage or onError with the caller's tag. Login replies from register, code
 * login, WeChat and QQ go through saveLoginResult. It parses the user, settles its login type and
 * credentials, and hands it to LoginManager. Password, phone and reset replies store the new
 * access token before the view is told. Profile replies either refresh the cached MyUserInfo and
 * persist it through AppPrefs, or are parsed from the "data" field into beans. Requests that show
 * progress hide it on both the success and error paths.
 */
package com.miroro.oasis.ui.presenter;

import android.text.TextUtils;

import com.miroro.oasis.bean.LoginResponse;
import com.miroro.oasis.bean.ReportOption;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.bean.UserProfileCenterResponse;
import com.miroro.oasis.bean.UserProfileDetailResponse;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.constants.ParserRet;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.myhttp.UserInfoParser;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.base.BasePresenter;
import com.miroro.oasis.ui.base.BaseView;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPresenter extends BasePresenter {

    /**
     * The view inherited from BasePresenter is used by every callback below; only destroyAccount
     * checks it for null.
     */
    public AccountPresenter(BaseView baseView) {
        this.view = baseView;
    }

    /**
     * Parses a login reply and hands the user to LoginManager. A nonzero parser code or a missing
     * user sends onError with an empty tag and "no data".
     */
    private void saveLoginResult(String countryCode, String tempUsername, String tempPassword, JSONObject result) {
        saveLoginResult("", countryCode, tempUsername, tempPassword, result);
    }

    /**
     * Same as above, but onError receives the given tag. Returns true only when the login was saved.
     */
    private boolean saveLoginResult(String tag, String countryCode, String tempUsername, String tempPassword, JSONObject result) {
        MyUserInfo localUser;
        LoginManager.LoginResult loginResult = new LoginManager.LoginResult();
        loginResult.autoLogin = false;
        // The parser reports a result code in mRc and the user in mData. The cast relies on mData
        // being a MyUserInfo whenever it is present.
        ParserRet parserRet = UserInfoParser.parse(result, true);
        localUser = (MyUserInfo) parserRet.mData;
        if (parserRet.mRc == 0 && localUser != null) {
            // With no credentials, as in third-party login, an unset type 0 becomes 7, and any
            // type already in the reply is kept. With both username and password, the type is
            // forced to 4. With only a username, it falls back to the type saved in AppPrefs. With
            // only a password, the parsed type stays. For example, register with mobile "138..."
            // and password "pw" yields type 4.
            if (TextUtils.isEmpty(tempUsername) && TextUtils.isEmpty(tempPassword)) { //无用户名和密码
                if (localUser.mLoginType == 0) {
                    localUser.mLoginType = 7;
                }
            } else {
                if (!TextUtils.isEmpty(tempPassword) && !TextUtils.isEmpty(tempUsername)) {
                    localUser.mLoginType = 4;
                } else if (TextUtils.isEmpty(tempPassword) && !TextUtils.isEmpty(tempUsername)) {
                    localUser.mLoginType = AppPrefs.getInstance().getLoginType();
                }

                // Credentials are copied whenever either value is non-empty, so a missing password
                // is stored exactly as passed, replacing whatever the parser set.
                localUser.mPassword = tempPassword;
                localUser.mUsername = tempUsername;
                localUser.mCountryCode = countryCode;
            }
            loginResult.userInfo = localUser;
            // The type settled above is passed separately as well as inside the user carried by
            // loginResult.
            LoginManager.getInstance().onLoginSuccess(localUser.mLoginType, loginResult);
            return true;
        } else {
            view.onError(tag, parserRet.mRc, "no data");
            return false;
        }
    }

    /**
     * Reads data.token; if data or token is missing, the JSONException is printed and the
     * previously stored access token is left as it was.
     */
    private void saveToken(JSONObject result) {
        try {
            String token = result.getJSONObject("data").getString("token");
            LoginManager.getInstance().setAccessToken(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an SMS code for the mobile number; type and country code pass through unchanged,
     * and the view receives the unparsed JSON reply.
     */
    public void sendCaptcha(final String tag, String contryCode, String mobile, int type) {
        MyHttpManager.getInstance().sendSmsCode(mobile, type, contryCode, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Submits the entered code for the same mobile, type and country code; the view receives the
     * unparsed JSON reply.
     */
    public void checkCaptcha(final String tag, String contryCode, String mobile, int type, String code) {
        MyHttpManager.getInstance().verifyCaptcha(mobile, type, contryCode, code, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Shows progress under the tag, then sends the registration with the code as the captcha.
     */
    public void register(final String tag, final String countryCode, final String tempUsername, final String tempPassword, String code) {
        view.showProgress(tag);
        MyHttpManager.getInstance().register(tempUsername, tempPassword, countryCode, code, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                // The login is saved before the view sees success. If the reply has no valid user,
                // saveLoginResult has already sent onError with this tag, so only hideProgress
                // follows and onMessage is skipped.
                if (!saveLoginResult(tag, countryCode, tempUsername, tempPassword, result)) {
                    view.hideProgress();
                    return;
                }

                view.onMessage(tag, response);
                view.hideProgress();
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
                view.hideProgress();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Same reply handling as register, but no code is sent.
     */
    public void loginWithCode(final String tag, final String countryCode, final String tempUsername, final String tempPassword) {
        view.showProgress(tag);
        // Unlike register, the callback comes first, followed by username, password, country code
        // and a null final argument.
        MyHttpManager.getInstance().loginWithCodeRequest(new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                if (!saveLoginResult(tag, countryCode, tempUsername, tempPassword, result)) {
                    view.hideProgress();
                    return;
                }

                view.onMessage(tag, response);
                view.hideProgress();
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
                view.hideProgress();
            }

            @Override
            public void onFinish() {
            }
        }, tempUsername, tempPassword, countryCode, null);
    }

    /**
     * Registers the phone with its password and captcha: register's call, which hands its last
     * argument to MyHttpManager.register as the code.
     */
    public void registerByPhone(String tag, String countryCode, String mobile, String password, String captcha) {
        register(tag, countryCode, mobile, password, captcha);
    }

    /**
     * Binds a phone and password to the third-party account (source, openId) that logged in.
     */
    public void openBindPhone(final String tag, int source, String mobile, String password, String openId, String countryCode, String captcha) {
        // source is sent as its decimal string, so 2 becomes "2"; the view gets the raw response
        // text and no login is saved.
        MyHttpManager.getInstance().openBindPhone(String.valueOf(source), mobile, password, openId, countryCode, captcha, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, response);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Logs in with a WeChat union ID and access token. No progress is shown.
     */
    public void loginWithWeChat(final String tag, String unionId, String accessToken, String type) {
        MyHttpManager.getInstance().wechatLogin(unionId, accessToken, type, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                // The view is notified before the login is saved, the reverse of
                // register.
                view.onMessage(tag, response);

                // This calls the four-argument overload. A reply without a user therefore reaches
                // onError with an empty tag, not this request's tag, and only after onMessage has
                // already run. Empty credentials keep the server's login type or turn 0 into 7.
                saveLoginResult("", "", "", result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * unionId is not sent; only openId and source go to qqLogin. The reply is saved as a login
     * with no credentials.
     */
    public void loginWithQQ(final String tag, String unionId, String openId, String source) {
        MyHttpManager.getInstance().qqLogin(openId, source, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, response);
                // As in WeChat login, the view hears success before the save, and a failed save
                // errors with an empty tag.
                saveLoginResult("", "", "", result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Passes the channel, dial code, mobile and the appId, randstr and ticket values to
     * bindAccount unchanged. The raw response text goes to the view with nothing saved.
     */
    public void bindPhone(final String tag, int channel, String dial, String mobile, String appId, String randstr, String ticket) {
        MyHttpManager.getInstance().bindAccount(channel, dial, mobile, appId, randstr, ticket, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, response);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends oldPassword and password to updatePassword. On success the returned token is saved before
     * the view is told.
     */
    public void changePassword(final String tag, String oldPassword, String password) {
        view.showProgress(tag);
        MyHttpManager.getInstance().updatePassword(oldPassword, password, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                // The token is stored in LoginManager before the view reacts. A reply without
                // data.token still counts as success, and the old token is kept.
                saveToken(result);
                view.onMessage(tag, result);
                view.hideProgress();
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
                view.hideProgress();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same flow as changePassword, through updatePhone, which also takes the old and new phone codes.
     */
    public void changePhone(final String tag, String oldCode, String countryCode, String mobile, String code) {
        view.showProgress(tag);
        MyHttpManager.getInstance().updatePhone(oldCode, countryCode, mobile, code, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                // As in changePassword, a missing data.token leaves the old token and the view is
                // still told of success.
                saveToken(result);
                view.onMessage(tag, result);
                view.hideProgress();
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
                view.hideProgress();

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Parses the whole raw response as a LoginResponse and copies six profile fields from
     * data.user onto the current MyUserInfo. It then persists that object through AppPrefs. Login
     * type, credentials and other fields are left untouched. The reply must contain data.user, and
     * LoginManager must already hold a user, or the chained calls fail.
     */
    private void updateLocalUser(String rawString) {
        LoginResponse loginResponse = JsonUtils.fromJson(rawString, LoginResponse.class);
        User user = loginResponse.getData().getUser();
        MyUserInfo myUserInfo = LoginManager.getInstance().getUserInfo();
        myUserInfo.mGender = user.getGender();
        myUserInfo.mAvatar = user.getAvatar();
        myUserInfo.mBirthday = user.getBirthDate();
        myUserInfo.mNickname = user.getNickname();
        myUserInfo.mAudio = user.getAudio();
        myUserInfo.mAge = user.getAge();
        AppPrefs.getInstance().saveUserInfo(myUserInfo);
    }

    /**
     * Sends one field name and value with updateType. On success, the view receives the bonus
     * number rather than the reply.
     */
    public void updateProfile(final String tag, String fieldName, String value, int updateType) {
        MyHttpManager.getInstance().updateProfile(fieldName, value, updateType, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                // The cached user is refreshed before the bonus is read. A missing data.bonus
                // leaves bonus at 0, and the view still gets onMessage.
                updateLocalUser(response);
                int bonus = 0;
                try {
                    bonus = result.getJSONObject("data").getInt("bonus");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                view.onMessage(tag, bonus);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Sends password, type, code and mobile to forgotPassword and saves the returned token. No
     * progress is shown.
     */
    public void resetPassword(final String tag, String code, String password, String type, String mobile) {
        MyHttpManager.getInstance().forgotPassword(password, type, code, mobile, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                saveToken(result);
                view.onMessage(tag, result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    // Profile
    public void loadProfileCenter(final String tag) {
        // Fetches the profile centre. The data text is parsed into a UserProfileCenterResponse; an
        // absent or empty data field becomes onError with code -2.
        MyHttpManager.getInstance().getProfileCenter(new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                String jsonObj = null;
                try {
                    // Android's getString returns the JSON text of an object value, which is why
                    // it can be fed to the bean parser below.
                    jsonObj = result.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(jsonObj)) {
                    UserProfileCenterResponse obj = JsonUtils.fromJsonSafe(jsonObj, UserProfileCenterResponse.class);
                    view.onMessage(tag, obj);
                } else {
                    view.onError(tag, -2, "No data");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Same handling as loadProfileCenter, for the user uid, parsed into a
     * UserProfileDetailResponse.
     */
    public void loadProfileDetail(final String tag, long uid) {
        MyHttpManager.getInstance().getProfileDetail(uid, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                String jsonObj = null;
                try {
                    jsonObj = result.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(jsonObj)) {
                    UserProfileDetailResponse obj = JsonUtils.fromJsonSafe(jsonObj, UserProfileDetailResponse.class);
                    view.onMessage(tag, obj);
                } else {
                    view.onError(tag, -2, "No data");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Returns data.user parsed as a User, or null when data is missing, has no user key or cannot
     * be read. Every caller maps null to onError -2 "No data".
     */
    private Object extractUser(JSONObject result) {
        JSONObject jsonObj = null;
        try {
            jsonObj = result.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObj != null && jsonObj.has("user")) {
            try {
                String user = jsonObj.getString("user");
                return JsonUtils.fromJsonSafe(user, User.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the new nickname and reports the updated user parsed from the reply.
     */
    public void updateNickname(final String tag, String nickname) {
        MyHttpManager.getInstance().updateNickname(nickname, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                Object user = extractUser(result);
                if (user == null) {
                    view.onError(tag, -2, "No data");
                } else {
                    view.onMessage(tag, user);
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends gender to updateGender and returns the user from the reply.
     */
    public void updateGender(final String tag, int gender) {
        MyHttpManager.getInstance().updateGender(gender, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                Object user = extractUser(result);
                if (user == null) {
                    view.onError(tag, -2, "No data");
                } else {
                    view.onMessage(tag, user);
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends birthDate to updateBirthDate and returns the user from the reply.
     */
    public void updateBirthDate(final String tag, String birthDate) {
        MyHttpManager.getInstance().updateBirthDate(birthDate, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                Object user = extractUser(result);
                if (user == null) {
                    view.onError(tag, -2, "No data");
                } else {
                    view.onMessage(tag, user);
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends the new signature; the reply is handled as in updateNickname.
     */
    public void updateSignature(final String tag, String signature) {
        MyHttpManager.getInstance().updateSignature(signature, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                Object user = extractUser(result);
                if (user == null) {
                    view.onError(tag, -2, "No data");
                } else {
                    view.onMessage(tag, user);
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Passes field to getModified and forwards the raw JSON result.
     */
    public void loadModified(final String tag, int field) {
        MyHttpManager.getInstance().getModified(field, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Adds uid to the blacklist and forwards the raw JSON reply.
     */
    public void addToBlacklist(final String tag, long uid) {
        MyHttpManager.getInstance().addBlacklist(uid, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
        // The analytics event fires as soon as the request is issued, before and regardless of the
        // reply.
        Analytics.getInstance().getTracker().onEvent("ADD_BLACKLIST");
    }

    /**
     * Removes uid from the blacklist; unlike addToBlacklist, no analytics event is sent.
     */
    public void removeFromBlacklist(final String tag, long uid) {
        MyHttpManager.getInstance().removeBlacklist(uid, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * type is widened to long and id sent as its decimal string; for example, type 3 and id 42 go
     * out as 3L and "42". The event is tracked when the request is issued.
     */
    public void reportUser(final String tag, int type, long id, String desc) {
        MyHttpManager.getInstance().report((long) type, String.valueOf(id), desc, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {

            }
        });
        Analytics.getInstance().getTracker().onEvent("REPORT_USER");
    }

    /**
     * Parses the data text into a list of ReportOption; an absent or empty data field becomes
     * onError with code -2.
     */
    public void loadReportOptions(final String tag) {
        MyHttpManager.getInstance().getReportCandidates(new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                String jsonObj = null;
                try {
                    jsonObj = result.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(jsonObj)) {
                    List<ReportOption> obj = JsonUtils.jsonToList(jsonObj, ReportOption.class);
                    view.onMessage(tag, obj);
                } else {
                    view.onError(tag, -2, "No data");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends uid, registrationId and channels to registerPush and forwards the raw result.
     */
    public void registerPush(final String tag, long uid, String registrationId, String channels) {
        MyHttpManager.getInstance().registerPush(uid, registrationId, channels, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, result);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Fetches settings and hands the view the raw response text, leaving parsing to it.
     */
    public void loadSettings(final String tag) {
        MyHttpManager.getInstance().getSettings(new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, response);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Subscribes to uid; the view receives the raw response text.
     */
    public void subscribeUser(final String tag, long uid) {
        MyHttpManager.getInstance().subscribeUser(uid, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, response);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Unsubscribes from uid; the view receives the raw response text.
     */
    public void unsubscribeUser(final String tag, long uid) {
        MyHttpManager.getInstance().unsubscribeUser(uid, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                view.onMessage(tag, response);
            }

            @Override
            public void onError(int errno, String errmsg) {
                view.onError(tag, errno, errmsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Progress is shown with a null tag rather than the caller's tag. Both callbacks check view
     * for null before hiding progress and reporting.
     */
    public void destroyAccount(final String tag) {
        view.showProgress(null);
        MyHttpManager.getInstance().destroyAccount(new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                if (view != null) {
                    view.hideProgress();
                    view.onMessage(tag, response);
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                if (view != null) {
                    view.hideProgress();
                    view.onError(tag, errno, errmsg);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
