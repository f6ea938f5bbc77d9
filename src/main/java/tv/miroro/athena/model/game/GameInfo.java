/*
 * Parcelable game payload holding two IMUserInfo records and a list of GameCategoryVo categories.
 * The user records are written as nested Parcelables and read back with IMUserInfo's class loader,
 * and the list is rebuilt with GameCategoryVo.CREATOR. Any change to how those classes parcel
 * themselves therefore changes this format too.
 */
package tv.miroro.athena.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tv.miroro.athena.model.user.IMUserInfo;

public class GameInfo implements Parcelable {
    public final IMUserInfo owner;
    public final IMUserInfo partner;
    public final ArrayList<GameCategoryVo> categories;

    /**
     * The no-arg form starts with empty user records and an empty list, so no field is null before
     * data is filled in.
     */
    public GameInfo() {
        owner = new IMUserInfo();
        partner = new IMUserInfo();
        categories = new ArrayList<>();
    }

    protected GameInfo(Parcel in) {
        owner = in.readParcelable(IMUserInfo.class.getClassLoader());
        partner = in.readParcelable(IMUserInfo.class.getClassLoader());
        categories = in.createTypedArrayList(GameCategoryVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(owner, flags);
        dest.writeParcelable(partner, flags);
        dest.writeTypedList(categories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
        @Override
        public GameInfo createFromParcel(Parcel in) {
            return new GameInfo(in);
        }

        @Override
        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };
}
