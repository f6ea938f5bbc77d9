// Stand-in for Baidu location's LocationClientOption (BaiduMapSDK_Location, not served).
package com.baidu.location;

/**
 * The settings of a LocationClient. The stand-in uses the scan span and the GPS switch.
 */
public class LocationClientOption {
    int scanSpan;
    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** The stand-in reports Android's WGS84 coordinates whatever type is asked for. */
    public void setCoorType(String coorType) {
    }

    /** The stand-in has no address lookup. */
    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    /** Milliseconds between results; below 1000 there is only one result per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }
}
