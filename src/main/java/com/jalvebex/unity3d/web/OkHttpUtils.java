/*
 * Builds the OkHttp client for the unity3d module and keeps one in a static field.
 * initOkHttpClient only builds a client; it is stored only when passed to initOkHttpUtils.
 */
package com.jalvebex.unity3d.web;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * unity3d模块的网络请求客户端
 */
public class OkHttpUtils {
    /**
     * Null until initOkHttpUtils is called.
     */
    private static OkHttpClient client;

    /**
     * A client with 15 s timeouts and a 10 MB response cache in the app's cache directory.
     */
    public static OkHttpClient initOkHttpClient(Context context) {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .cache(new Cache(new File(context.getCacheDir(), "unity3d_http"), 10 * 1024 * 1024))
                .build();
    }

    public static void initOkHttpUtils(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }
}
