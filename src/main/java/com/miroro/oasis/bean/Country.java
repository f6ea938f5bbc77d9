package com.miroro.oasis.bean;

/**
 * A country or region of the phone number picker.
 */
public class Country {
    private String name;
    private String region;
    private String firstLetter;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getFirstLetter() { return firstLetter; }
    public void setFirstLetter(String firstLetter) { this.firstLetter = firstLetter; }
}
