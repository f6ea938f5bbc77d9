/*
 * Parcelable carrier of a display flag: writeToParcel and the Parcel constructor move it, and
 * CREATOR rebuilds instances on the receiving side.
 */
package tv.miroro.hermes.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表情显示选项：showGif 为 false 时预览只显示静态图
 */
public class EmojiOptions implements Parcelable {
    public boolean showGif = true;

    public EmojiOptions() {
    }

    protected EmojiOptions(Parcel in) {
        // Any non-zero byte reads back as true, matching the 1 or 0 written below.
        showGif = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (showGif ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmojiOptions> CREATOR = new Creator<EmojiOptions>() {
        @Override
        public EmojiOptions createFromParcel(Parcel in) {
            return new EmojiOptions(in);
        }

        @Override
        public EmojiOptions[] newArray(int size) {
            return new EmojiOptions[size];
        }
    };
}
