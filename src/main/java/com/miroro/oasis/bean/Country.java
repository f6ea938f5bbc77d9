package com.miroro.oasis.bean;

/**
 * A country of the phone number picker: its name, its dialing code (the picker shows it as the
 * region) and the first letter it is indexed under.
 */
public class Country {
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
}
