/*
 * Runs an HttpServer on a free loopback port, points the oasis.host.api setting at it and
 * registers App as the Router's Business, then sends requests with HttpClient. The server logs
 * each request as "method URI body" into requests and picks its answer by path suffix. The
 * JsonCallback logs each outcome into results, one entry per callback. Tests poll both queues, so
 * each request's entries, including its finish, are consumed before the next request is checked.
 */
package tv.miroro.basis.http;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.miroro.basis.http.callback.JsonCallback;
import tv.miroro.basis.http.option.RequestOption;
import tv.miroro.basis.http.support.ServerTimeProvider;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Business;
import tv.miroro.basis.rxjava.thread.EventThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * HttpClient against a server on 127.0.0.1 that HttpConfig's host setting points at: how requests
 * are built, and which answers reach onSuccess or onFailure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {
    private HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final HttpClient client = new HttpClient();
    private final RequestOption onIo = RequestOption.defaultOption();

    /** Claims answer code 602 (kick-out), as the app's Business does. */
    static class App implements Business {
        /**
         * Holds the last code passed to processHttpError, so a test can tell the app saw it.
         */
        int claimed;

        public void init(android.app.Application a) { }
        public void destroy() { }
        public Activity getResumedActivity() { return null; }
        public boolean processHttpError(int code) {
            claimed = code;
            return code == 602;
        }
        public void startH5Activity(Context c, String u, String t) { }
        public void startPurchaseH5Activity(Context c) { }
        public void startPointH5Activity(Context c) { }
        public void startUserSpace(Context c, String u, JSONObject p) { }
        public void startSingleChat(Context c, String u, String n, String i) { }
        public void startIMEntrance(Context c) { }
        public void showReportDialog(Context c, String t, String i) { }
        public void startLogin(Context c) { }
    }

    private final App app = new App();

    /**
     * Each callback adds one string to results, in the order the client calls them. A request
     * yields its ok or fail entry, then finish.
     */
    private final JsonCallback callback = new JsonCallback() {
        @Override
        public void onSuccess(String response, JSONObject json) {
            results.add("ok " + json.optString("data"));
        }

        @Override
        public void onFailure(int code, @Nullable String errorMsg, @Nullable String serverErrorCode) {
            results.add("fail " + code + " " + serverErrorCode);
        }

        @Override
        public void onFinish() {
            results.add("finish");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads the whole body before answering, so a POST's form data appears in the logged
            // request.
            for (int n; (n = ex.getRequestBody().read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8"));
            String path = ex.getRequestURI().getPath();
            // broken.htm gets status 500 but the default body. Every path not named below gets
            // code 0 with data "fine".
            int status = path.endsWith("/broken.htm") ? 500 : 200;
            String answer = path.endsWith("/get.htm") ? "{\"code\":0,\"data\":\"1700000000123\"}"
                    : path.endsWith("/kick.htm") ? "{\"code\":602,\"message\":\"kicked\"}"
                    : path.endsWith("/odd.htm") ? "{\"code\":7,\"data\":\"odd\"}"
                    : path.endsWith("/text.htm") ? "not json" : "{\"code\":0,\"data\":\"fine\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // HttpConfig reads its API host from this property, so HttpConfig.getApiHost() returns
        // this server's base URL, ending in a slash.
        System.setProperty("oasis.host.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Router.init(new Router.Builder(RuntimeEnvironment.getApplication()));
        Router.getInstance().register(Business.class, app);
        // Callbacks run on an IO thread, so results fill while the test thread blocks in poll
        // without idling the main looper.
        onIo.callbackThread = EventThread.IO;
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("oasis.host.api");
    }

    private String next() throws InterruptedException {
        // Waits up to 60 s. A callback that never comes gives null and fails the assertion instead
        // of hanging.
        return results.poll(60, TimeUnit.SECONDS);
    }

    @Test
    public void serverTimeIsFetchedThroughTheRoutedClientFromTheConfiguredHost() throws Exception {
        // ServerTimeProvider uses the client registered here. init fetches the time, and the
        // server's data value comes back from getTimestamp.
        Router.getInstance().register(HttpClient.class, client);
        ServerTimeProvider time = new ServerTimeProvider();
        time.init(RuntimeEnvironment.getApplication());
        assertEquals("1700000000123", time.getTimestamp());
        // A GET has no body, so the logged line ends in a space.
        assertEquals("GET /api/timestamp/get.htm ", requests.poll(60, TimeUnit.SECONDS));
    }

    @Test
    public void getSendsParamsAsQueryAndPostAsForm() throws Exception {
        // A LinkedHashMap keeps uid before name, so the query order is fixed. The space in "a b"
        // goes out as %20.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("uid", 42);
        params.put("name", "a b");
        client.get(HttpConfig.getApiHost(), "api/friend/list?", params, onIo, callback);
        assertEquals("GET /api/friend/list?uid=42&name=a%20b ", requests.poll(60, TimeUnit.SECONDS));
        assertEquals("ok fine", next());
        assertEquals("finish", next());

        // The same params in a POST travel as the form body, and the path's trailing "?" is
        // dropped.
        client.post(HttpConfig.getApiHost(), "api/friend/add?", params, onIo, callback);
        assertEquals("POST /api/friend/add uid=42&name=a%20b", requests.poll(60, TimeUnit.SECONDS));
        assertEquals("ok fine", next());
    }

    @Test
    public void failuresAndNonZeroCodesGoToOnFailure() throws Exception {
        String host = HttpConfig.getApiHost();
        client.get(host, "api/broken.htm", null, onIo, callback);
        // A 500 fails with the HTTP status as code and the raw body as the server error code. The
        // app is still asked about 500.
        assertEquals("fail 500 {\"code\":0,\"data\":\"fine\"}", next());
        assertEquals(500, app.claimed);
        // Consumes each request's finish before the next request starts.
        next();

        client.get(host, "api/kick.htm", null, onIo, callback);
        // 602 is claimed by App, yet the callback still gets a failure with code 602.
        assertEquals("fail 602 602", next());
        next();

        // A code the app does not claim is a failure too, after the app has seen it.
        client.get(host, "api/odd.htm", null, onIo, callback);
        assertEquals("fail 7 7", next());
        assertEquals(7, app.claimed);
        next();

        client.get(host, "api/text.htm", null, onIo, callback);
        // A 200 answer that is not JSON fails with -1 and the raw text.
        assertEquals("fail -1 not json", next());
        next();

        // With the server stopped, the connection fails: onFailure gets -1 with no server error
        // code, and download returns false.
        server.stop(0);
        client.get(host, "api/any.htm", null, onIo, callback);
        assertEquals("fail -1 null", next());
        assertFalse(client.download(host + "api/any.htm", new ByteArrayOutputStream()));
    }
}
