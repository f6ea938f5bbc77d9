package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import static backend.Backend.ACCOUNTS;
import static backend.Backend.Account;
import static backend.Backend.Fail;
import static backend.Backend.Handler;
import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.user;

/**
 * Stand-in for the app's servers: game rooms (seats, ready, quit, the steps of the four games, votes, chat, gifts,
 * invites) and the avatar store and adorn data. A room waits (status 0) until enough seated players are all ready,
 * counts down (-1), opens the game (-2) and goes through its steps (2, 3, ...) to the result (-4), after which
 * "again" readies a player for the next game; a player leaving a game ends it (-3). A step ends by a player's
 * action or when its time is up, which is checked whenever the room is asked for (the app polls its chat).
 */
final class Rooms {
    static final String[] GAMES = {"", "音乐达人", "谁是卧底", "你描我猜", "来抬杠"};
    private static final String[] RULES = {"", "听歌抢麦，抢到的人接唱下一句，唱对得分，唱错出局",
            "每人拿到一个词，只有卧底的词不同；轮流描述自己的词，再投票找出卧底", "轮流选词描述，其他人抢麦作答，答对双方得分",
            "每轮一个辩题，轮流发言，再投票选出说得最好的人"};
    /** Fewest seated players each game starts with. */
    private static final int[] LEAST = {0, 2, 3, 2, 2};
    static final int SEATS = 6;
    static final String[] WORDS = {"苹果", "长颈鹿", "电脑", "雨伞", "足球", "月亮", "火锅", "吉他"};
    /** 谁是卧底: word pairs, the others' word first, the undercover's second. */
    private static final String[][] PAIRS = {{"饺子", "包子"}, {"眼镜", "墨镜"}, {"牛奶", "豆浆"}, {"蝴蝶", "蜜蜂"}};
    /** 来抬杠: the questions argued over. */
    private static final String[] QUESTIONS = {"先有鸡还是先有蛋？", "粽子该吃甜的还是咸的？", "猫和狗哪个更适合养在家里？",
            "夏天和冬天哪个更好过？"};
    /**
     * Seconds of the steps: count-down, opening, a result shown, a speaking turn, voting, grabbing the mic,
     * singing, recognising a song or an answer, choosing a word, describing it, replying, the result of a game,
     * reading 来抬杠's question (the app learns of a step at its 3 s poll of the room chat, so a user sees it).
     */
    private static final int COUNT_DOWN = 3, OPENING = 3, SHOW = 2, SPEAK = 20, VOTE = 15, ROB = 10, SING = 15,
            HEAR = 5, EXAMINE = 15, DESCRIBE = 60, REPLY = 10, AGAIN = 15, READ = 6;
    /** Rounds of 音乐达人 and 来抬杠 (你描我猜 has one per player); the lowest sing score (0 to 100) that is right. */
    private static final int ROUNDS = 2, PASS = 60;
    private static final Random RANDOM = new Random();

    /** A game room. */
    static final class Room {
        long id;
        int gameId;
        String name;
        int status;
        int symbol;
        /** The game being played or last played (gameStatusId), counted from 1. */
        long battle;
        /** Seat order (1..SEATS) to uid, who is ready, who watches, and a count of changes of the watchers. */
        final Map<Integer, Long> seats = new TreeMap<>();
        final Set<Long> ready = new LinkedHashSet<>();
        final Set<Long> spectators = new LinkedHashSet<>();
        int watch;
        /** When the step ends (0: by an action only), and the time the room is at. */
        long deadline;
        long now;
        /** The players of the game in seat order, the round, whose turn it is among those still in, those out. */
        final List<Long> turns = new ArrayList<>();
        int round;
        int turn;
        final Set<Long> out = new LinkedHashSet<>();
        /** Voter to voted; scores; right answers or rounds won; thumbs up got. */
        final Map<Long, Long> votes = new LinkedHashMap<>();
        final Map<Long, Integer> points = new HashMap<>();
        final Map<Long, Integer> wins = new HashMap<>();
        final Map<Long, Integer> thumbs = new HashMap<>();
        /** 谁是卧底: the undercover, the pair of words, who was voted out last (0: a tie), whether the undercover won. */
        long spy;
        String[] pair = {"", ""};
        long lastOut;
        boolean spyWon;
        /** 你描我猜: words on offer, the chosen word, who chose it, when describing ends, who answered wrong, again 1. */
        final JsonArray quizs = new JsonArray();
        String word = "";
        long examiner;
        long describeEnd;
        final Set<Long> tried = new LinkedHashSet<>();
        int again;
        /** 音乐达人 and 你描我猜: who grabbed the mic; 1 right, -1 wrong, 0 no answer yet. */
        long replier;
        int result;
        /** 来抬杠's question, 音乐达人's song, who left the last game. */
        String question = "";
        JsonObject music;
        String leaver = "";
        final List<JsonObject> chat = new ArrayList<>();
    }

