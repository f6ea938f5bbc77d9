// Stand-in for Baidu location's BDLocation (BaiduMapSDK_Location, not served).
package com.baidu.location;

/**
 * One location result. The stand-in fills it from Android's last known location: type 61 from
 * GPS, 161 from the network provider, 62 when there is none. Address fields stay empty.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int LOCATION_WHERE_UNKNOW = 2;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(int locType, double latitude, double longitude, float radius) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        switch (locType) {
            case TypeGpsLocation:
                return "GPS location successful";
            case TypeNetWorkLocation:
                return "NetWork location successful";
            default:
                return "no location fix";
        }
    }

    public String getCoorType() {
        return "wgs84";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocationWhere() {
        return LOCATION_WHERE_UNKNOW;
    }

    public String getCountryCode() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }
}
