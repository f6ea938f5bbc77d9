/*
 * Turns host, path and parameter maps into OkHttp requests and delivers the outcome through
 * JsonCallback or DownloadCallback on an RxExecutor thread. One shared OkHttpClient backs every
 * call, so destroy cancels them all together. Async calls go through enqueue, while execute and
 * the stream download block the caller. Business and DnsService are looked up in the Router on
 * each use.
 */
package tv.miroro.basis.http;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.http.callback.DownloadCallback;
import tv.miroro.basis.http.callback.JsonCallback;
import tv.miroro.basis.http.option.RequestOption;
import tv.miroro.basis.http.params.RequestParams;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Business;
import tv.miroro.basis.router.facade.component.BaseComponent;
import tv.miroro.basis.router.facade.component.DnsService;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.internal.core.log.Logger;

/**
 * HTTP client of the app, over OkHttp. A url is host + path (+ params as query for GET, as form for
 * POST). Host names are resolved by the registered DnsService, else by the system. An answer
 * with a non-zero "code", or a non-2xx answer, goes to onFailure after the registered Business has
 * seen the code (or HTTP status) in processHttpError; any other 2xx JSON answer goes to onSuccess.
 */
public class HttpClient implements BaseComponent {
    private static final String TAG = "HttpClient";

    /**
     * The dns hook sends every host-name resolution through lookup below, for every call made by
     * this component.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .dns(HttpClient::lookup)
            .build();

    @Override
    public void init(Application application) {
    }

    @Override
    public void destroy() {
        // Cancels queued and running calls. Enqueued calls that are cancelled report an
        // IOException, which surfaces as a -1 failure.
        client.dispatcher().cancelAll();
    }

    /**
     * Raw result of execute: the HTTP status and the body text, which is empty when there is no
     * body.
     */
    public static class HttpResult {
        public int code;
        public String body;
    }

    public void get(String host, String path, Map<String, Object> params, RequestOption option, JsonCallback callback) {
        enqueue(new Request.Builder().url(url(host, path, params)).build(), option, callback);
    }

    public void post(String host, String path, Map<String, Object> params, RequestOption option, JsonCallback callback) {
        // Each value is sent as its String.valueOf text, so a null value goes out as "null".
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        // The url is built without params, so they travel only in the form body.
        enqueue(new Request.Builder().url(url(host, path, null)).post(form.build()).build(), option, callback);
    }

    /**
     * Sends file as multipart form ("type" and "file") to the API host's upload path.
     */
    public void uploadFile(String fileType, File file, JsonCallback callback) {
        // The file is sent as an application/octet-stream part under its own name, next to the
        // plain 'type' field.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", fileType)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // Always uses the main API host with the default options, whatever host the other calls
        // use.
        enqueue(new Request.Builder().url(url(HttpConfig.getApiHost(), "api/file/upload.htm", null)).post(body).build(),
                RequestOption.defaultOption(), callback);
    }

    /**
     * GET on the calling thread; the caller parses the body.
     */
    public HttpResult execute(String host, String path, RequestOption option, RequestParams params) throws IOException {
        // try-with-resources closes the response after the body is read fully. Non-2xx answers
        // come back as results, and only transport errors throw.
        try (Response response = client.newCall(new Request.Builder().url(url(host, path, params)).build()).execute()) {
            HttpResult result = new HttpResult();
            result.code = response.code();
            result.body = response.body() == null ? "" : response.body().string();
            return result;
        }
    }