    static final Map<Long, Room> ROOMS = new LinkedHashMap<>();
    /** The game recordings each user sent (uid to addresses). */
    static final Map<Long, List<String>> RECORDS = new HashMap<>();

    private Rooms() {
    }

    static void clear() {
        ROOMS.clear();
        RECORDS.clear();
    }

    static void routes(Map<String, Handler> r) {
        r.put("api/room/create", q -> {
            Room room = create(q.i("gameId"), q.s("name"));
            sit(room, q.me(), 0);
            return info(room, q.me());
        });
        // the id of the room the caller was seated in
        r.put("api/room/quick-match", q -> match(q.i("gameId"), q.me()).id);
        r.put("api/room/match/start", q -> {
            Room room = match(q.i("gameId"), q.me());
            return obj("interval", 3, "countdown", 0, "roomId", room.id, "gameId", room.gameId, "message", "");
        });
        r.put("api/room/match/cancel", q -> {
            for (Room room : new ArrayList<>(ROOMS.values())) {
                if (room.gameId == q.i("gameId") && waiting(tick(room))) {
                    leave(room, q.me());
                }
            }
            return obj("interval", 0, "countdown", 0, "roomId", 0, "gameId", q.i("gameId"), "message", "");
        });
        r.put("api/room/join", q -> {
            Room room = room(q);
            if (!room.seats.containsValue(q.me().uid) && !sit(room, q.me(), 0)) {
                watch(room, q.me().uid, true);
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
            leave(room, q.me());
            return info(room, q.me());
        });
        r.put("api/room/stand-up", q -> {
            Room room = room(q);
            if (vacate(room, q.me())) {
                watch(room, q.me().uid, true);
            }
            return changed(room, q.me());
        });
        // a seat switch: to the seat at position, while the room waits
        r.put("api/room/game/explain", q -> {
            Room room = room(q);
            if (!sit(room, q.me(), q.i("position"))) {
                throw new Fail(403, "不能坐这个座位");
            }
            return changed(room, q.me());
        });
        r.put("api/room/ready", q -> {
            Room room = seated(q);
            if (active(room)) {
                throw new Fail(403, "游戏已经开始");
            }
            if (Boolean.parseBoolean(q.s("ready"))) {
                room.ready.add(q.me().uid);
            } else {
                room.ready.remove(q.me().uid);
            }
            start(room);
            return changed(room, q.me());
        });
        r.put("api/room/heartbeat", q -> {
            room(q);
            return obj();
        });
        // breakpoint "lastId-symbol-watch": the lines after lastId (the newest 20 at first), oldest first, and
        // notices since: 10003/1 the room changed (load it again), 10003/3 the spectators changed (count, first 3)
        r.put("api/room/chat/list", q -> {
            Room room = room(q);
            String[] bp = q.s("breakpoint").matches("\\d+(-\\d+){0,2}") ? q.s("breakpoint").split("-") : new String[]{"0"};
            long last = Long.parseLong(bp[0]);
            JsonArray items = new JsonArray();
            for (int i = Math.min(room.chat.size(), last == 0 ? 20 : room.chat.size()) - 1; i >= 0; i--) {
                if (room.chat.get(i).get("id").getAsLong() > last) {
                    items.add(room.chat.get(i));
                }
            }
            long newest = room.chat.isEmpty() ? last : Math.max(last, room.chat.get(0).get("id").getAsLong());
            JsonArray bg = new JsonArray();
            if (bp.length >= 2 && Integer.parseInt(bp[1]) != room.symbol) {
                bg.add(obj("id", ++Backend.nextId, "type", 10003, "subType", 1));
            }
            if (bp.length == 3 && Integer.parseInt(bp[2]) != room.watch) {
                List<Account> watchers = Accounts.users(room.spectators);
                JsonArray first = new JsonArray();
                watchers.stream().limit(3).forEach(a -> first.add(user(a, q.session())));
                bg.add(obj("id", ++Backend.nextId, "type", 10003, "subType", 3,
                        "roomSpectators", obj("count", watchers.size(), "spectatorList", first)));
            }
            return obj("items", items, "breakpoint", newest + "-" + room.symbol + "-" + room.watch,
                    "currentTime", System.currentTimeMillis(), "interval", 3000, "bgItems", bg);
        });
        r.put("api/room/chat/send", q -> say(room(q), q.me(), 1, q.s("content")));
        r.put("api/room/thumbs-up", q -> {
            thumb(q);
            return info(room(q), q.me());
        });
        // 你描我猜: the thumbs up the player got
        r.put("api/room/guess/thumbs-up", Rooms::thumb);
        r.put("api/room/game/vote", q -> {
            Room room = playing(q);
            vote(room, q.me().uid, q.l("targetUid"));
            return changed(room, q.me());
        });
        r.put("api/room/game/again", q -> {
            Room room = seated(q);
            if (active(room)) {
                throw new Fail(403, "游戏还没结束");
            }
            room.ready.add(q.me().uid);
            if (room.status == -4 && room.ready.containsAll(room.seats.values())) {
                enter(room, 0, 0);
            }
            start(room);
            return changed(room, q.me());
        });
        // the player whose turn it is ends it: speaking (谁是卧底, 来抬杠) or replying (你描我猜)
        r.put("api/room/game/talkback", q -> {
            Room room = playing(q);
            talk(room, q.me().uid);
            return changed(room, q.me());
        });
        r.put("api/room/game/rob-mic", Rooms::robMic);
        r.put("api/room/guess/rob-mic", Rooms::robMic);
        // 音乐达人: the singer ends singing, then the app sends the song recogniser's score (0 to 100)
        r.put("api/room/game/segue", q -> {
            Room room = playing(q);
            if (room.status != 4 || room.replier != q.me().uid) {
                throw new Fail(403, "不是你在唱");
            }
            enter(room, 6, HEAR);
            return changed(room, q.me());
        });
        r.put("api/room/game/sing", q -> {
            Room room = playing(q);
            if (room.status != 4 && room.status != 6 || room.replier != q.me().uid) {
                throw new Fail(403, "不是你在唱");
            }
            double score;
            try {
                score = Double.parseDouble(q.s("content"));
            } catch (NumberFormatException e) {
                score = 0;
            }
            sung(room, score >= PASS);
            return changed(room, q.me());
        });
        guessRoutes(r);
        r.put("api/room/record", q -> {
            RECORDS.computeIfAbsent(q.me().uid, k -> new ArrayList<>()).add(q.s("url"));
            return obj();
        });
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

    /** 你描我猜: the one whose turn it is chooses a word of three (or asks for three others), the others grab the mic. */
    private static void guessRoutes(Map<String, Handler> r) {
        r.put("api/room/guess/exchange", q -> {
            Room room = examining(q, 2);
            offer(room);
            return room.quizs;
        });
        r.put("api/room/guess/examine", q -> {
            Room room = examining(q, 2);
            int id = q.i("id");
            boolean offered = false;
            for (int i = 0; i < room.quizs.size(); i++) {
                offered |= room.quizs.get(i).getAsJsonObject().get("quizId").getAsInt() == id;
            }
            if (!offered) {
                throw new Fail(403, "不能选这个题");
            }
            room.word = WORDS[id - 1];
            room.describeEnd = room.now + DESCRIBE * 1000L;
            describe(room);
            return changed(room, q.me());
        });
        // the one who let the time for choosing run out goes on to the next player
        r.put("api/room/guess/know", q -> {
            Room room = examining(q, 3);
            round(room);
            return changed(room, q.me());
        });
        // the replier's app matches the spoken answer against the word and sends 1 (right) or 0
        r.put("api/room/guess/answer", q -> {
            Room room = playing(q);
            if (room.status != 6 && room.status != 7 || room.replier != q.me().uid) {
                throw new Fail(403, "不是你在答题");
            }
            answered(room, "1".equals(q.s("answer")));
            return changed(room, q.me());
        });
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
        r.put("api/adorn/user", q -> obj("userAdorn", userAdorn(q.user("uid"))));
        r.put("api/adorn/save", q -> {
            Account me = wear(q, q.s("adornIds"));
            me.avatarProp = q.s("avatarProp");
            return obj("userAdorn", userAdorn(me));
        });
        r.put("api/adorn/use", q -> userAdorn(wear(q, q.s("propIds"))));
    }

    /** Keeps what the caller's app saves: its face data (faceupId) as the adorn's basic (and adorn), the portrait (avatarId) as its avatar, the items worn. */
    private static Account wear(Req q, String adornIds) {
        Account me = q.me();
        me.basic = me.adorn = Share.url(q, q.s("faceupId"));
        me.avatar = Share.url(q, q.s("avatarId"));
        me.adornIds = adornIds;
        return me;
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

    private static final Map<Integer, String> PARTS = new HashMap<>();

    static {
        String[] names = {"clothes", "pants", "shoes", "sockes", "glasses", "necklace", "earrings", "headwear"};
        for (int i = 0; i < names.length; i++) {
            PARTS.put(10001 + i, names[i]);
        }
        PARTS.put(20001, "wall");
        PARTS.put(20002, "floor");
        PARTS.put(30001, "hair");
        PARTS.put(30008, "beard");
        PARTS.put(30009, "brow");
        int[] makeup = {40002, 40004, 40005, 40007, 40008, 40009, 40010};
        String[] makeupNames = {"cheek", "spots", "mole", "eyelid", "lash", "eyeliner", "eyeshadow"};
        for (int i = 0; i < makeup.length; i++) {
            PARTS.put(makeup[i], makeupNames[i]);
        }
    }

    /** The store's items of a sub type (0: the set every new avatar starts with). */
    private static JsonArray store(int subType) {
        String[] names = {"基础发型", "基础上衣", "基础裤子", "帽子", "眼镜", "外套", "项链", "耳环", "手套"};
        // items are keyed as the engine names a role's accessories (<part>_<ID>), as onboarding and the shop's save match
        // them: the starting set by its three parts, a shop page's by the part its sub type dresses
        String[] parts = {"hair", "clothes", "pants"};
        JsonArray items = new JsonArray();
        for (int i = 0; i < 3; i++) {
            int id = subType * 3 + i + 1;
            items.add(obj("id", id, "name", names[(id - 1) % names.length], "type", 1, "subType", subType, "thumbnail", "",
                    "cornerMark", "", "material", "", "price", subType == 0 ? 0 : 10 * id, "currency", 1, "state", 0,
                    "extraConfig", obj("resourceId", (subType == 0 ? parts[i] : PARTS.getOrDefault(subType, "adorn")) + "_" + id, "type", 1, "relativePath", "")));
        }
        return items;
    }

    /**
     * a's adorn as a's login and profile detail answers carry it: none (null) while a saved no look, as the app
     * reads "no avatar yet" (the boot answer, not built from this, sends such a user an empty "adorn" string; adorn/user
     * answers such a user with an adorn not on display, which the app reads so too).
     */
    static JsonObject savedAdorn(Account a) {
        return a.adorn.isEmpty() ? null : userAdorn(a);
    }

    static JsonObject userAdorn(Account a) {
        JsonArray worn = new JsonArray();
        for (String s : a.adornIds.split(",")) {
            if (s.trim().matches("[1-9]\\d*")) {
                long id = Long.parseLong(s.trim());
                worn.add(store((int) ((id - 1) / 3)).get((int) ((id - 1) % 3)));
            }
        }
        return obj("uid", a.uid, "adorn", a.adorn, "basic", a.basic, "avatar", a.avatar, "display", !a.adorn.isEmpty(),
                "adornList", worn, "rec", obj("cover", "", "url", ""), "userPetList", new JsonArray());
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


    /** The room is waiting for players (0) or counting down to the game (-1). */
    private static boolean waiting(Room room) {
        return room.status == 0 || room.status == -1;
    }

    /** A game is being played (opening and its steps). */
    private static boolean active(Room room) {
        return room.status == -2 || room.status > 0;
    }

    /** Moves the room to status for seconds (0: until an action), counted from the time the room is at. */
    private static void enter(Room room, int status, int seconds) {
        room.status = status;
        room.deadline = seconds > 0 ? room.now + seconds * 1000L : 0;
        room.symbol++;
    }

    /** Seconds left until at. */
    private static int until(Room room, long at) {
        return (int) Math.max(0, (at - room.now + 999) / 1000);
    }

    /** Seconds left of the step. */
    private static int left(Room room) {
        return room.deadline == 0 ? 0 : until(room, room.deadline);
    }

    /** Ends the steps whose time is up, each at the time it ended; then the room is at now. */
    private static Room tick(Room room) {
        long now = System.currentTimeMillis();
        while (room.deadline != 0 && room.deadline <= now) {
            room.now = room.deadline;
            room.deadline = 0;
            expire(room);
        }
        room.now = now;
        return room;
    }

    /** Counts down when enough seated players are all ready; stops counting when they no longer are. */
    private static void start(Room room) {
        boolean all = room.seats.size() >= LEAST[room.gameId] && room.ready.containsAll(room.seats.values());
        if (room.status == 0 && all) {
            enter(room, -1, COUNT_DOWN);
        } else if (room.status == -1 && !all) {
            enter(room, 0, 0);
        }
    }

    /** The step whose time is up goes on to the next one. */
    private static void expire(Room room) {
        if (room.status == -1) {
            open(room);
        } else if (room.status == -2) {
            round(room);
        } else if (room.status < 0) {
            enter(room, 0, 0);
            start(room);
        } else if (room.gameId == 1) {
            switch (room.status) {
                case 2: // nobody grabbed the mic
                    enter(room, 3, SHOW);
                    break;
                case 3:
                    if (room.replier == 0) {
                        round(room);
                    } else {
                        enter(room, 4, SING);
                    }
                    break;
                case 4:
                    enter(room, 6, HEAR);
                    break;
                case 6: // no score came
                    sung(room, false);
                    break;
                default:
                    round(room);
            }
        } else if (room.gameId == 3) {
            switch (room.status) {
                case 2: // no word chosen in time
                    enter(room, 3, SHOW);
                    break;
                case 4: // described to the end, nobody right
                    enter(room, 9, SHOW);
                    break;
                case 5:
                    enter(room, 6, REPLY);
                    break;
                case 6:
                    enter(room, 7, HEAR);
                    break;
                case 7: // no answer came
                    answered(room, false);
                    break;
                case 8:
                    if (room.result == 1) {
                        enter(room, 11, 2 * SHOW);
                    } else if (room.describeEnd > room.now && alive(room).stream().anyMatch(uid -> mayRob(room, uid))) {
                        enter(room, 10, SHOW);
                    } else {
                        enter(room, 9, SHOW);
                    }
                    break;
                case 9:
                    enter(room, 11, 2 * SHOW);
                    break;
                case 10: // the others may grab the mic again
                    room.again = 1;
                    describe(room);
                    break;
                default:
                    round(room);
            }
        } else if (room.status == speaking(room)) {
            turn(room);
        } else if (room.status == speaking(room) + 1) {
            count(room);
        } else if (room.status == speaking(room) + 2) {
            if (room.gameId == 4) {
                round(room);
            } else if (room.lastOut == room.spy) {
                finish(room, false);
            } else if (alive(room).size() <= 2 || room.round >= SEATS) {
                finish(room, true);
            } else {
                round(room);
            }
        } else {
            // 来抬杠: the question was read
            room.turn = 0;
            enter(room, 3, SPEAK);
        }
    }

    /** A game starts: the seated players play it, in seat order; 谁是卧底 deals the words, one of them the undercover's. */
    private static void open(Room room) {
        room.battle++;
        room.turns.clear();
        room.turns.addAll(room.seats.values());
        room.ready.clear();
        room.out.clear();
        room.points.clear();
        room.wins.clear();
        room.thumbs.clear();
        room.round = 0;
        room.lastOut = 0;
        room.examiner = 0;
        room.word = "";
        room.pair = PAIRS[RANDOM.nextInt(PAIRS.length)];
        room.spy = room.turns.get(RANDOM.nextInt(room.turns.size()));
        enter(room, -2, OPENING);
    }

    /** The next round, or the result when the game's rounds are played. */
    private static void round(Room room) {
        room.round++;
        room.turn = 0;
        room.votes.clear();
        room.replier = 0;
        room.result = 0;
        if (room.gameId == 1) {
            if (room.round > ROUNDS || alive(room).isEmpty()) {
                finish(room, false);
                return;
            }
            room.music = Music.find(1 + (room.id + room.round) % 3);
            enter(room, 2, ROB);
        } else if (room.gameId == 2) {
            enter(room, 2, SPEAK);
        } else if (room.gameId == 3) {
            if (room.round > room.turns.size()) {
                finish(room, false);
                return;
            }
            room.examiner = room.turns.get(room.round - 1);
            room.word = "";
            room.again = 0;
            room.tried.clear();
            offer(room);
            enter(room, 2, EXAMINE);
        } else if (room.round > ROUNDS) {
            finish(room, false);
        } else {
            room.question = QUESTIONS[(int) ((room.battle + room.round) % QUESTIONS.length)];
            enter(room, 2, READ);
        }
    }

    /** The game's result; in 谁是卧底 the winning side scores. */
    private static void finish(Room room, boolean spyWon) {
        if (room.gameId == 2) {
            room.spyWon = spyWon;
            for (long uid : room.turns) {
                if (uid == room.spy == spyWon) {
                    room.points.merge(uid, 10, Integer::sum);
                }
            }
        }
        enter(room, -4, AGAIN);
    }

    /** The players of the game still seated and not out, in seat order. */
    private static List<Long> alive(Room room) {
        List<Long> list = new ArrayList<>();
        for (long uid : room.seats.values()) {
            if (room.turns.contains(uid) && !room.out.contains(uid)) {
                list.add(uid);
            }
        }
        return list;
    }

    /** The status of speaking turns (谁是卧底 2, 来抬杠 3; voting is the next, its result the one after), or none. */
    private static int speaking(Room room) {
        return room.gameId == 2 ? 2 : room.gameId == 4 ? 3 : Integer.MIN_VALUE;
    }

    /** Who speaks, sings or describes now, or 0. */
    private static long speaker(Room room) {
        List<Long> alive = alive(room);
        if (room.status == speaking(room)) {
            return room.turn < alive.size() ? alive.get(room.turn) : 0;
        }
        return room.gameId == 1 && room.status >= 3 ? room.replier : room.gameId == 3 ? room.examiner : 0;
    }

    private static void talk(Room room, long uid) {
        if (room.gameId == 3 && room.status == 6 && room.replier == uid) {
            enter(room, 7, HEAR);
        } else if (room.status == speaking(room) && speaker(room) == uid) {
            turn(room);
        } else {
            throw new Fail(403, "还没轮到你");
        }
    }

    /** The next player in seat order speaks; after the last, all vote. */
    private static void turn(Room room) {
        if (++room.turn < alive(room).size()) {
            enter(room, speaking(room), SPEAK);
        } else {
            room.votes.clear();
            enter(room, speaking(room) + 1, VOTE);
        }
    }

    /** Whether voter may vote for target now: both still in, not for oneself, once. */
    private static boolean mayVote(Room room, long voter, long target) {
        List<Long> alive = alive(room);
        return room.status == speaking(room) + 1 && alive.contains(voter) && alive.contains(target) && voter != target
                && !room.votes.containsKey(voter);
    }

    private static void vote(Room room, long voter, long target) {
        if (!mayVote(room, voter, target)) {
            throw new Fail(403, "现在不能投给这个玩家");
        }
        room.votes.put(voter, target);
        if (room.votes.keySet().containsAll(alive(room))) {
            count(room);
        }
    }

    /** Votes each player got. */
    private static Map<Long, Integer> tally(Room room) {
        Map<Long, Integer> got = new HashMap<>();
        room.votes.values().forEach(uid -> got.merge(uid, 1, Integer::sum));
        return got;
    }

    /** Those with the most votes (none without votes). */
    private static List<Long> most(Room room) {
        Map<Long, Integer> got = tally(room);
        int most = got.values().stream().max(Integer::compare).orElse(0);
        List<Long> list = new ArrayList<>();
        for (long uid : alive(room)) {
            if (most > 0 && got.getOrDefault(uid, 0) == most) {
                list.add(uid);
            }
        }
        return list;
    }

    /** 谁是卧底: the one most voted is out (none on a tie); 来抬杠: votes score, the most voted win the round. */
    private static void count(Room room) {
        List<Long> most = most(room);
        if (room.gameId == 2) {
            room.lastOut = most.size() == 1 ? most.get(0) : 0;
            if (room.lastOut != 0) {
                room.out.add(room.lastOut);
            }
        } else {
            tally(room).forEach((uid, n) -> room.points.merge(uid, n, Integer::sum));
            most.forEach(uid -> room.wins.merge(uid, 1, Integer::sum));
        }
        enter(room, speaking(room) + 2, 2 * SHOW);
    }

    /** Whether uid may grab the mic: 音乐达人 every player still in, 你描我猜 all but the describer and who answered wrong. */
    private static boolean mayRob(Room room, long uid) {
        return alive(room).contains(uid) && (room.gameId == 1 || uid != room.examiner && !room.tried.contains(uid));
    }

    /** The first to grab the mic sings (音乐达人, from 2) or answers (你描我猜, from 4). */
    private static Object robMic(Req q) {
        Room room = playing(q);
        int open = room.gameId == 1 ? 2 : 4;
        if (room.status != open || room.replier != 0 || !mayRob(room, q.me().uid)) {
            throw new Fail(403, "现在不能抢麦");
        }
        room.replier = q.me().uid;
        enter(room, open + 1, SHOW);
        return changed(room, q.me());
    }

    /** 音乐达人: a right song scores, a wrong one puts the singer out. */
    private static void sung(Room room, boolean right) {
        room.result = right ? 1 : -1;
        if (right) {
            room.wins.merge(room.replier, 1, Integer::sum);
            room.points.merge(room.replier, 10, Integer::sum);
        } else {
            room.out.add(room.replier);
        }
        enter(room, 5, right ? SHOW : 2 * SHOW);
    }

    /** 你描我猜: three words on offer. */
    private static void offer(Room room) {
        while (room.quizs.size() > 0) {
            room.quizs.remove(0);
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < WORDS.length; i++) {
            ids.add(i);
        }
        Collections.shuffle(ids, RANDOM);
        for (int i : ids.subList(0, 3)) {
            room.quizs.add(obj("word", WORDS[i], "quizId", i + 1));
        }
    }

    /** 你描我猜: the chosen word is described until its time is up; the mic is free. */
    private static void describe(Room room) {
        room.replier = 0;
        room.result = 0;
        enter(room, 4, 0);
        room.deadline = room.describeEnd;
    }

    /** 你描我猜: a right answer scores for the replier and the describer. */
    private static void answered(Room room, boolean right) {
        room.result = right ? 1 : -1;
        if (right) {
            room.wins.merge(room.replier, 1, Integer::sum);
            room.points.merge(room.replier, 1, Integer::sum);
            room.points.merge(room.examiner, 1, Integer::sum);
        } else {
            room.tried.add(room.replier);
        }
        enter(room, 8, SHOW);
    }

    private static Room examining(Req q, int status) {
        Room room = playing(q);
        if (room.gameId != 3 || room.status != status || room.examiner != q.me().uid) {
            throw new Fail(403, "不是你在出题");
        }
        return room;
    }

    /** Thumbs up for a seated player (POST); the thumbs up the player got. */
    private static int thumb(Req q) {
        Room room = playing(q);
        if (!room.seats.containsValue(q.l("uid"))) {
            throw new Fail(400, "只能给座上的玩家点赞");
        }
        if (q.post) {
            room.thumbs.merge(q.l("uid"), 1, Integer::sum);
        }
        return room.thumbs.getOrDefault(q.l("uid"), 0);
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
        room.now = System.currentTimeMillis();
        ROOMS.put(room.id, room);
        return room;
    }

    /** The room of the game a is seated in, else a waiting one with a free seat for a, else a new one. */
    private static Room match(int gameId, Account a) {
        for (Room room : ROOMS.values()) {
            if (room.gameId == gameId && (room.seats.containsValue(a.uid) || sit(tick(room), a, 0))) {
                return room;
            }
        }
        Room room = create(gameId, "");
        sit(room, a, 0);
        return room;
    }

    /** Seats a (or moves a) at seat order, or the first free seat for 0, while the room waits; false when it can't. */
    private static boolean sit(Room room, Account a, int order) {
        for (int o = Math.max(1, order); waiting(room) && o <= (order == 0 ? SEATS : order); o++) {
            if (!room.seats.containsKey(o)) {
                room.seats.values().remove(a.uid);
                room.seats.put(o, a.uid);
                watch(room, a.uid, false);
                room.symbol++;
                start(room);
                return true;
            }
        }
        return false;
    }

    /** Adds uid to the spectators or takes uid off. */
    private static void watch(Room room, long uid, boolean on) {
        if (on ? room.spectators.add(uid) : room.spectators.remove(uid)) {
            room.watch++;
            room.symbol++;
        }
    }

    /** Frees a's seat (false when a had none); a player still in a game ends it by leaving (-3). */
    private static boolean vacate(Room room, Account a) {
        if (!room.seats.values().remove(a.uid)) {
            return false;
        }
        room.ready.remove(a.uid);
        room.symbol++;
        if (active(room) && room.turns.contains(a.uid) && !room.out.contains(a.uid)) {
            room.leaver = a.nickname;
            enter(room, -3, AGAIN);
        }
        start(room);
        return true;
    }

    private static void leave(Room room, Account a) {
        vacate(room, a);
        watch(room, a.uid, false);
        if (room.seats.isEmpty() && room.spectators.isEmpty()) {
            ROOMS.remove(room.id);
        }
    }

    private static Room room(Req q) {
        Room room = ROOMS.get(q.l("roomId"));
        if (room == null) {
            throw new Fail(404, "房间不存在");
        }
        return tick(room);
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
        if (!active(room)) {
            throw new Fail(403, "游戏还没开始");
        }
        return room;
    }

    private static JsonObject changed(Room room, Account viewer) {
        room.symbol++;
        return info(room, viewer);
    }

    /**
     * A seat as the app reads it: order, status (1: ready while no game is played, out during one), user (uid -1 on
     * a free seat) and meta (vote 1: the viewer may vote for this player, optionId: what that vote sends, count:
     * votes got, point, win: right answers or rounds won, robmic 1: may grab the mic, identify 1: the undercover,
     * told once out or at the result).
     */
    private static JsonObject player(Room room, int order, long uid, Account viewer) {
        Account a = ACCOUNTS.get(uid);
        if (a == null) {
            return obj("order", order, "status", 0, "user", obj("uid", -1));
        }
        boolean in = active(room) ? room.out.contains(uid) : room.ready.contains(uid);
        return obj("order", order, "status", in ? 1 : 0, "user", user(a, viewer), "meta", obj(
                "vote", viewer != null && mayVote(room, viewer.uid, uid) ? 1 : 0, "optionId", uid,
                "count", tally(room).getOrDefault(uid, 0), "point", room.points.getOrDefault(uid, 0),
                "win", room.wins.getOrDefault(uid, 0), "robmic", mayRob(room, uid) ? 1 : 0,
                "identify", uid == room.spy && (room.status == -4 || room.out.contains(uid)) ? 1 : 0));
    }

    /** The seat of uid as a player, 0 when not seated. */
    private static JsonObject player(Room room, long uid, Account viewer) {
        int order = 0;
        for (Map.Entry<Integer, Long> seat : room.seats.entrySet()) {
            order = seat.getValue() == uid ? seat.getKey() : order;
        }
        return player(room, order, uid, viewer);
    }

    /** The players of the game ranked by wins, then points (rank, and count = wins, in meta). */
    private static JsonArray ranked(Room room, Account viewer) {
        List<Long> list = new ArrayList<>(room.turns);
        list.removeIf(uid -> !ACCOUNTS.containsKey(uid));
        list.sort(Comparator.comparing((Long uid) -> room.wins.getOrDefault(uid, 0))
                .thenComparing(uid -> room.points.getOrDefault(uid, 0)).reversed());
        JsonArray players = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            JsonObject p = player(room, list.get(i), viewer);
            p.getAsJsonObject("meta").addProperty("rank", i + 1);
            p.getAsJsonObject("meta").addProperty("count", room.wins.getOrDefault(list.get(i), 0));
            players.add(p);
        }
        return players;
    }

    /** Each player still in (and who just went out) with the players who voted for them. */
    private static JsonArray voteResult(Room room, Account viewer) {
        JsonArray list = new JsonArray();
        for (long uid : room.seats.values()) {
            if (room.turns.contains(uid) && (!room.out.contains(uid) || uid == room.lastOut)) {
                JsonArray records = new JsonArray();
                room.votes.forEach((voter, voted) -> {
                    if (voted == uid) {
                        records.add(player(room, voter, viewer));
                    }
                });
                list.add(obj("player", player(room, uid, viewer), "records", records));
            }
        }
        return list;
    }

    /** 谁是卧底: a side's word and players (identify 1 the undercover). */
    private static JsonObject side(Room room, boolean spy, Account viewer) {
        JsonArray users = new JsonArray();
        room.turns.stream().filter(uid -> uid == room.spy == spy && ACCOUNTS.containsKey(uid))
                .forEach(uid -> users.add(player(room, uid, viewer)));
        return obj("userList", users, "identify", spy ? 1 : 0, "word", room.pair[spy ? 1 : 0]);
    }

    /**
     * The room as the game screens read it (BaseGameInfo and each game's meta): room (status, gameStatusId = the
     * game played, game with its rule), the six seats, and meta: whose turn it is (describeUid), the seconds of the
     * step and of turns, voting, choosing, replying and grabbing the mic, the viewer's word (谁是卧底: the own word;
     * 你描我猜: for the describer and the replier, or for all once answered), the words on offer (the describer only),
     * who grabbed the mic, the song (音乐达人) or question (来抬杠) and round, the answer's result (1 right, -1 wrong),
     * the vote results (谁是卧底, 来抬杠), who was voted out, the sides and winner (谁是卧底), the ranked players (the
     * others' result), the best assist (most thumbs up), roomTips, heartbeat seconds and chatWords.
     */
    static JsonObject info(Room room, Account viewer) {
        JsonArray chatWords = new JsonArray();
        for (String w : new String[]{"加油", "厉害", "哈哈哈"}) {
            chatWords.add(w);
        }
        JsonArray players = new JsonArray();
        for (int order = 1; order <= SEATS; order++) {
            players.add(player(room, order, room.seats.getOrDefault(order, -1L), viewer));
        }
        long me = viewer == null ? 0 : viewer.uid;
        boolean shown = room.status == speaking(room) + 2 || room.gameId == 1 && room.status == 5 && room.result == -1;
        boolean spyResult = room.gameId == 2 && room.status == -4 && room.battle > 0;
        String word = room.gameId == 2 ? (room.turns.contains(me) && room.battle > 0 ? room.pair[me == room.spy ? 1 : 0] : "")
                : room.result == 1 || room.status == 9 || room.status == 11 || me == room.examiner || me == room.replier
                ? room.word : "";
        Account replier = ACCOUNTS.get(room.replier);
        Long assist = room.thumbs.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(0L);
        List<Long> most = most(room);
        JsonArray pk = new JsonArray();
        most.forEach(uid -> pk.add(player(room, uid, viewer)));
        JsonObject meta = obj("describeUid", speaker(room), "lastNickname", room.leaver,
                "seconds", shown ? Math.max(0, left(room) - SHOW) : left(room),
                "describeSeconds", room.gameId == 3 ? until(room, room.describeEnd)
                        : room.status == speaking(room) || room.gameId == 1 && room.status == 4 ? left(room)
                        : room.gameId == 1 ? SING : SPEAK,
                "voteSeconds", room.status == speaking(room) + 1 ? left(room) : VOTE,
                "examineSeconds", room.gameId == 3 && room.status == 2 ? left(room) : EXAMINE,
                "replySeconds", room.gameId == 3 && room.status == 6 ? left(room) : REPLY,
                "robmicDuration", room.gameId == 1 && room.status == 2 ? left(room) : ROB,
                "examineId", room.round, "examineUid", room.examiner, "replyUid", room.replier,
                "robmicId", room.id, "voteId", room.id, "isAgain", room.again,
                "robmicUser", replier == null ? null : user(replier, viewer),
                "replyUser", replier == null ? null : user(replier, viewer),
                "singUser", replier == null ? null : user(replier, viewer),
                "isOut", room.gameId == 1 && room.status == 5 && room.result == -1 ? 1 : 0,
                "music", room.gameId == 1 ? room.music : null, "question", room.question, "round", room.round,
                "totalRound", room.gameId == 3 ? room.turns.size() : ROUNDS, "hasNext", room.round < ROUNDS ? 1 : 0,
                "word", word, "quizs", room.status == 2 && me == room.examiner ? room.quizs : null,
                "result", room.gameId % 2 == 1 ? (Object) room.result : room.status == speaking(room) + 2 ? voteResult(room, viewer) : null,
                "tie", room.gameId == 2 && room.status == 4 && room.lastOut == 0, "PK", false,
                "out", room.lastOut == 0 ? null : player(room, room.lastOut, viewer), "pkList", pk,
                "spyInfo", spyResult ? side(room, true, viewer) : null,
                "generalInfo", spyResult ? side(room, false, viewer) : null, "win", room.spyWon ? 1 : 0,
                "players", room.status == -4 ? ranked(room, viewer) : null,
                "assist", ACCOUNTS.containsKey(assist) ? user(ACCOUNTS.get(assist), viewer) : null,
                "gameStatusId", room.battle, "roomTips", "文明游戏，友好交流", "heartbeat", 30, "chatWords", chatWords);
        return obj("room", obj("roomId", room.id, "status", room.status, "gameStatusId", room.battle,
                "game", obj("id", room.gameId, "name", GAMES[room.gameId], "logo", "", "score", 0, "rule", RULES[room.gameId])),
                "players", players, "meta", meta, "symbol", room.symbol, "timestamp", System.currentTimeMillis());
    }
}
