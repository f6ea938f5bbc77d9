/*
 * Parcelable holder for one string, so the config can travel inside an Intent or Bundle.
 * writeToParcel writes title, the Parcel constructor reads it back, and CREATOR lets Android
 * rebuild instances.
 */
package tv.miroro.hermes.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表情组开通入口的配置，title 为按钮文字
 */
public class EmojiConfig implements Parcelable {
    public String title;

    public EmojiConfig() {
    }

    /**
     * Reads fields in the order writeToParcel writes them, so adding a field means changing both.
     */
    protected EmojiConfig(Parcel in) {
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmojiConfig> CREATOR = new Creator<EmojiConfig>() {
        @Override
        public EmojiConfig createFromParcel(Parcel in) {
            return new EmojiConfig(in);
        }

        @Override
        public EmojiConfig[] newArray(int size) {
            return new EmojiConfig[size];
        }
    };
}
