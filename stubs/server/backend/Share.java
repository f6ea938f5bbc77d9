package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static backend.Backend.Account;
import static backend.Backend.Fail;
import static backend.Backend.Handler;
import static backend.Backend.Raw;
import static backend.Backend.Req;
import static backend.Backend.obj;

/**
 * Stand-in for the app's servers: file uploads (an OSS bucket on this server: upload-info hands out
 * the object's place and a token, the SDK's PUT is kept here and served at its address), the photo test and the share of its
 * result. Faces are not analysed here: a photo test (of the photo sent, or the caller's avatar) keeps
 * the photo and answers its items ungraded (score 0, no look-alike). Shares of a game room, a post or a
 * recorded file get a key and what the share shows; a recorded video or photo sent to a user arrives as a
 * video or image chat message.
 */
final class Share {
    /** Radar items the test grades. */
    private static final String[] LOOKS = {"颜值", "气质", "魅力"};
    /** Upload places not finished (fid -> object path), those whose object was PUT, finished files (fid -> path). */
    static final Map<Long, String> PLACES = new HashMap<>();
    static final Set<Long> SENT = new HashSet<>();
    static final Map<Long, String> FILES = new HashMap<>();
    static final Map<String, byte[]> BYTES = new HashMap<>();
    /** Photo tests by id, share keys (key -> test id). */
    static final Map<Long, JsonObject> TESTS = new HashMap<>();
    static final Map<String, Long> KEYS = new HashMap<>();
    private static Map<String, Handler> routes;

    private Share() {
    }

    static void clear() {
        PLACES.values().forEach(routes::remove);
        FILES.values().forEach(routes::remove);
        PLACES.clear();
        SENT.clear();
        FILES.clear();
        BYTES.clear();
        TESTS.clear();
        KEYS.clear();
    }

    /** The address of the uploaded file fid, or fid as it is when it names none. */
    static String url(Req q, String fid) {
        String path = fid.matches("\\d+") ? FILES.get(Long.parseLong(fid)) : null;
        return path == null ? fid : q.host + path;
    }

    static void routes(Map<String, Handler> r) {
        routes = r;
        r.put("api/file/upload-info", q -> {
            q.me();
            long fid = Backend.nextId++;
            String path = "oss/" + fid + "." + q.s("type");
            PLACES.put(fid, path);
            // the SDK's PUT keeps the file, a GET answers it
            r.put(path, put -> {
                if (put.body == null) {
                    return new Raw(String.valueOf(URLConnection.guessContentTypeFromName(path)), BYTES.getOrDefault(path, new byte[0]));
                }
                SENT.add(fid);
                BYTES.put(path, put.body);
                return obj();
            });
            return obj("fid", fid, "securityKeyId", "sts-" + fid, "securityKeySecret", "sts-" + fid, "securityToken", "sts-" + fid,
                    "expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString(),
                    "uri", path.substring(4), "bucket", "oss", "endPoint", q.host.substring(0, q.host.length() - 1));
        });
        r.put("api/file/upload-finish", q -> {
            String path = PLACES.remove(q.l("id"));
            boolean sent = SENT.remove(q.l("id"));
            if (path == null || q.i("status") == 1 && !sent) {
                throw new Fail(404, "文件未上传");
            }
            if (q.i("status") == 1) {
                FILES.put(q.l("id"), path);
            } else {
                r.remove(path);
                BYTES.remove(path);
            }
            return obj();
        });
        r.put("api/avatar/photo-test", q -> {
            Account me = q.me();
            String source = q.s("url").isEmpty() ? me.avatar : q.s("url");
            JsonArray items = new JsonArray();
            for (String look : LOOKS) {
                items.add(obj("name", look, "content", "", "score", 0));
            }
            long id = Backend.nextId++;
            JsonObject test = obj("id", id, "source", source, "image", "", "radar", obj("score", 0, "items", items),
                    "similar", obj("image", "", "ratio", 0, "desc", ""));
            TESTS.put(id, test);
            return test;
        });
        // the share of a photo test (type = the platform): a key and what the share shows
        r.put("api/share/radar", q -> {
            JsonObject t = test(q);
            JsonObject like = t.getAsJsonObject("similar");
            return shared(q, "radar-", t.get("id").getAsLong(), "我的颜值测试得分" + t.getAsJsonObject("radar").get("score").getAsInt(),
                    "我和" + like.get("desc").getAsString() + "有" + like.get("ratio").getAsInt() + "%相像", t.get("image").getAsString());
        });
        // the uploaded screenshot (target = its fid) becomes the test's share image
        r.put("api/share/smart", q -> {
            JsonObject t = test(q);
            String path = FILES.get(q.l("target"));
            if (path == null) {
                throw new Fail(404, "文件不存在");
            }
            t.addProperty("image", q.host + path);
            return obj();
        });
        r.put("api/share/room", q -> {
            q.me();
            Rooms.Room room = Rooms.ROOMS.get(q.l("roomId"));
            if (room == null) {
                throw new Fail(404, "房间不存在");
            }
            return shared(q, "room-", room.id, "来玩" + Rooms.GAMES[room.gameId], room.name + "，房间号" + room.id, "");
        });
        r.put("api/share/timeline", q -> {
            q.me();
            Timeline.Post p = Timeline.post(q);
            JsonObject first = p.attachments.size() == 0 ? null : p.attachments.get(0).getAsJsonObject();
            String cover = first == null ? "" : first.get(first.get("type").getAsInt() == 2 ? "url" : "cover").getAsString();
            return shared(q, "timeline-", p.id, "来自" + Backend.ACCOUNTS.get(p.uid).nickname + "的动态", p.content, cover);
        });
        // the share of a photo or video just recorded (type = the platform): only a key
        r.put("api/file/key", q -> {
            q.me();
            String key = "file-" + Backend.nextId++;
            KEYS.put(key, 0L);
            return obj("key", key);
        });
        // a recorded video (and its cover) sent to the user id
        r.put("api/timeline/action", q -> {
            Account me = q.me();
            Account to = q.user("id");
            Backend.im.relay(me, obj("type", "ImUserVideoChatMessage", "toUid", to.uid, "url", url(q, q.s("video")),
                    "cover", url(q, q.s("cover")), "duration", q.i("duration"), "size", q.l("size")));
            return obj();
        });
        // a recorded photo sent to the user toUid
        r.put("api/chat/send-image", q -> {
            Backend.im.relay(q.me(), obj("type", "ImUserImageChatMessage", "toUid", q.user("toUid").uid, "url", q.s("url"),
                    "size", q.l("size")));
            return obj();
        });
        Handler done = q -> {
            q.me();
            if (!KEYS.containsKey(q.s("key"))) {
                throw new Fail(404, "分享不存在");
            }
            return obj();
        };
        r.put("api/share/success", done);
        r.put("api/timeline/event", done);
    }

    /** A new share key of the thing id and what the share shows, with its page on this server. */
    private static JsonObject shared(Req q, String kind, long id, String title, String content, String cover) {
        String key = kind + (Backend.nextId++);
        KEYS.put(key, id);
        return obj("key", key, "shareInfo", obj("title", title, "content", content, "cover", cover,
                "url", q.host + "m/share.htm?key=" + key));
    }

    private static JsonObject test(Req q) {
        q.me();
        JsonObject t = TESTS.get(q.l("id"));
        if (t == null) {
            throw new Fail(404, "测试不存在");
        }
        return t;
    }
}
