/*
 * Builds request URLs and shared session parameters and hands them to the configured request
 * handler. get merges client info into a copy of the caller's parameters and sends one GET. post
 * does the same merge, then fetches a server timestamp with a GET and sends the POST only from
 * inside that request's callback, with the time added as "_t".
 */
package com.miroro.imclient.http;

import com.miroro.imclient.ClientInfo;
import com.miroro.imclient.config.ImClientConfig;

import java.util.HashMap;
import java.util.Map;

public final class ApiClient {

    /**
     * Set once, when the class loads. Later changes to apiHost never move requests to another
     * host.
     */
    private static String baseUrl;

    static {
        if (ImClientConfig.getApiHost().isEmpty()){
            baseUrl = "https://imapi.livestream.example";
        }else {
            ImClientConfig.getApiHost().contains("livestream");
            baseUrl = ImClientConfig.getApiHost().contains("http")?ImClientConfig.getApiHost():"https://"+ImClientConfig.getApiHost();
        }

    }

    /**
     * Client info is read on each call. The copy leaves the caller's map unchanged, and these keys
     * replace caller entries of the same name.
     */
    private static Map<String, Object> withCommonParams(Map<String, Object> params) {
        ClientInfo clientInfo = ImClientConfig.getClientInfoFetcher().get();
        Map<String, Object> commonParams = new HashMap<>(params);
        commonParams.put("token", clientInfo.getToken());
        commonParams.put("_appkey", clientInfo.getAppKey());
        commonParams.put("_appSource", clientInfo.getAppSource());
        commonParams.put("_appVersion", clientInfo.getAppVersion());
        commonParams.put("_identifier", clientInfo.getIdentify());
        return commonParams;
    }

    public static void get(String path, Map<String, Object> params, HttpCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        Map<String, Object> commonParams = withCommonParams(params);
        // No separator is added between baseUrl and path.
        ImClientConfig.getRequestHandler().get(baseUrl + path, commonParams, callback);
    }

    public static void post(final String path, final Map<String, Object> params, final HttpCallback callback) {
        Map<String, Object> commonParams = params;
        if (commonParams == null) {
            commonParams = new HashMap<>();
        }

        commonParams = withCommonParams(commonParams);
        // The anonymous callback below can only capture an effectively final reference, so the
        // merged map is held here.
        final Map<String, Object> finalCommonParams = commonParams;
        get("/api/timestamp/get.htm", null, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                long timestamp;
                try {
                    // A body of "12345" gives _t = 12345; a non-numeric body falls back to the
                    // local clock.
                    timestamp = Long.parseLong(response);
                } catch (NumberFormatException e) {
                    timestamp = System.currentTimeMillis();
                }
                finalCommonParams.put("_t", timestamp);
                ImClientConfig.getRequestHandler().post(baseUrl + path, finalCommonParams, callback);
            }

            @Override
            public void onFailure(int code, String errorMessage) {
                // The POST is still sent when the timestamp request fails, and callback only ever
                // hears the POST's outcome.
                finalCommonParams.put("_t", System.currentTimeMillis());
                ImClientConfig.getRequestHandler().post(baseUrl + path, finalCommonParams, callback);
            }
        });
    }
}
