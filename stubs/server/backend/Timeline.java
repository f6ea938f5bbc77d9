package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Backend.ACCOUNTS;
import static backend.Backend.Account;
import static backend.Backend.Fail;
import static backend.Backend.Handler;
import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.user;

/**
 * Stand-in for the app's servers: timeline posts, comments, likes and topics. A topic is a
 * "#title#" in a post's text.
 */
final class Timeline {
    private static final Pattern TOPIC = Pattern.compile("#([^#\\s]+)#");

    /** A timeline post. */
    static final class Post {
        long id;
        long uid;
        String content;
        int style;
        long date;
        long musicId;
        boolean top;
        JsonArray attachments = new JsonArray();
        final Set<Long> topics = new LinkedHashSet<>();
        final Set<Long> admirers = new LinkedHashSet<>();
        final List<JsonObject> comments = new ArrayList<>();
    }

    /** Posts newest first; topics by id. */
    static final List<Post> POSTS = new ArrayList<>();
    static final Map<Long, JsonObject> TOPICS = new LinkedHashMap<>();

    private Timeline() {
    }

    static void clear() {
        POSTS.clear();
        TOPICS.clear();
    }

    static void routes(Map<String, Handler> r) {
        r.put("api/timeline/add", Timeline::add);
        r.put("api/timeline/popular", q -> {
            List<Post> list = new ArrayList<>(POSTS);
            list.sort(Comparator.comparingInt((Post p) -> -p.admirers.size() - p.comments.size()));
            return q.page(list, p -> json(p, q.session()));
        });
        r.put("api/timeline/list", q -> {
            List<Post> list = new ArrayList<>();
            for (Post p : POSTS) {
                if (p.uid == q.l("uid")) {
                    list.add(p.top ? 0 : list.size(), p);
                }
            }
            return obj("timelineItems", q.page(list, p -> json(p, q.session())));
        });
        // the soul-torture challenges (game 5): posts that name a "#topic#", their tag; newest first, one a page unless size is sent
        r.put("api/timeline/game", q -> {
            List<Post> list = new ArrayList<>();
            for (Post p : POSTS) {
                if (!p.topics.isEmpty()) {
                    list.add(p);
                }
            }
            q.p.putIfAbsent("size", "1");
            return q.page(list, p -> {
                JsonObject o = json(p, q.session());
                o.getAsJsonObject("meta").add("tagName", TOPICS.get(p.topics.iterator().next()).get("title"));
                return o;
            });
        });
        r.put("api/timeline/topics", q -> topics());
        r.put("api/timeline/index", q -> obj("topics", topics(), "timeLines", q.page(POSTS, p -> json(p, q.session())),
                "count", POSTS.size(), "banners", Home.banners(q)));
        r.put("api/timeline/topic", q -> {
            JsonObject topic = TOPICS.get(q.l("topicId"));
            if (topic == null) {
                throw new Fail(404, "话题不存在");
            }
            List<Post> list = new ArrayList<>();
            for (Post p : POSTS) {
                if (p.topics.contains(q.l("topicId"))) {
                    list.add(p);
                }
            }
            return obj("topic", topic, "flow", q.page(list, p -> json(p, q.session())));
        });
        r.put("api/timeline/detail", q -> {
            Post p = post(q);
            return obj("timeline", json(p, q.session()), "commentFlow", q.page(p.comments, c -> c));
        });
        r.put("api/timeline/comments", q -> q.page(post(q).comments, c -> c));
        r.put("api/timeline/messages", q -> q.page(q.me().notices.stream().filter(n -> n.has("timeline"))
                .collect(java.util.stream.Collectors.toList()), n -> n));
        r.put("api/timeline/remove", q -> {
            POSTS.remove(own(q));
            return obj();
        });
        r.put("api/timeline/top", q -> {
            own(q).top = true;
            return obj();
        });
        r.put("api/timeline/cancel-top", q -> {
            own(q).top = false;
            return obj();
        });
        r.put("api/timeline/admire", q -> {
            Post p = post(q);
            Account me = q.me();
            if (p.admirers.add(me.uid) && p.uid != me.uid) {
                notice(p, p.uid, me, 2, "赞了你的动态", null);
            }
            return p.admirers.size();
        });
        r.put("api/timeline/cancel-admire", q -> {
            Post p = post(q);
            p.admirers.remove(q.me().uid);
            return p.admirers.size();
        });
        r.put("api/timeline/comment/add", Timeline::comment);
        r.put("api/timeline/comment/score", Timeline::comment);
        r.put("api/timeline/comment/remove", q -> {
            Post p = post(q);
            long me = q.me().uid;
            boolean gone = p.comments.removeIf(c -> c.get("id").getAsLong() == q.l("commentId")
                    && (p.uid == me || c.getAsJsonObject("user").get("uid").getAsLong() == me));
            if (!gone) {
                throw new Fail(404, "评论不存在");
            }
            return obj();
        });
        r.put("api/timeline/share", q -> {
            post(q);
            return obj();
        });
    }

    private static JsonArray topics() {
        JsonArray a = new JsonArray();
        TOPICS.values().stream().sorted(Comparator.comparingLong(t -> -t.get("count").getAsLong())).forEach(a::add);
        return a;
    }

    static Post post(Req q) {
        long id = q.p.containsKey("timelineId") ? q.l("timelineId") : q.l("id");
        for (Post p : POSTS) {
            if (p.id == id) {
                return p;
            }
        }
        throw new Fail(404, "动态不存在");
    }