    /**
     * Copies the body of url into out on the calling thread; false on any failure or non-2xx answer.
     */
    public boolean download(String url, OutputStream out) {
        // Unlike the file variant, nothing is reported along the way, and out is left open for the
        // caller.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            copy(response.body().byteStream(), out, null);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Logger.getInstance().error(TAG, "download " + url, e);
            return false;
        }
    }

    /**
     * Downloads url into file in the background; callbacks run on the main thread.
     */
    public void download(String url, File file, DownloadCallback callback) {
        // onStart is posted before the call is even queued.
        RxExecutor.post(null, EventThread.MAIN_THREAD, callback::onStart);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures that happen before any response carry code -1 and the exception itself.
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> callback.onFailure(-1, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Both the body and the file stream are closed on every path, including the early
                // non-2xx return.
                try (ResponseBody body = response.body(); OutputStream out = new FileOutputStream(file)) {
                    if (!response.isSuccessful() || body == null) {
                        RxExecutor.post(null, EventThread.MAIN_THREAD,
                                () -> callback.onFailure(response.code(), response.message(), null));
                        return;
                    }
                    copy(body.byteStream(), out, callback);
                    RxExecutor.post(null, EventThread.MAIN_THREAD, () -> callback.onSuccess(file));
                } catch (IOException e) {
                    // Open, read or write errors go to the same -1 failure as transport errors,
                    // and onSuccess is then never posted.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * Copies in 8 KB chunks and reports the running total. For example, reads of 8192, 8192 and
     * 3616 bytes report 8192, 16384 and 20000.
     */
    private static void copy(InputStream in, OutputStream out, DownloadCallback progress) throws IOException {
        byte[] buf = new byte[8192];
        int total = 0;
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
            total += n;
            if (progress != null) {
                // A fixed copy is captured because total keeps growing while earlier progress
                // posts are still waiting to run.
                final int current = total;
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> progress.onProgress(current));
            }
        }
        // Flushes but closes neither stream; closing them is the caller's job.
        out.flush();
    }

    private static HttpUrl url(String host, String path, Map<String, Object> params) {
        // host is prefixed as-is, so it must end with '/' when the path has no leading slash.
        String url = host + path;
        // Paths like "api/...htm?" end with the query mark; HttpUrl adds its own.
        if (url.endsWith("?")) {
            url = url.substring(0, url.length() - 1);
        }
        // HttpUrl.get throws IllegalArgumentException for anything that is not a full http or
        // https url, on the caller's thread, before any request exists.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // A key already present in the path's own query is added again rather than
                // replaced.
                builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return builder.build();
    }

    private void enqueue(Request request, RequestOption option, JsonCallback callback) {
        EventThread thread = option != null ? option.callbackThread : EventThread.MAIN_THREAD;
        // onStart runs on the same thread as the later result and onFinish.
        RxExecutor.post(null, thread, callback::onStart);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.getInstance().warn(TAG, request.url() + " failed: " + e);
                finish(thread, callback, () -> callback.onFailure(-1, e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into memory and the response is closed before dispatch,
                // so the posted lambdas touch only the string and the status code.
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                // For a non-2xx answer, the raw body travels in the third argument and the reason
                // phrase as the message.
                if (!response.isSuccessful()) {
                    finish(thread, callback, () -> {
                        handled(response.code());
                        callback.onFailure(response.code(), response.message(), body);
                    });
                    return;
                }
                JSONObject json;
                try {
                    // A 2xx body that is empty or is not a JSON object fails with -1 and the
                    // message 'bad json'.
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    finish(thread, callback, () -> callback.onFailure(-1, "bad json", body));
                    return;
                }
                // optInt gives 0 when 'code' is absent, so a JSON object without it counts as
                // success. For example, {"code":1001} fails with 1001, and serverErrorCode is then
                // "1001".
                int code = json.optInt("code");
                finish(thread, callback, () -> {
                    if (code != 0) {
                        // The callback gets onFailure whatever processHttpError returns.
                        handled(code);
                        callback.onFailure(code, json.optString("message"), String.valueOf(code));
                    } else {
                        callback.onSuccess(body, json);
                    }
                });
            }
        });
    }

    /**
     * The result and onFinish run in one posted task, so onFinish follows the result on the same
     * thread.
     */
    private static void finish(EventThread thread, JsonCallback callback, Runnable result) {
        RxExecutor.post(null, thread, () -> {
            result.run();
            callback.onFinish();
        });
    }

    private static boolean handled(int code) {
        // With no registered Business, the code is seen by nobody before the callback.
        Business business = Router.getInstance().getComponent(Business.class);
        return business != null && business.processHttpError(code);
    }

    private static List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // OkHttp calls this on its worker thread for each host name it must resolve. With no
        // DnsService, the system resolver answers.
        DnsService dns = Router.getInstance().getComponent(DnsService.class);
        if (dns == null) {
            return Dns.SYSTEM.lookup(hostname);
        }
        String[] ips = dns.resolve(hostname);
        // A registered service that returns nothing makes the host fail instead of falling back to
        // the system resolver.
        if (ips == null || ips.length == 0) {
            throw new UnknownHostException(hostname);
        }
        List<InetAddress> addresses = new ArrayList<>();
        for (String ip : ips) {
            // getByName needs no network for an IP literal, but a host name in the list would be
            // resolved again by the system.
            addresses.add(InetAddress.getByName(ip));
        }
        return addresses;
    }
}
