package tv.miroro.athena.model.game;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 游戏item
 */
public class GameVo implements Parcelable {
    public String id;
    public String name;

    protected GameVo(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameVo> CREATOR = new Creator<GameVo>() {
        @Override
        public GameVo createFromParcel(Parcel in) {
            return new GameVo(in);
        }

        @Override
        public GameVo[] newArray(int size) {
            return new GameVo[size];
        }
    };
}
