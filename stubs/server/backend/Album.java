package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.Account;
import static backend.Backend.Fail;
import static backend.Backend.Handler;
import static backend.Backend.obj;

/**
 * Stand-in for the app's servers: each user's album, newest first: the photos and videos saved from
 * the record screen (an uploaded file's fid as key, its width and height as roleId and type) and
 * those of the user's posts. An item is type 1 (video) or 2 (photo), as post attachments are.
 */
final class Album {
    /** Album items by uid. */
    static final Map<Long, List<JsonObject>> ALBUMS = new HashMap<>();

    private Album() {
    }

    static void routes(Map<String, Handler> r) {
        r.put("api/album/image", q -> add(q.me(), obj("type", 2, "fid", q.s("key"), "url", Share.url(q, q.s("key")),
                "width", q.i("roleId"), "height", q.i("type"), "duration", 0, "cover", "")));
        r.put("api/album/video", q -> add(q.me(), obj("type", 1, "fid", q.s("key"), "url", Share.url(q, q.s("key")),
                "width", q.i("roleId"), "height", q.i("type"), "duration", q.i("duration"), "size", q.l("size"),
                "cover", Share.url(q, q.s("coverKey")), "coverFid", q.s("coverKey"))));
        r.put("api/album/list", q -> q.page(ALBUMS.getOrDefault(q.me().uid, new ArrayList<>()), a -> a));
        r.put("api/album/remove", q -> {
            if (!ALBUMS.getOrDefault(q.me().uid, new ArrayList<>()).removeIf(a -> a.get("id").getAsLong() == q.l("albumId"))) {
                throw new Fail(404, "相册里没有这一项");
            }
            return obj();
        });
    }

    /** Puts a photo or video (an attachment: type, fid, url, width, height, duration, cover) in a's album. */
    static JsonObject add(Account a, JsonObject media) {
        int type = media.get("type").getAsInt();
        if (type != 1 && type != 2) {
            return null;
        }
        String cover = media.get("cover").getAsString();
        JsonObject item = obj("id", ++Backend.nextId, "uid", a.uid, "fid", media.get("fid").getAsString(), "type", type,
                "meta", obj("url", media.get("url"), "thumbnail", type == 2 ? media.get("url").getAsString() : cover,
                        "coverUrl", cover, "coverFid", media.has("coverFid") ? media.get("coverFid") : "", "width", media.get("width"),
                        "height", media.get("height"), "duration", media.get("duration"), "size", media.has("size") ? media.get("size") : 0));
        ALBUMS.computeIfAbsent(a.uid, k -> new ArrayList<>()).add(0, item);
        return item;
    }
}
