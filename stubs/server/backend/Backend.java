package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Stand-in for the app's servers: the HTTP API behind MyHttpManager, the IM HTTP API behind ImApi
 * and ApiClient, and the IM socket (ImServer). Listens on 127.0.0.1 and keeps every datum in
 * memory. SMS codes go to this log and to GET stub/sms.htm?mobile=..., never anywhere else.
 */
public final class Backend {
    /** One call: answers the data of the envelope or throws Fail. */
    interface Handler {
        Object handle(Req r);
    }

    /** A refused call: code and message go back in the envelope. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A body sent as it is, outside the envelope. */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, String body) {
            this(type, body.getBytes(StandardCharsets.UTF_8));
        }

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A user account with its relations. */
    static final class Account {
        long uid;
        String mobile;
        String password = "";
        String openId = "";
        String nickname;
        String avatar = "";
        String audio = "";
        String signature = "";
        String birthDate = "";
        /** 0 male, 1 female, -1 not chosen yet. */
        int gender = -1;
        int age;
        int level = 1;
        int coin = 100;
        /** The novice reward among those coins, told once by the next login answer. */
        int bonus = 100;
        int point;
        int charm;
        boolean guardian;
        String guardianPassword = "";
        String adorn = "";
        String adornIds = "";
        String basic = "";
        String avatarProp = "";
        final Set<Long> follows = new LinkedHashSet<>();
        final Set<Long> blacks = new LinkedHashSet<>();
        final Set<Long> disturbs = new LinkedHashSet<>();
        final List<String> tags = new ArrayList<>();
        final Set<Long> soulTags = new LinkedHashSet<>();
        final Map<String, Integer> modified = new HashMap<>();
        final Map<Integer, String> chatConfig = new LinkedHashMap<>();
        final List<JsonObject> notices = new ArrayList<>();
    }

    static final Gson GSON = new Gson();
    static final Object LOCK = new Object();
    static final Map<String, Handler> ROUTES = new HashMap<>();
    static final Map<Long, Account> ACCOUNTS = new LinkedHashMap<>();
    static final Map<String, Account> SESSIONS = new HashMap<>();
    /** Last SMS code per mobile, and mobiles whose code was verified. */
    static final Map<String, String> SMS = new HashMap<>();
    static final Set<String> VERIFIED = new LinkedHashSet<>();
    static long nextId = 10000;
    static HttpServer http;
    static ImServer im;

    static {
        Accounts.routes(ROUTES);
        Timeline.routes(ROUTES);
        Rooms.routes(ROUTES);
        Adorn.routes(ROUTES);
        Home.routes(ROUTES);
        Album.routes(ROUTES);
        ImServer.routes(ROUTES);
        Pocket.routes(ROUTES);
        Music.routes(ROUTES);
        Share.routes(ROUTES);
    }

    private Backend() {
    }

    /**
     * Starts the HTTP server and the IM socket on 127.0.0.1 (port 0 = a free port) with empty
     * data, points the app's host settings (system properties) at them and returns those settings.
     */
    public static synchronized Map<String, String> start(int httpPort, int imPort) throws IOException {
        stop();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.createContext("/", Backend::serve);
        http.start();
        im = new ImServer(imPort);
        Map<String, String> props = properties();
        props.forEach(System::setProperty);
        return props;
    }

    /** Starts both on free ports once (a later call keeps them) and points the app's settings at them. */
    public static synchronized Map<String, String> startForApp() throws IOException {
        return http != null ? properties() : start(0, 0);
    }

    /** Closes both servers and forgets all data. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (im != null) {
            im.close();
            im = null;
        }
        synchronized (LOCK) {
            ACCOUNTS.clear();
            SESSIONS.clear();
            SMS.clear();
            VERIFIED.clear();
            Timeline.clear();
            Music.clear();
            Rooms.clear();
            Pocket.OWNED.clear();
            Share.clear();
            Adorn.clear();
            Album.ALBUMS.clear();
            ImServer.clear();
        }
    }

    public static int httpPort() {
        return http.getAddress().getPort();
    }

    public static int imPort() {
        return im.port();
    }

    /** The system properties that point the app at this server. */
    public static Map<String, String> properties() {
        String host = "http://127.0.0.1:" + httpPort() + "/";
        Map<String, String> p = new LinkedHashMap<>();
        for (String name : new String[]{"api", "chat", "mic", "web", "imapi"}) {
            p.put("oasis.host." + name, host);
        }
        p.put("oasis.host.im", "127.0.0.1");
        p.put("oasis.port.im", String.valueOf(imPort()));
        // DnsResolver's fallback server: loopback, so no lookup leaves this machine
        p.put("oasis.dns.server", "127.0.0.1");
        return p;
    }

    /**
     * Ports from args (HTTP, IM) or the properties backend.http.port and backend.im.port
     * (defaults 18080 and 18000). Serves until the process is stopped.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int httpPort = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.http.port", "18080"));
        int imPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("backend.im.port", "18000"));
        Map<String, String> props = start(httpPort, imPort);
        log("HTTP on 127.0.0.1:" + httpPort() + ", IM socket on 127.0.0.1:" + imPort());
        StringBuilder sb = new StringBuilder();
        props.forEach((k, v) -> sb.append(" -D").append(k).append('=').append(v));
        log("app settings:" + sb);
        Thread.currentThread().join();
    }

    static void log(String msg) {
        System.out.println("[backend] " + msg);
    }

    /** The arguments of one call and the session they name. */
    static final class Req {
        final Map<String, String> p;
        final String host;
        final boolean post;
        /** The bytes of a PUT, else null. */
        byte[] body;

        Req(Map<String, String> p, String host, boolean post) {
            this.p = p;
            this.host = host;
            this.post = post;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        long l(String k) {
            try {
                return Long.parseLong(s(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String k) {
            return (int) l(k);
        }

        /** The logged-in caller, or null. */
        Account session() {
            return SESSIONS.get(s("token"));
        }

        Account me() {
            Account a = session();
            if (a == null) {
                throw new Fail(401, "请先登录");
            }
            return a;
        }

        Account user(String k) {
            Account a = ACCOUNTS.get(l(k));
            if (a == null) {
                throw new Fail(404, "用户不存在");
            }
            return a;
        }

        /** A page of items: breakpoint is the next index, "" when no more. */
        <T> JsonObject page(List<T> all, Function<T, Object> map) {
            int from = Math.max(0, Math.min(all.size(), i("breakpoint")));
            int size = i("size") > 0 ? i("size") : i("pageSize") > 0 ? i("pageSize") : 20;
            int to = Math.min(all.size(), from + size);
            JsonArray items = new JsonArray();
            for (T t : all.subList(from, to)) {
                items.add(json(map.apply(t)));
            }
            return obj("count", all.size(), "items", items, "breakpoint", to < all.size() ? String.valueOf(to) : "");
        }
    }

    static JsonElement json(Object o) {
        return o instanceof JsonElement ? (JsonElement) o : GSON.toJsonTree(o);
    }

    /** A json object of key/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] == null ? null : json(kv[i + 1]));
        }
        return o;
    }

    /** The user as another user (viewer, may be null) sees it. */
    static JsonObject user(Account u, Account viewer) {
        boolean sub = viewer != null && viewer.follows.contains(u.uid);
        boolean online = im != null && im.isOnline(u.uid);
        return obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "largeAvatar", u.avatar,
                "audio", u.audio, "signature", u.signature, "gender", u.gender, "age", u.age,
                "birthDate", u.birthDate, "level", u.level, "locale", "", "localeIcon", "",
                "isOnline", online, "online", online, "subscribe", sub, "fansCount", fans(u).size(),
                "meta", obj("onlineState", online ? 1 : 0, "subscribe", sub,
                        "mutualSubscribe", sub && u.follows.contains(viewer.uid), "point", u.point));
    }

    static List<Account> fans(Account u) {
        List<Account> list = new ArrayList<>();
        for (Account a : ACCOUNTS.values()) {
            if (a.follows.contains(u.uid)) {
                list.add(a);
            }
        }
        return list;
    }

    private static void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        // "//api/x" (a base url ending in '/' plus "/api/x") parses as authority "api"
        String path = (uri.getRawAuthority() != null ? uri.getRawAuthority() + "/" : "") + uri.getRawPath();
        path = path.replaceAll("/+", "/").replaceAll("^/|\\.htm$", "");
        Map<String, String> params = new HashMap<>();
        parse(uri.getRawQuery(), params);
        byte[] in = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/") && !"PUT".equals(ex.getRequestMethod())) {
            parse(new String(in, StandardCharsets.UTF_8), params);
        }
        Req req = new Req(params, "http://127.0.0.1:" + httpPort() + "/", "POST".equals(ex.getRequestMethod()));
        req.body = "PUT".equals(ex.getRequestMethod()) ? in : null;
        Handler h = ROUTES.get(path);
        if (h == null && path.startsWith("m/")) {
            h = r -> new Raw("text/html; charset=utf-8", "<html><body><h3>" + uri.getPath() + "</h3></body></html>");
        }
        int status = 200;
        Object out;
        if (h == null) {
            status = 404;
            out = obj("code", 404, "message", "no such call: " + path);
        } else {
            try {
                Object data;
                synchronized (LOCK) {
                    data = h.handle(req);
                }
                out = data instanceof Raw ? data : obj("code", 0, "message", "", "data", data);
            } catch (Fail f) {
                out = obj("code", f.code, "message", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = obj("code", 500, "message", String.valueOf(e));
            }
        }
        log(ex.getRequestMethod() + " " + path + " -> " + (out instanceof Raw ? "raw" : ((JsonObject) out).get("code")));
        String ctype = out instanceof Raw ? ((Raw) out).type : "application/json; charset=utf-8";
        byte[] body = out instanceof Raw ? ((Raw) out).body : out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", ctype);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Adds the pairs of a query or form text; a leading or doubled '?' or '&' is skipped. */
    static void parse(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("[&?]")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                String k = eq < 0 ? pair : pair.substring(0, eq);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
