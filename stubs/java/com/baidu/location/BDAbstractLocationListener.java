// Stand-in for Baidu location's BDAbstractLocationListener (BaiduMapSDK_Location, not served).
package com.baidu.location;

/**
 * Receives each location result of a LocationClient.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
