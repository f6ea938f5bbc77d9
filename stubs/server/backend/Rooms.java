package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.ACCOUNTS;
import static backend.Backend.Account;
import static backend.Backend.Fail;
import static backend.Backend.Handler;
import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.user;

/**
 * Stand-in for the app's servers: game rooms (seats, ready, quit, votes, chat, gifts, invites) and
 * the avatar store and adorn data. A room waits (status -1) until at least two seated players are
 * all ready, then starts (-2); each game action moves it to the next phase (2, 3, ...).
 */
final class Rooms {
    static final String[] GAMES = {"", "音乐达人", "谁是卧底", "你描我猜", "来抬杠"};
    static final int SEATS = 6;
    static final String[] WORDS = {"苹果", "长颈鹿", "电脑", "雨伞", "足球", "月亮", "火锅", "吉他"};

    /** A game room. */
    static final class Room {
        long id;
        int gameId;
        String name;
        int status = -1;
        int symbol;
        /** Seat order (1..SEATS) to uid, and uid to ready. */
        final Map<Integer, Long> seats = new LinkedHashMap<>();
        final Set<Long> ready = new LinkedHashSet<>();
        final Set<Long> spectators = new LinkedHashSet<>();
        final Map<Long, Long> votes = new LinkedHashMap<>();
        /** Score per uid: thumbs up and right guesses. */
        final Map<Long, Integer> points = new HashMap<>();
        /** 你描我猜: words on offer, the chosen word, who chose it, who guessed it. */
        final JsonArray quizs = new JsonArray();
        String word = "";
        long examiner;
        long replier;
        /** 你描我猜 and 音乐达人: 1 the answer was right, -1 wrong, 0 none yet. */
        int result;
        final List<JsonObject> chat = new ArrayList<>();
        long actor;
    }

    static final Map<Long, Room> ROOMS = new LinkedHashMap<>();

    private Rooms() {
    }

    static void clear() {
        ROOMS.clear();
    }

