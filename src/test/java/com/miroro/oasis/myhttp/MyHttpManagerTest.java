package com.miroro.oasis.myhttp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * MyHttpManager against a server on 127.0.0.1: the request it sends, and how the answer's code
 * picks onSuccess or onError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyHttpManagerTest {
    private ApiServer server;
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(String response, JSONObject result) {
            seen.add("ok " + result.optJSONObject("data").optString("nickname"));
        }

        @Override
        public void onError(int errno, String errmsg) {
            seen.add("error " + errno + " " + errmsg);
        }

        @Override
        public void onFinish() {
            seen.add("finish");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        MyHttpManager.token = "tk1";
    }

    @After
    public void tearDown() {
        server.stop();
        MyHttpManager.token = "";
    }

    @Test
    public void callSendsTokenAndParamsAndHandsOnTheAnswer() throws Exception {
        server.answers.put("/api/profile/detail.htm", "{\"code\":0,\"data\":{\"nickname\":\"阿星\"}}");
        MyHttpManager.getInstance().getProfileDetail(42, callback);
        ApiServer.await(() -> seen.size() == 2);
        String request = server.requests.poll(5, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("GET /api/profile/detail.htm?token=tk1&"));
        assertTrue(request, request.contains("&uid=42"));
        assertEquals(List.of("ok 阿星", "finish"), seen);
    }

    @Test
    public void nonZeroCodeGoesToOnErrorAndPostSendsAForm() throws Exception {
        server.answers.put("/api/subscriber/subscribe.htm", "{\"code\":1003,\"message\":\"已关注\"}");
        MyHttpManager.getInstance().subscribeUser(7, callback);
        ApiServer.await(() -> seen.size() == 2);
        String request = server.requests.poll(5, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("POST /api/subscriber/subscribe.htm token=tk1&"));
        assertTrue(request, request.endsWith("&uid=7"));
        assertEquals(List.of("error 1003 已关注", "finish"), seen);
    }

    @Test
    public void disposedCallerHearsNothing() throws Exception {
        CompositeDisposable disposables = new CompositeDisposable();
        MyHttpManager.getInstance().getFansList(disposables, "", 20, callback);
        disposables.clear();
        server.requests.poll(5, TimeUnit.SECONDS);
        ApiServer.await(() -> false, 500);
        assertEquals(List.of(), seen);
    }
}
