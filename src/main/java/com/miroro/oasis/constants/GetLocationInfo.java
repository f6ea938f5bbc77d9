package com.miroro.oasis.constants;

/**
 * One location lookup: code 200 when it found a place, with the place's fields.
 */
public class GetLocationInfo {
    public int code;
    public int locType;
    public String locTypeDes;
    public int locWhere;
    public double latitude;
    public double lontitude;
    public String countryCode;
    public String countryName;
    public String cityCode;
    public String city;
    public String addr;
}
