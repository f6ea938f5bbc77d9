package com.miroro.oasis.myhttp;

import android.app.Application;

import com.miroro.oasis.ui.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Consumer;

import backend.Backend;
import tv.miroro.basis.router.Router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A new user registers with the SMS code and logs in again by password and by token, through
 * MyHttpManager against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyHttpManagerBackendTest {

    @Before
    public void setUp() throws Exception {
        Router.init(new Router.Builder(RuntimeEnvironment.getApplication()));
        Backend.start(0, 0);
    }

    @After
    public void tearDown() {
        Backend.stop();
        MyHttpManager.token = "";
        MyHttpManager.release();
    }

    /** Runs one request and returns its answer; an error comes back as {"code": errno}. */
    private static JSONObject call(Consumer<HttpCallback> request) throws Exception {
        final JSONObject[] result = {null};
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                result[0] = json;
            }

            @Override
            public void onError(int errno, String errmsg) {
                try {
                    result[0] = new JSONObject().put("code", errno).put("message", errmsg);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFinish() {
            }
        });
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result[0]);
        return result[0];
    }

    @Test
    public void newUserRegistersThenLogsInByPasswordAndToken() throws Exception {
        MyHttpManager http = MyHttpManager.getInstance();
        String mobile = "13800000001";
        assertEquals(0, call(cb -> http.requestAsync(mobile, 1, "86", cb)).getInt("code"));
        String code = Session.call(Session.api("stub/sms.htm?mobile=" + mobile), null, null).getJSONObject("data").getString("code");
        assertEquals(1001, call(cb -> http.verifyCaptcha(mobile, 1, "86", "000000".equals(code) ? "111111" : "000000", cb)).getInt("code"));
        assertEquals(0, call(cb -> http.verifyCaptcha(mobile, 1, "86", code, cb)).getInt("code"));
        JSONObject registered = call(cb -> http.updatePhone(mobile, "secret", code, null, cb)).getJSONObject("data");
        long uid = registered.getJSONObject("user").getLong("uid");

        assertEquals(1004, call(cb -> http.passwordLogin(mobile, "wrong", cb)).getInt("code"));
        JSONObject login = call(cb -> http.passwordLogin(mobile, "secret", cb)).getJSONObject("data");
        assertEquals(uid, login.getJSONObject("user").getLong("uid"));

        MyHttpManager.token = login.getString("token");
        JSONObject byToken = call(cb -> http.getLoginToken(cb, "1")).getJSONObject("data");
        assertEquals(uid, byToken.getJSONObject("user").getLong("uid"));
        assertEquals(login.getString("token"), byToken.getString("token"));
    }
}
