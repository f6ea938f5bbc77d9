package com.miroro.oasis.constants;

import com.miroro.oasis.bean.AvatarBeans.UserAdorn;

/**
 * The logged-in user as the login answer and the local login form give it; saved in AppPrefs as JSON.
 */
public class MyUserInfo {
    public String mUserID = "";
    public String mToken = "";
    public String mUsername = "";
    public String mPassword = "";
    public String mCountryCode = "";
    public String mNickname = "";
    public String mAvatar = "";
    public String mAudio = "";
    public String mSignature = "";
    public int mGender;
    public int mAge;
    public String mBirthday = "";
    public String mLocale = "";
    public String mLocaleIcon = "";
    public String mMeta = "";
    public String mNoAdsProductId = "";
    public boolean mCanRename;
    public boolean mAccountBinder;
    /** 0 unknown, 1 phone, 2 third party; callers also store other login kinds. */
    public int mLoginType;
    public int mSource;
    public String openId = "";
    public int mCoin;
    public int mPoint;
    public UserAdorn mUserAdorn;
}
