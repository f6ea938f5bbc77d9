/*
 * Logged-in IM user, passed between Android components as a Parcelable. The parcel constructor
 * must read the fields in exactly the order writeToParcel writes them: five strings, then two
 * ints.
 */
package tv.miroro.athena.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:当前登录的IM用户；gender "0" 为男
 */
public class IMUserInfo implements Parcelable {
    public String uid;
    public String nickname;
    public String avatar;
    public String signature;
    public String gender;
    public int status;
    public int videoCallType;

    public IMUserInfo() {
    }

    /**
     * Reached through CREATOR. A new field must be added at the same position here and in
     * writeToParcel, or every later field is read from the wrong slot.
     */
    protected IMUserInfo(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        signature = in.readString();
        gender = in.readString();
        status = in.readInt();
        videoCallType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(signature);
        dest.writeString(gender);
        dest.writeInt(status);
        dest.writeInt(videoCallType);
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so this is 0.
        return 0;
    }

    public static final Creator<IMUserInfo> CREATOR = new Creator<IMUserInfo>() {
        @Override
        public IMUserInfo createFromParcel(Parcel in) {
            return new IMUserInfo(in);
        }

        @Override
        public IMUserInfo[] newArray(int size) {
            return new IMUserInfo[size];
        }
    };
}