    private static Post own(Req q) {
        Post p = post(q);
        if (p.uid != q.me().uid) {
            throw new Fail(403, "只能操作自己的动态");
        }
        return p;
    }

    /** A post of the caller from the call's text and files; its "#topics#" are counted. */
    private static Object add(Req q) {
        Post p = new Post();
        p.id = ++Backend.nextId;
        p.uid = q.me().uid;
        p.content = q.s("content");
        p.style = q.i("style");
        p.date = System.currentTimeMillis();
        p.musicId = q.l("musicId");
        if (!q.s("images").isEmpty()) {
            for (com.google.gson.JsonElement e : new com.google.gson.JsonParser().parse(q.s("images")).getAsJsonArray()) {
                JsonObject image = e.getAsJsonObject();
                p.attachments.add(obj("type", 2, "url", Share.url(q, image.get("fid").getAsString()), "fid", image.get("fid"), "width", image.get("width"),
                        "height", image.get("height"), "duration", 0, "cover", ""));
            }
        }
        String fid = q.s("videoFid").isEmpty() ? q.s("audioFid") : q.s("videoFid");
        if (!fid.isEmpty()) {
            p.attachments.add(obj("type", q.s("videoFid").isEmpty() ? 3 : 1, "url", Share.url(q, fid), "fid", fid, "width", q.i("width"), "height", q.i("height"),
                    "duration", q.i("duration"), "cover", Share.url(q, q.s("coverFid"))));
        }
        if (p.content.isEmpty() && p.attachments.size() == 0) {
            throw new Fail(400, "内容不能为空");
        }
        Matcher m = TOPIC.matcher(p.content);
        while (m.find()) {
            JsonObject topic = null;
            for (JsonObject t : TOPICS.values()) {
                if (t.get("title").getAsString().equals(m.group(1))) {
                    topic = t;
                }
            }
            if (topic == null) {
                topic = obj("id", ++Backend.nextId, "title", m.group(1), "type", 0, "count", 0);
                TOPICS.put(topic.get("id").getAsLong(), topic);
            }
            topic.addProperty("count", topic.get("count").getAsLong() + 1);
            p.topics.add(topic.get("id").getAsLong());
        }
        JsonObject chosen = TOPICS.get(q.l("topicId"));
        if (chosen != null && p.topics.add(q.l("topicId"))) {
            chosen.addProperty("count", chosen.get("count").getAsLong() + 1);
        }
        POSTS.add(0, p);
        p.attachments.forEach(a -> Album.add(q.me(), a.getAsJsonObject()));
        return json(p, q.me());
    }

    private static Object comment(Req q) {
        Post p = post(q);
        Account me = q.me();
        String audio = Share.url(q, q.s("audioFid"));
        if (q.s("content").isEmpty() && audio.isEmpty()) {
            throw new Fail(400, "评论不能为空");
        }
        JsonObject parent = null;
        for (JsonObject c : p.comments) {
            if (c.get("id").getAsLong() == q.l("parentId")) {
                parent = c.deepCopy();
                parent.remove("parent");
            }
        }
        JsonArray segments = new JsonArray();
        if (!audio.isEmpty()) {
            segments.add(obj("index", 0, "type", 1, "duration", q.i("duration"), "url", audio, "simpleContent", ""));
        }
        JsonObject c = obj("id", ++Backend.nextId, "timelineId", p.id, "user", user(me, me), "upCount", 0,
                "content", q.s("content"), "audio", audio, "duration", q.i("duration"), "parentId", q.l("parentId"),
                "date", System.currentTimeMillis(), "segments", segments, "parent", parent,
                "meta", obj("author", me.uid == p.uid, "score", q.s("rate")));
        p.comments.add(0, c);
        long to = parent == null ? p.uid : parent.getAsJsonObject("user").get("uid").getAsLong();
        if (to != me.uid) {
            notice(p, to, me, parent == null ? 1 : 3, q.s("content"), c);
        }
        if (to != p.uid && p.uid != me.uid) {
            notice(p, p.uid, me, 1, q.s("content"), c);
        }
        return c;
    }

    /** Files a dynamic message on post p (1 comment, 2 like, 3 reply to a comment) for uid. */
    private static void notice(Post p, long uid, Account from, int type, String text, JsonObject comment) {
        Account author = ACCOUNTS.get(uid);
        if (author != null) {
            author.notices.add(0, obj("id", ++Backend.nextId, "type", type, "date", System.currentTimeMillis(),
                    "user", user(from, author), "content", text, "target", p.content, "comment", comment,
                    "timeline", json(p, author)));
        }
    }

    /** The post as viewer (may be null) sees it. */
    static JsonObject json(Post p, Account viewer) {
        Account author = ACCOUNTS.get(p.uid);
        JsonArray topics = new JsonArray();
        p.topics.forEach(id -> topics.add(TOPICS.get(id)));
        return obj("id", p.id, "user", author == null ? null : user(author, viewer), "content", p.content,
                "style", p.style, "date", p.date, "attachments", p.attachments, "topics", topics,
                "upCount", p.admirers.size(), "commentCount", p.comments.size(), "display", p.top,
                "meta", obj("music", Music.find(p.musicId), "subscribe", viewer != null && viewer.follows.contains(p.uid),
                        "up", viewer != null && p.admirers.contains(viewer.uid), "parsers", parsers(p, viewer)));
    }

    /** The first three users who liked the post. */
    static JsonArray parsers(Post p, Account viewer) {
        JsonArray list = new JsonArray();
        p.admirers.stream().limit(3).forEach(uid -> list.add(user(ACCOUNTS.get(uid), viewer)));
        return list;
    }
}
