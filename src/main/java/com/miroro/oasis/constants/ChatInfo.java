package com.miroro.oasis.constants;

import com.miroro.zues.toolkit.richtext.RichText;

import java.util.List;

/**
 * One line of the room's danmu list. mType "-1" marks a local tip, "2" a gift line.
 */
public class ChatInfo {
    public String mType;
    public String mID;
    public String mUserID;
    public String mUserNickname;
    public String mHeadIcon;
    public String mGender;
    public String mContent;
    public long mCreatedTime;
    public int mClickType;
    public boolean mFilter;
    public int mUserComboCount;
    public List<RichText> mContentRichText;
    public List<RichText> mNicknameRichText;
    public PrivilegeInfo mPrivilegeInfo = new PrivilegeInfo();

    /**
     * How the sender's name is shown.
     */
    public static class PrivilegeInfo {
        public List<RichText> mRichNickname;
    }
}
