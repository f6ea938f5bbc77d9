package com.miroro.oasis.myhttp;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A tiny API host on 127.0.0.1 for the tests: answers each path with the JSON set for it (code 0
 * and empty data otherwise), records each request as "METHOD path?query body", and points
 * HttpConfig's API host (property oasis.host.api) at itself.
 */
public class ApiServer {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = ex.getRequestBody().read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8"));
            String answer = answers.getOrDefault(ex.getRequestURI().getPath(), "{\"code\":0,\"message\":\"\",\"data\":{}}");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("oasis.host.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("oasis.host.api");
    }

    /**
     * Runs the main looper (where answers are delivered) until done holds, for at most 5 s (or millis).
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 5000);
    }

    public static void await(BooleanSupplier done, int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
