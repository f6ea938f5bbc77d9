/*
 * Wraps a Baidu LocationClient that reports bd09ll coordinates with addresses every 2000 ms while
 * started. init builds the client and registers one listener only when there is no client.
 * startLocation calls init first, so it also works after destroy has cleared the client. Each fix
 * updates the shared currentLocation in place, notifies the registered OnLocationListener, and
 * saves a GetLocationInfo to AppPrefs for the location types marked successful.
 */
package com.miroro.oasis.component;

import android.app.Application;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.miroro.oasis.constants.GetLocationInfo;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.utils.LogUtils;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.LocationComponent;

public class LocationImpl implements LocationComponent {

    private LocationClient locationClient;
    /**
     * Always the same object: getCurrentLocation returns it and the listener overwrites its
     * fields, so holders of the reference see each new fix.
     */
    private final Location currentLocation = new Location();
    private OnLocationListener listener;
    private BDAbstractLocationListener bdAbstractLocationListener;

    @Override
    public void init(Application application) {
        // The null check makes repeated init calls reuse the client and keeps a second listener
        // from being registered.
        if (locationClient == null) {
            locationClient = new LocationClient(application);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setScanSpan(2000);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            locationClient.setLocOption(option);
            bdAbstractLocationListener = new LocationListener();
            locationClient.registerLocationListener(bdAbstractLocationListener);
        }
    }

    /**
     * Stops updates, unregisters the listener and drops the client, so a later startLocation
     * builds a fresh one.
     */
    @Override
    public void destroy() {
        stopLocation();
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(bdAbstractLocationListener);
            locationClient = null;
        }
    }

    @Override
    public void setLocationListener(OnLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public Location getCurrentLocation() {
        return currentLocation;
    }

    @Override
    public void startLocation() {
        // Calling init here recreates the client if destroy has cleared it; otherwise it does
        // nothing.
        init(Router.getApplication());
        if (locationClient != null) {
            locationClient.start();
        }
    }

    @Override
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    private class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (null != location) {
                currentLocation.coorType = location.getCoorType();
                // The text is longitude first, then latitude. For example, longitude 116.4 and
                // latitude 39.9 give "116.4,39.9".
                currentLocation.gps = String.valueOf(location.getLongitude()) + "," + location.getLatitude();
                currentLocation.radius = location.getRadius();
                if (null != listener)
                    listener.setLocation(currentLocation.coorType, currentLocation.gps, currentLocation.radius);
                Router.getLogger().info("Router", "定位成功，coorType=" + currentLocation.coorType + ", gps=" + currentLocation.gps + ", radius=" + currentLocation.radius);
            } else {
                // A null result clears the shared location to empty strings and radius 0, and the
                // listener is notified with those values.
                currentLocation.coorType = "";
                currentLocation.gps = "";
                currentLocation.radius = 0;
                if (null != listener)
                    listener.setLocation(currentLocation.coorType, currentLocation.gps, currentLocation.radius);
                Router.getLogger().info("Router", "定位失败");
            }

            if (location != null) {
                // Results with type 167 skip the GetLocationInfo step entirely.
                if (location.getLocType() != 167) {
                    GetLocationInfo locationInfo = new GetLocationInfo();
                    // The GPS, network and type 66 branches copy the same address fields and set
                    // code 200, which is the only code that gets saved.
                    if (location.getLocType() == BDLocation.TypeGpsLocation) { // GPS定位结果
                        LogUtils.info("lz", "locType--> 61,  GPS定位结果");
                        locationInfo.code = 200;
                        locationInfo.locWhere = location.getLocationWhere();
                        locationInfo.locType = location.getLocType();
                        locationInfo.locTypeDes = location.getLocTypeDescription();
                        locationInfo.latitude = location.getLatitude();
                        locationInfo.lontitude = location.getLongitude();
                        locationInfo.countryCode = location.getCountryCode();
                        locationInfo.countryName = location.getCountry();
                        locationInfo.cityCode = location.getCityCode();
                        locationInfo.city = location.getCity();
                        locationInfo.addr = location.getAddrStr();
                    } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) { // 网络定位结果
                        LogUtils.info("lz", "locType--> 161,  网络定位结果");
                        locationInfo.code = 200;
                        locationInfo.locWhere = location.getLocationWhere();
                        locationInfo.locType = location.getLocType();
                        locationInfo.locTypeDes = location.getLocTypeDescription();
                        locationInfo.latitude = location.getLatitude();
                        locationInfo.lontitude = location.getLongitude();
                        locationInfo.countryCode = location.getCountryCode();
                        locationInfo.countryName = location.getCountry();
                        locationInfo.cityCode = location.getCityCode();
                        locationInfo.city = location.getCity();
                        locationInfo.addr = location.getAddrStr();
                    } else if(location.getLocType() == 66){// 离线定位结果
                        LogUtils.info("lz", "locType--> 66,  离线定位结果");
                        locationInfo.code = 200;
                        locationInfo.locWhere = location.getLocationWhere();
                        locationInfo.locType = location.getLocType();
                        locationInfo.locTypeDes = location.getLocTypeDescription();
                        locationInfo.latitude = location.getLatitude();
                        locationInfo.lontitude = location.getLongitude();
                        locationInfo.countryCode = location.getCountryCode();
                        locationInfo.countryName = location.getCountry();
                        locationInfo.cityCode = location.getCityCode();
                        locationInfo.city = location.getCity();
                        locationInfo.addr = location.getAddrStr();
                    } else if(location.getLocType() == 167) {// 服务端网络定位失败
                        // The branches below set code -1, so their results are logged but not
                        // stored.
                        locationInfo.code = -1;
                        locationInfo.locType = location.getLocType();
                        LogUtils.info("lz", "locType--> 62,  server定位失败，没有对应的位置信息");
                    } else if(location.getLocType() == 63){ // 网络连接失败
                        locationInfo.code = -1;
                        locationInfo.locType = location.getLocType();
                        LogUtils.info("lz", "locType--> 62,  网络连接失败，一般由于手机无有效网络连接导致，请检查手机是否能够正常上网");
                    } else if(location.getLocType() == BDLocation.TypeCriteriaException){ // 一般关闭飞行模式或者打开wifi就可以再次定位成功
                        locationInfo.code = -1;
                        locationInfo.locType = location.getLocType();
                        LogUtils.info("lz", "locType--> 62,  一般关闭飞行模式或者打开wifi就可以再次定位成功");
                    } else if(location.getLocType() == 162){ // 服务端解密失败，检查 SO 文件是否加载正常
                        locationInfo.code = -1;
                        locationInfo.locType = location.getLocType();
                        LogUtils.info("lz", "locType--> 162,  server解密定位请求失败，请检查SO文件是否加载正常");
                    }
                    LogUtils.info("lz", "current bdLocation info  --->" + locationInfo.toString());
                    // A type matching none of the branches leaves code at the default of
                    // GetLocationInfo and is saved only if that default is 200.
                    if (locationInfo.code == 200) {
                        AppPrefs.getInstance().saveLocationInfo(locationInfo);
                    }
                }
            }
        }
    }
}