    static void routes(Map<String, Handler> r) {
        r.put("api/room/create", q -> {
            Room room = create(q.i("gameId"), q.s("name"));
            sit(room, q.me());
            return info(room, q.me());
        });
        r.put("api/room/quick-match", q -> info(match(q.i("gameId"), q.me()), q.me()));
        r.put("api/room/match/start", q -> {
            Room room = match(q.i("gameId"), q.me());
            return obj("interval", 3, "countdown", 0, "roomId", room.id, "gameId", room.gameId, "message", "");
        });
        r.put("api/room/match/cancel", q -> {
            for (Room room : new ArrayList<>(ROOMS.values())) {
                if (room.gameId == q.i("gameId") && room.status == -1) {
                    leave(room, q.me().uid);
                }
            }
            return obj("interval", 0, "countdown", 0, "roomId", 0, "gameId", q.i("gameId"), "message", "");
        });
        r.put("api/room/join", q -> {
            Room room = room(q);
            if (!room.seats.containsValue(q.me().uid) && (room.status != -1 || !sit(room, q.me()))) {
                room.spectators.add(q.me().uid);
            }
            return changed(room, q.me());
        });
        r.put("api/room/get", q -> info(room(q), q.session()));
        r.put("api/room/players", q -> {
            JsonArray players = new JsonArray();
            for (long uid : room(q).seats.values()) {
                players.add(obj("meta", obj("userAdorn", userAdorn(ACCOUNTS.get(uid)))));
            }
            return obj("players", players);
        });
        r.put("api/room/spectators", q -> q.page(Accounts.users(room(q).spectators), a -> user(a, q.session())));
        r.put("api/room/quit", q -> {
            Room room = room(q);
            leave(room, q.me().uid);
            return info(room, q.me());
        });
        r.put("api/room/stand-up", q -> {
            Room room = room(q);
            if (room.seats.values().remove(q.me().uid)) {
                room.ready.remove(q.me().uid);
                room.spectators.add(q.me().uid);
            }
            return changed(room, q.me());
        });
        r.put("api/room/ready", q -> {
            Room room = seated(q);
            if (Boolean.parseBoolean(q.s("ready"))) {
                room.ready.add(q.me().uid);
            } else {
                room.ready.remove(q.me().uid);
            }
            if (room.status == -1 && room.seats.size() >= 2 && room.ready.containsAll(room.seats.values())) {
                room.status = -2;
            }
            return changed(room, q.me());
        });
        r.put("api/room/heartbeat", q -> {
            room(q);
            return obj();
        });
        // breakpoint "lastId-symbol": the lines after lastId (the newest 20 at first), oldest first, and a notice
        // (10003/1: load the room again) when the room changed since
        r.put("api/room/chat/list", q -> {
            Room room = room(q);
            String[] bp = q.s("breakpoint").matches("\\d+-\\d+") ? q.s("breakpoint").split("-") : new String[]{"0"};
            long last = Long.parseLong(bp[0]);
            JsonArray items = new JsonArray();
            for (int i = Math.min(room.chat.size(), last == 0 ? 20 : room.chat.size()) - 1; i >= 0; i--) {
                if (room.chat.get(i).get("id").getAsLong() > last) {
                    items.add(room.chat.get(i));
                }
            }
            long newest = room.chat.isEmpty() ? last : Math.max(last, room.chat.get(0).get("id").getAsLong());
            JsonArray bg = new JsonArray();
            if (bp.length == 2 && Integer.parseInt(bp[1]) != room.symbol) {
                bg.add(obj("id", ++Backend.nextId, "type", 10003, "subType", 1));
            }
            return obj("items", items, "breakpoint", newest + "-" + room.symbol, "currentTime", System.currentTimeMillis(),
                    "interval", 3000, "bgItems", bg);
        });
        r.put("api/room/chat/send", q -> say(room(q), q.me(), 1, q.s("content")));
        r.put("api/room/thumbs-up", Rooms::thumbsUp);
        r.put("api/room/guess/thumbs-up", Rooms::thumbsUp);
        r.put("api/room/game/vote", q -> {
            Room room = playing(q);
            if (!room.seats.containsValue(q.l("targetUid"))) {
                throw new Fail(400, "只能投给座上的玩家");
            }
            room.votes.put(q.me().uid, q.l("targetUid"));
            if (room.votes.size() >= room.seats.size()) {
                room.status++;
            }
            return changed(room, q.me());
        });
        r.put("api/room/game/again", q -> {
            Room room = seated(q);
            room.status = -1;
            room.ready.clear();
            room.votes.clear();
            room.points.clear();
            room.actor = 0;
            room.word = "";
            room.examiner = 0;
            room.replier = 0;
            room.result = 0;
            return changed(room, q.me());
        });
        // the first to grab the mic answers (你描我猜: reply, 6) or sings (音乐达人: got the chance, 3)
        r.put("api/room/game/rob-mic", Rooms::robMic);
        r.put("api/room/guess/rob-mic", Rooms::robMic);
        for (String action : new String[]{"game/explain", "game/talkback", "game/segue", "game/sing", "guess/know"}) {
            r.put("api/room/" + action, q -> {
                Room room = playing(q);
                room.actor = q.me().uid;
                String text = q.p.containsKey("answer") ? q.s("answer") : q.s("content");
                if (!text.isEmpty()) {
                    say(room, q.me(), 1, text);
                }
                room.status = Math.max(2, room.status + 1);
                return changed(room, q.me());
            });
        }
        r.put("api/room/guess/exchange", q -> {
            Room room = playing(q);
            while (room.quizs.size() > 0) {
                room.quizs.remove(0);
            }
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < WORDS.length; i++) {
                ids.add(i);
            }
            java.util.Collections.shuffle(ids);
            for (int i : ids.subList(0, 3)) {
                room.quizs.add(obj("word", WORDS[i], "quizId", i + 1));
            }
            room.examiner = q.me().uid;
            return room.quizs;
        });
        r.put("api/room/guess/examine", q -> {
            Room room = playing(q);
            int id = q.i("id");
            if (room.examiner != q.me().uid || id < 1 || id > WORDS.length) {
                throw new Fail(403, "不能选这个题");
            }
            room.word = WORDS[id - 1];
            room.replier = 0;
            room.result = 0;
            room.actor = q.me().uid;
            room.status = 4;
            return changed(room, q.me());
        });
        r.put("api/room/guess/answer", q -> {
            // the replier's app matches the spoken answer against the word and sends 1 (right) or 0
            Room room = playing(q);
            if (room.replier != q.me().uid || room.result != 0) {
                throw new Fail(403, "不是你在答题");
            }
            room.result = "1".equals(q.s("answer")) ? 1 : -1;
            if (room.result == 1) {
                room.points.merge(q.me().uid, 1, Integer::sum);
                room.points.merge(room.examiner, 1, Integer::sum);
            }
            room.status = 8;
            return changed(room, q.me());
        });
        r.put("api/room/record", q -> obj());
        r.put("api/room/invite", q -> {
            Room room = room(q);
            Account me = q.me();
            Account to = q.user("uid");
            if (Backend.im == null || !Backend.im.push(to.uid, obj("type", "ImNotifyMessage", "targetType", 1,
                    "notifyType", 1, "notifyTargetKey", String.valueOf(room.id), "meta", obj("gameId", room.gameId,
                            "gameRoomId", room.id, "user", obj("uid", me.uid, "nickname", me.nickname, "avatar", me.avatar,
                            "signature", me.signature, "gender", me.gender))))) {
                throw new Fail(404, "对方不在线");
            }
            return obj();
        });
        r.put("api/room/match/status", q -> {
            Room room = current(q.me());
            boolean in = room != null && room.gameId == q.i("gameId");
            return obj("interval", 3, "countdown", 0, "roomId", in ? room.id : 0, "gameId", q.i("gameId"), "message", "");
        });
        r.put("api/index", q -> {
            Account me = q.me();
            JsonArray cards = new JsonArray();
            for (int id = 1; id < GAMES.length; id++) {
                cards.add(obj("name", GAMES[id], "cover", "", "style", 1, "type", 1, "targetKey", String.valueOf(id),
                        "desc", "", "gameId", id));
            }
            Room room = current(me);
            return obj("breakpoint", "", "count", cards.size(), "items", cards, "banners", new JsonArray(),
                    "navItems", homePage(q), "complete", 0, "coin", me.coin, "point", me.point,
                    "continueInfo", room == null ? null : obj("roomId", room.id, "gameId", room.gameId),
                    "questFrame", null, "petNotice", false);
        });
        r.put("api/user/home-page", q -> obj("navItems", homePage(q)));
        r.put("api/frame/show", q -> obj());
        r.put("api/gift/list", q -> obj("coin", q.me().coin, "point", q.me().point, "gifts", gifts()));
        r.put("api/gift/send", Rooms::sendGift);
        adornRoutes(r);
    }

    private static void adornRoutes(Map<String, Handler> r) {
        r.put("api/adorn/init-list", q -> obj("initList", store(0)));
        r.put("api/adorn/store", q -> {
            // page 1 clothes, 2 room, 3 face, 4 makeup, 5 pet: sub types page * 10000 + 1.. as the client's categories
            int page = Math.max(0, Math.min(5, q.i("page")));
            JsonArray store = new JsonArray();
            for (int sub = 1; sub <= new int[]{0, 8, 2, 10, 10, 1}[page]; sub++) {
                store.add(obj("subType", page * 10000 + sub, "items", store(page * 10000 + sub)));
            }
            return obj("store", store);
        });
        r.put("api/adorn/user", q -> userAdorn(q.user("uid")));
        r.put("api/adorn/save", q -> {
            Account me = q.me();
            me.adorn = q.s("adornIds");
            me.avatarProp = q.s("avatarProp");
            me.basic = q.s("avatarId");
            return userAdorn(me);
        });
        r.put("api/adorn/use", q -> {
            Account me = q.me();
            me.adorn = q.s("propIds");
            me.basic = q.s("avatarId");
            return userAdorn(me);
        });
    }

    /** The other users as home page cards, newest first. */
    private static JsonObject homePage(Req q) {
        Account me = q.me();
        List<Account> others = new ArrayList<>();
        for (Account a : ACCOUNTS.values()) {
            if (a != me) {
                others.add(0, a);
            }
        }
        return q.page(others, a -> obj("name", a.nickname, "cover", a.avatar, "style", 1, "type", 0,
                "targetKey", String.valueOf(a.uid), "desc", a.signature, "meta", obj("userTags", a.tags, "user", user(a, me),
                "adorn", userAdorn(a), "subscribe", me.follows.contains(a.uid))));
    }

    /** The room a is seated in, or null. */
    private static Room current(Account a) {
        for (Room room : ROOMS.values()) {
            if (room.seats.containsValue(a.uid)) {
                return room;
            }
        }
        return null;
    }

    /** The store's items of a sub type (0: the set every new avatar starts with). */
    private static JsonArray store(int subType) {
        String[] names = {"基础发型", "基础上衣", "基础裤子", "帽子", "眼镜", "外套", "项链", "耳环", "手套"};
        JsonArray items = new JsonArray();
        for (int i = 0; i < 3; i++) {
            int id = subType * 3 + i + 1;
            items.add(obj("id", id, "name", names[(id - 1) % names.length], "type", 1, "subType", subType, "thumbnail", "",
                    "cornerMark", "", "material", "", "price", subType == 0 ? 0 : 10 * id, "currency", 1, "state", 0,
                    "extraConfig", obj("resourceId", "adorn_" + id, "type", 1, "relativePath", "")));
        }
        return items;
    }

    static JsonObject userAdorn(Account a) {
        return obj("uid", a.uid, "adorn", a.adorn, "basic", a.basic, "avatar", a.avatar, "display", !a.adorn.isEmpty(),
                "adornList", new JsonArray(), "rec", obj("cover", "", "url", ""), "userPetList", new JsonArray());
    }

    private static JsonArray gifts() {
        String[] names = {"", "鲜花", "棒棒糖", "麦克风", "皇冠"};
        int[] prices = {0, 1, 5, 20, 100};
        JsonArray a = new JsonArray();
        for (int i = 1; i < names.length; i++) {
            a.add(obj("id", i, "name", names[i], "icon", "", "price", prices[i], "currency", 1));
        }
        return a;
    }

    /** Pays price times receivers from the sender's coins; each receiver gains the price as charm. */
    private static Object sendGift(Req q) {
        Room room = room(q);
        Account me = q.me();
        JsonObject gift = null;
        for (int i = 0; i < gifts().size(); i++) {
            if (gifts().get(i).getAsJsonObject().get("id").getAsLong() == q.l("giftId")) {
                gift = gifts().get(i).getAsJsonObject();
            }
        }
        if (gift == null) {
            throw new Fail(404, "礼物不存在");
        }
        List<Account> to = new ArrayList<>();
        for (String uid : q.s("uids").split(",")) {
            Account a = ACCOUNTS.get(uid.trim().isEmpty() ? 0 : Long.parseLong(uid.trim()));
            if (a != null) {
                to.add(a);
            }
        }
        int price = gift.get("price").getAsInt();
        if (to.isEmpty()) {
            throw new Fail(400, "请选择送礼对象");
        }
        if (me.coin < price * to.size()) {
            throw new Fail(200, "金币不足");
        }
        me.coin -= price * to.size();
        for (Account a : to) {
            a.charm += price;
            JsonObject m = say(room, me, 3, gift.get("name").getAsString());
            m.add("meta", obj("giftCombo", 1, "animation", obj("id", gift.get("id"), "targetUid", a.uid, "icon", "")));
        }
        return obj("coin", me.coin, "point", me.point, "gifts", gifts());
    }

    private static Object robMic(Req q) {
        Room room = playing(q);
        if (room.replier != 0) {
            throw new Fail(403, "麦已经被抢走了");
        }
        room.replier = q.me().uid;
        room.status = room.gameId == 3 ? 6 : 3;
        return changed(room, q.me());
    }

    private static Object thumbsUp(Req q) {
        Room room = playing(q);
        if (!room.seats.containsValue(q.l("uid"))) {
            throw new Fail(400, "只能给座上的玩家点赞");
        }
        if (q.post) {
            room.points.merge(q.l("uid"), 1, Integer::sum);
        }
        return changed(room, q.me());
    }

    /** Adds a chat line (1 text, 3 gift) to the room. */
    private static JsonObject say(Room room, Account from, int type, String content) {
        JsonObject m = obj("id", ++Backend.nextId, "roomId", room.id, "type", type, "content", content,
                "createdTime", System.currentTimeMillis(),
                "user", obj("uid", from.uid, "nickname", from.nickname, "avatar", from.avatar, "gender", from.gender));
        room.chat.add(0, m);
        return m;
    }

    private static Room create(int gameId, String name) {
        if (gameId < 1 || gameId >= GAMES.length) {
            throw new Fail(404, "游戏不存在");
        }
        Room room = new Room();
        room.id = ++Backend.nextId;
        room.gameId = gameId;
        room.name = name.isEmpty() ? GAMES[gameId] : name;
        ROOMS.put(room.id, room);
        return room;
    }

    /** A waiting room of the game with a free seat for a, or a new one. */
    private static Room match(int gameId, Account a) {
        for (Room room : ROOMS.values()) {
            if (room.gameId == gameId && room.status == -1 && (room.seats.containsValue(a.uid) || sit(room, a))) {
                return room;
            }
        }
        Room room = create(gameId, "");
        sit(room, a);
        return room;
    }

    /** Seats a in the first free seat; false when the room is full. */
    private static boolean sit(Room room, Account a) {
        for (int order = 1; order <= SEATS; order++) {
            if (!room.seats.containsKey(order)) {
                room.seats.put(order, a.uid);
                room.spectators.remove(a.uid);
                room.symbol++;
                return true;
            }
        }
        return false;
    }

    private static void leave(Room room, long uid) {
        room.seats.values().remove(uid);
        room.ready.remove(uid);
        room.spectators.remove(uid);
        room.votes.remove(uid);
        room.symbol++;
        if (room.seats.isEmpty() && room.spectators.isEmpty()) {
            ROOMS.remove(room.id);
        }
    }

    private static Room room(Req q) {
        Room room = ROOMS.get(q.l("roomId"));
        if (room == null) {
            throw new Fail(404, "房间不存在");
        }
        return room;
    }

    private static Room seated(Req q) {
        Room room = room(q);
        if (!room.seats.containsValue(q.me().uid)) {
            throw new Fail(403, "你不在座位上");
        }
        return room;
    }

    private static Room playing(Req q) {
        Room room = seated(q);
        if (room.status == -1) {
            throw new Fail(403, "游戏还没开始");
        }
        return room;
    }

    private static JsonObject changed(Room room, Account viewer) {
        room.symbol++;
        return info(room, viewer);
    }

    /**
     * The room as BaseGameInfo: room, seated players (status 1 = ready while waiting; meta: vote 1 = can be voted for,
     * optionId = the uid a vote for them sends, count = votes got, point = thumbs up, robmic 1 = may grab the mic),
     * meta (describeUid = last actor, robmicUser = who grabbed the mic, robmicId and voteId = the room, music = the song of 音乐达人;
     * result: 1 right / -1 wrong answer in 音乐达人 and 你描我猜, a vote list in the other games, so none here;
     * roomTips, heartbeat seconds, chatWords: the danmu quick words), symbol, timestamp.
     */
    static JsonObject info(Room room, Account viewer) {
        JsonArray chatWords = new JsonArray();
        for (String w : new String[]{"加油", "厉害", "哈哈哈"}) {
            chatWords.add(w);
        }
        JsonArray players = new JsonArray();
        room.seats.forEach((order, uid) -> players.add(obj("order", order, "status", room.status == -1 && room.ready.contains(uid) ? 1 : 0,
                "user", user(ACCOUNTS.get(uid), viewer), "meta", obj("vote", 1, "optionId", uid, "count",
                        room.votes.values().stream().filter(uid::equals).count(), "point", room.points.getOrDefault(uid, 0),
                        "robmic", room.replier == 0 && uid != room.examiner ? 1 : 0))));
        Account actor = ACCOUNTS.get(room.actor);
        // the word only for the one who chose it and the one answering, or for all once guessed
        boolean sees = room.result == 1 || (viewer != null && (viewer.uid == room.examiner || viewer.uid == room.replier));
        return obj("room", obj("roomId", room.id, "status", room.status, "gameStatusId", room.symbol,
                "game", obj("id", room.gameId, "name", GAMES[room.gameId], "logo", "", "score", 0)),
                "players", players, "meta", obj("describeUid", room.actor, "lastNickname", actor == null ? "" : actor.nickname,
                        "gameStatusId", room.symbol, "examineUid", room.examiner, "replyUid", room.replier,
                        "robmicId", room.id, "robmicUser", room.replier == 0 ? null : user(ACCOUNTS.get(room.replier), viewer), "voteId", room.id,
                        "music", room.gameId == 1 ? Music.find(1 + room.id % 3) : null,
                        "result", room.gameId % 2 == 0 ? null : room.result, "word", sees ? room.word : "", "quizs", sees ? room.quizs : null,
                        "roomTips", "文明游戏，友好交流", "heartbeat", 30, "chatWords", chatWords), "symbol", room.symbol, "timestamp", System.currentTimeMillis());
    }
}
