/*
 * Turns a user/login JSON response into a ParserRet: the top-level "code" and "message" go into
 * the result, and a MyUserInfo is built from the "data" object only when code is 0. Fields come
 * from "data" and from its nested "user" object. The guardian flag is written straight into
 * AppPrefs as a side effect. Any exception is logged and swallowed, so callers still get a
 * ParserRet carrying whatever was read before the failure.
 */
package com.miroro.oasis.myhttp;

import com.miroro.oasis.bean.AvatarBeans.UserAdorn;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.constants.ParserRet;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;

import org.json.JSONObject;

public class UserInfoParser {

    private static final String TAG = "Parser_User";

    public static ParserRet parse(JSONObject jsonObject, boolean update) {
        LogUtils.debug(TAG, "parseUserInfo");
        String message = "";
        // -1 remains the result code when "code" is missing or not numeric, because getInt throws
        // before nRc is assigned.
        int nRc = -1;
        MyUserInfo myUserInfo = null;
        try {
            // the body carries the session token, so it is not logged
            LogUtils.info(TAG, "login json received");
            nRc = jsonObject.getInt("code");
            LogUtils.info(TAG, "code = " + nRc);
            // A missing "message" yields null, not an empty string.
            message = jsonObject.optString("message", null);

            // For any other code, or when "data" is absent, mData stays null.
            if (nRc == 0 && jsonObject.has("data")) {
                myUserInfo = new MyUserInfo();
                JSONObject dataObj = jsonObject.getJSONObject("data");

                myUserInfo.mToken = dataObj.optString("token");
                myUserInfo.mCanRename = dataObj.optBoolean("rename");
                myUserInfo.mNoAdsProductId = dataObj.optString("noAdsProductId");
                if (dataObj.has("user")) {
                    JSONObject userObj = dataObj.getJSONObject("user");
                    if (userObj != null) {
                        // A missing uid becomes "0" because optLong defaults to 0.
                        myUserInfo.mUserID = String.valueOf(userObj.optLong("uid"));
                        myUserInfo.mNickname = userObj.optString("nickname");
                        myUserInfo.mAvatar = userObj.optString("avatar");
                        myUserInfo.mAudio = userObj.optString("audio");
                        myUserInfo.mSignature = userObj.optString("signature");
                        myUserInfo.mGender = userObj.optInt("gender");
                        myUserInfo.mAge = userObj.optInt("age");
                        myUserInfo.mBirthday = userObj.optString("birthDate");
                        myUserInfo.mLocale = userObj.optString("locale");
                        myUserInfo.mLocaleIcon = userObj.optString("localeIcon");
                        myUserInfo.mMeta = userObj.optString("meta");

                    }
                }
                if (dataObj.has("source")) {
                    // getInt throws on a non-numeric source, which ends parsing here; the partly
                    // filled MyUserInfo is still returned in mData. Only 1 and 2 set mLoginType,
                    // while mSource below takes whatever number is sent.
                    int loginType = dataObj.getInt("source");
                    if (loginType == 2) {
                        myUserInfo.mLoginType = 2;
                    } else if (loginType == 1) {
                        myUserInfo.mLoginType = 1;
                    }
                }
                myUserInfo.mCoin = dataObj.optInt("coin",0);
                myUserInfo.mPoint = dataObj.optInt("point",0);

                if (dataObj.has("userAdorn")) {
                    myUserInfo.mUserAdorn = JsonUtils.fromJson(dataObj.getString("userAdorn"), UserAdorn.class);
                }
                if (dataObj.has("isOpenGuardian")) {
                    boolean isAdolescentEnable = dataObj.optBoolean("isOpenGuardian");
                    // Stored in preferences rather than in MyUserInfo, so it takes effect even
                    // though the parsed object is only returned.
                    AppPrefs.getInstance().setAdolescentMode(isAdolescentEnable);
                }

                // An absent flag counts as true; only an explicit value in the response can make
                // it false.
                if (dataObj.has("accountBinder")) {
                    myUserInfo.mAccountBinder = dataObj.optBoolean("accountBinder");
                }else {
                    myUserInfo.mAccountBinder = true;
                }
                if(dataObj.has("source")){
                    myUserInfo.mSource = dataObj.optInt("source");

                    if(dataObj.has("openId")){
                        myUserInfo.openId =  dataObj.optString("openId");
                    }
                }
            }
        } catch (Exception e) {
            // Nothing is rethrown, so the ParserRet below is built in every case.
            LogUtils.error(TAG, "error " + e.toString());
        }
        ParserRet parserRet = new ParserRet();
        parserRet.mData = myUserInfo;
        parserRet.mRc = nRc;
        parserRet.mMessage = message;
        parserRet.mTips = "";

        return parserRet;
    }
}
