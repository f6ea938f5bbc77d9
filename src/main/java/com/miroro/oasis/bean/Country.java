package com.miroro.oasis.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country of the phone number picker: its name, its dialing code (the picker shows it as the
 * region) and the first letter it is indexed under. The picker hands it back to its caller in an Intent.
 */
public class Country implements Parcelable {
    public String name;
    public String code;
    public String firstLetter;

    public Country() {
    }

    public Country(String name, String code, String firstLetter) {
        this.name = name;
        this.code = code;
        this.firstLetter = firstLetter;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRegion() { return code; }
    public void setRegion(String region) { this.code = region; }
    public String getFirstLetter() { return firstLetter; }
    public void setFirstLetter(String firstLetter) { this.firstLetter = firstLetter; }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(firstLetter);
    }
}
