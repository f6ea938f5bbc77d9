package com.miroro.oasis.myhttp;

import com.miroro.oasis.constants.ParserRet;
import com.miroro.oasis.constants.WelcomeAdInfo;

import org.json.JSONObject;

/**
 * Parses API answers that the app keeps as plain values rather than beans.
 */
public class ResponseParser {

    /**
     * The welcome ad of an answer {"code", "message", "data": {"imageUrl"}}; mData stays null
     * unless the code is 0 and the answer has an image.
     */
    public static ParserRet parseAdResponse(JSONObject json) {
        ParserRet ret = new ParserRet();
        ret.mRc = json.optInt("code", -1);
        ret.mMessage = json.optString("message");
        ret.mTips = "";
        JSONObject data = json.optJSONObject("data");
        if (ret.mRc == 0 && data != null && data.has("imageUrl")) {
            WelcomeAdInfo info = new WelcomeAdInfo();
            info.mImageUrl = data.optString("imageUrl");
            ret.mData = info;
        }
        return ret;
    }
}
