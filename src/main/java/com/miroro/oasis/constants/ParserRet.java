package com.miroro.oasis.constants;

/**
 * Result of parsing an API answer: its code, message and tips, and the parsed data (null unless
 * the code is 0).
 */
public class ParserRet {
    public int mRc = -1;
    public String mMessage;
    public String mTips;
    public Object mData;
}
