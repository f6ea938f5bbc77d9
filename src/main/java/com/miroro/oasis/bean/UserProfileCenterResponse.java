/*
 * Profile-centre payload: charm, point and coin ints, a phone number string, a User, and a nested
 * group holder whose list uses the Parcelable group class below. Every top-level field has a
 * getter and a setter except the group holder, which has only a getter. Because the group class
 * implements Parcelable, its entries can be written to an Android Parcel and rebuilt from one, so
 * they can travel in an Intent or Bundle.
 */
package com.miroro.oasis.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserProfileCenterResponse {
    private int charm;
    private String phoneNum;
    private User user;
    private int point;
    private int coin;
    private TencentQQ tencent;

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public TencentQQ getTencent() {
        return tencent;
    }

    @Override
    public String toString() {
        return "UserProfileCenterResponse{" +
                "charm=" + charm +
                ", phoneNum='" + phoneNum + '\'' +
                ", user=" + user +
                ", point=" + point +
                ", coin=" + coin +
                ", tencent=" + tencent +
                '}';
    }

    /**
     * Read-only holder of a group id, a group key and a list of groups. The list is typed as
     * ArrayList, the type that Bundle's parcelable-list methods accept.
     */
    public static class TencentQQ {
        private int groupId;
        private String groupKey;
        private ArrayList<TencentQQGroup> groupList;

        public int getGroupId() {
            return groupId;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public ArrayList<TencentQQGroup> getGroupList() {
            return groupList;
        }
    }

    public static class TencentQQGroup implements Parcelable {
        private int groupId;
        private String groupKey;
        private String name;
        private String desc;

        public int getGroupId() {
            return groupId;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }


        /**
         * Returns 0 because the parcel holds no file descriptors, only an int and three strings.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes groupId, groupKey, name and desc in this order. The Parcel constructor must read
         * them in the same order, or the strings land in the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.groupId);
            parcel.writeString(this.groupKey);
            parcel.writeString(this.name);
            parcel.writeString(this.desc);
        }

        /**
         * Leaves every field at null or 0.
         */
        public TencentQQGroup() {
        }

        protected TencentQQGroup(Parcel parcel) {
            this.groupId = parcel.readInt();
            this.groupKey = parcel.readString();
            this.name = parcel.readString();
            this.desc = parcel.readString();
        }

        /**
         * The static field that Parcelable requires: the framework uses it to rebuild instances
         * through the protected constructor and to make typed arrays of the given size.
         */
        public static final Creator<TencentQQGroup> CREATOR = new Creator<TencentQQGroup>() {
            @Override
            public TencentQQGroup createFromParcel(Parcel source) {
                return new TencentQQGroup(source);
            }

            @Override
            public TencentQQGroup[] newArray(int size) {
                return new TencentQQGroup[size];
            }
        };
    }

}
