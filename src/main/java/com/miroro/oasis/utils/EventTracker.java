/*
 * Collects analytics events into one parameter map and sends them through MyHttpManager. init
 * routes every Analytics callback into trackEvent, which turns the caller's alternating key/value
 * strings into a map. sendEvent adds common fields, device fields and the user id; setEventParams
 * then flattens the map with the event name appended, and report hands the result on. Device and
 * session values are read from static fields at send time, so they must be set before the events
 * that should carry them.
 */
package com.miroro.oasis.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.OasisAPP;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.zues.AppConfig;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.toolkit.analytics.AnalyticsCallback;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.MapUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Sends analytics events: caller pairs plus common and device fields, flattened to a key/value
 * array for MyHttpManager.reportEvent.
 */
public class EventTracker {
    /**
     * Both callback overloads use the Application captured here as context, so init must run
     * before Analytics events are to be reported.
     */
    public static void init(final Application application) {
        Analytics.getInstance().setCallback(new AnalyticsCallback() {
            @Override
            public void onEvent(String event) {
                trackEvent(application, event);
            }

            @Override
            public void onEvent(String event, String... keyValues) {
                trackEvent(application, event, keyValues);
            }
        });
    }

    public static void trackEvent(Context context, String event, String... keyValues) {
        HashMap<String, Object> params = buildParams(keyValues);
        sendEvent(context, event, params);
    }

    public static void sendEvent(Context context, String event, HashMap<String, Object> params) {
        // Common params with empty values are skipped before putNonEmpty.
        for (String key : AppConfig.commonParams.keySet()) {
            String value = AppConfig.commonParams.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            MapUtils.putNonEmpty(params, key, value);
        }
        MapUtils.putNonEmpty(params, "_appSource", KasUtil.getChannel(null));
        MapUtils.putNonEmpty(params, "_appVersion", DensityUtils.getVersionName(ConfigManager.getApplication()));
        MapUtils.putNonEmpty(params, "_appkey", "YOUR_APP_KEY");

        // deviceDs is sent twice, as _identifier and as device_ds.
        MapUtils.putNonEmpty(params, "_identifier", MyHttpManager.deviceDs);
        MapUtils.putNonEmpty(params, "_imei", OasisAPP.IMEI);
        MapUtils.putNonEmpty(params, "_simcountryiso", OasisAPP.SimCountryIso);
        MapUtils.putNonEmpty(params, "token", MyHttpManager.token);

        MapUtils.putNonEmpty(params, "device_cs", MyHttpManager.deviceCs);
        MapUtils.putNonEmpty(params, "device_ds", MyHttpManager.deviceDs);
        MapUtils.putNonEmpty(params, "device_es", MyHttpManager.deviceEs);
        MapUtils.putNonEmpty(params, "device_fsa", MyHttpManager.deviceFsa);


        MapUtils.putNonEmpty(params, "_localeLang", CountryCodeManager.getLanguage());
        MapUtils.putNonEmpty(params, "_locale", KasUtil.getUserIdentity());

        MapUtils.putNonEmpty(params, "device_ram", MyHttpManager.deviceRam);
        MapUtils.putNonEmpty(params, "gaid", MyHttpManager.gaid);


        try {
            // If looking up the user throws, uid is sent as the number -1; with no user info and
            // no exception, uid is left out.
            if (LoginManager.getInstance().getUserInfo() != null) {
                MapUtils.putNonEmpty(params, "uid", LoginManager.getInstance().getUserInfo().mUserID);
            }
        } catch (Exception e) {
            MapUtils.putNonEmpty(params, "uid", -1);
        }

        TextUtils.equals(AppPrefs.getInstance().getServerType(), "rc");
        report(setEventParams(params, event));

    }

    private static Object[] setEventParams(HashMap<String, Object> params, String event) {
        // The array has two slots per entry plus two for the event pair: 3 params give 8 slots,
        // with FB_EVENT_ID and the event name last. Pairs follow HashMap iteration order, not
        // insertion order.
        Object[] array = new Object[params.keySet().size() * 2 + 2];
        int index = 0;
        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            array[index++] = key;
            array[index++] = params.get(key);
        }
        array[index++] = "FB_EVENT_ID";
        array[index++] = event;
        return array;
    }

    private static HashMap<String, Object> buildParams(String... keyValues) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            if (keyValues != null && keyValues.length > 0) {
                int argLength = keyValues.length;
                // An odd count throws into the catch below, so an empty map comes back and the
                // event is still sent with only the fields sendEvent adds; e.g. ("a","1","b")
                // yields {}.
                if (argLength % 2 != 0) {
                    throw new IllegalArgumentException("Supplied arguments must be even");
                }
                for (int i = 0; i < argLength; i += 2) {
                    String key = String.valueOf(keyValues[i]);
                    String value = String.valueOf(keyValues[i + 1]);
                    // A pair is dropped when AppUtils.isNullOrNullString rejects its key or its
                    // value; String.valueOf has already turned a null element into "null".
                    if (AppUtils.isNullOrNullString(key) || AppUtils.isNullOrNullString(value)) {
                        continue;
                    }
                    MapUtils.putNonEmpty(params, String.valueOf(keyValues[i]), keyValues[i + 1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static void report(Object... params) {
        MyHttpManager.getInstance().reportEvent(params);
    }
}
