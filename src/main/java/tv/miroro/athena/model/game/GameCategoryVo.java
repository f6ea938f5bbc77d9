/*
 * Parcelable game category holding an id, name, icon and a list of GameVo entries. writeToParcel
 * and the Parcel constructor walk the fields in the same order (id, games, name, icon), so each
 * read lines up with its write.
 */
package tv.miroro.athena.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Description: 游戏分类item
 *
 */
public class GameCategoryVo implements Parcelable {
    public String id;
    /**
     * Final, so each instance keeps one list object: the no-arg constructor starts it empty, and
     * the Parcel constructor takes the list built by createTypedArrayList.
     */
    public final ArrayList<GameVo> games;
    public String name;
    public String icon;

    public GameCategoryVo() {
        games = new ArrayList<>();
    }

    protected GameCategoryVo(Parcel in) {
        id = in.readString();
        games = in.createTypedArrayList(GameVo.CREATOR);
        name = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeTypedList(games);
        dest.writeString(name);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameCategoryVo> CREATOR = new Creator<GameCategoryVo>() {
        @Override
        public GameCategoryVo createFromParcel(Parcel in) {
            return new GameCategoryVo(in);
        }

        @Override
        public GameCategoryVo[] newArray(int size) {
            return new GameCategoryVo[size];
        }
    };
}
