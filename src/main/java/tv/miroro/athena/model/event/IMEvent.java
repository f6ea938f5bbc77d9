/*
 * Parcelable IM event record holding type, sequence and state codes, four profile strings, a
 * timestamp and two extra ints. The Parcel constructor and writeToParcel must keep the same field
 * order, because Parcel data carries no field names. CREATOR is the hook Android uses to rebuild
 * instances from that data.
 */
package tv.miroro.athena.model.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:im事件通知
 *
 */
public class IMEvent implements Parcelable{
    /**
     * A no-arg instance starts with eventType and state at 1, sequence and timestamp at -1, and
     * the four strings empty rather than null.
     */
    public int eventType = 1;
    public int sequence = -1;
    public int state = 1;
    public String ownerId = "";
    public String nickname = "";
    public String extraText = "";
    public String avatarUrl = "";
    public long timestamp = -1L;
    public int flags;
    public int extra;

    public IMEvent() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: eventType, sequence, state, the four strings,
     * flags, timestamp, extra.
     */
    protected IMEvent(Parcel in) {
        eventType = in.readInt();
        sequence = in.readInt();
        state = in.readInt();
        ownerId = in.readString();
        nickname = in.readString();
        extraText = in.readString();
        avatarUrl = in.readString();
        flags = in.readInt();
        timestamp = in.readLong();
        extra = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType);
        dest.writeInt(sequence);
        dest.writeInt(state);
        dest.writeString(ownerId);
        dest.writeString(nickname);
        dest.writeString(extraText);
        dest.writeString(avatarUrl);
        // The method's flags parameter shadows this field, so this.flags is needed; without it the
        // parcel flags would be written instead.
        dest.writeInt(this.flags);
        dest.writeLong(timestamp);
        dest.writeInt(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IMEvent> CREATOR = new Creator<IMEvent>() {
        @Override
        public IMEvent createFromParcel(Parcel in) {
            return new IMEvent(in);
        }

        @Override
        public IMEvent[] newArray(int size) {
            return new IMEvent[size];
        }
    };
}
