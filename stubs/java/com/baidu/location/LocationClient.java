// Stand-in for Baidu location's LocationClient (BaiduMapSDK_Location, not served).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device. The stand-in reads Android's last known location (GPS first when the
 * option allows it, then the network provider) on the main thread after start, and again every
 * scan span until stop.
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only the cached last known fix of each provider is read, and nothing asks for a new
            // one, so a provider that has not run lately gives an old fix or none, unlike Baidu's
            // client, which works out a current location of its own.
            Location gps = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (gps != null) {
                return new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude(), gps.getAccuracy());
            }
            Location net = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (net != null) {
                return new BDLocation(BDLocation.TypeNetWorkLocation, net.getLatitude(), net.getLongitude(), net.getAccuracy());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or no such provider: no fix.
        }
        return new BDLocation(BDLocation.TypeCriteriaException, 4.9E-324, 4.9E-324, 0);
    }
}
