package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static backend.Backend.Account;
import static backend.Backend.Fail;
import static backend.Backend.Handler;
import static backend.Backend.obj;

/**
 * Stand-in for the app's servers: what the avatar store's items (the lists of Rooms) cost and who owns
 * them, and the users' pets (store page 5). An item's price follows its place in its list (id = sub type
 * * 3 + place + 1): the first is free, the second costs 10 coins (currency 0), the third 20 points
 * (currency 1); the starting set (sub type 0) is free. Wearing items (adorn/use, adorn/save) or taking a
 * pet buys what the caller does not own yet, all or nothing: short of coins is code 3, of points code 4.
 * State -1: to buy; 0: owned; a pet's 1: the caller's pet, 2: owned.
 */
final class Adorn {
    /** Store item ids each user bought. */
    static final Map<Long, Set<Long>> OWNED = new HashMap<>();
    /** Each user's pet (uid, petName, pet), one at a time. */
    static final Map<Long, JsonObject> PETS = new HashMap<>();

    private Adorn() {
    }

    static void clear() {
        OWNED.clear();
        PETS.clear();
    }

    /** Registered after Rooms: prices the store of Rooms, charges its adorn calls and adds the pet to a user's adornments. */
    static void routes(Map<String, Handler> r) {
        Handler store = r.get("api/adorn/store");
        r.put("api/adorn/store", q -> {
            JsonObject answer = (JsonObject) store.handle(q);
            for (JsonElement sub : answer.getAsJsonArray("store")) {
                for (JsonElement item : sub.getAsJsonObject().getAsJsonArray("items")) {
                    price(q.me(), item.getAsJsonObject());
                }
            }
            return answer;
        });
        for (String route : new String[]{"api/adorn/use", "api/adorn/save"}) {
            Handler wear = r.get(route);
            r.put(route, q -> {
                Account me = q.me();
                buy(me, q.s(route.endsWith("use") ? "propIds" : "adornIds").split(","));
                return wallet(me, (JsonObject) wear.handle(q));
            });
        }
        // takes the pet petId (buying it first when needed), or gives it up when it is the caller's
        r.put("api/pet/use", q -> {
            Account me = q.me();
            q.p.put("page", "5");
            JsonObject pet = null;
            for (JsonElement item : ((JsonObject) store.handle(q)).getAsJsonArray("store").get(0).getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("id").getAsLong() == q.l("petId")) {
                    pet = item.getAsJsonObject();
                }
            }
            if (pet == null) {
                throw new Fail(404, "宠物不存在");
            }
            buy(me, q.s("petId"));
            if (q.l("petId") == petId(me)) {
                PETS.remove(me.uid);
            } else {
                PETS.put(me.uid, obj("uid", me.uid, "petName", pet.get("name"), "pet", price(me, pet)));
            }
            return wallet(me, obj("userPetList", pets(me)));
        });
        Handler user = r.get("api/adorn/user");
        r.put("api/adorn/user", q -> {
            JsonObject answer = (JsonObject) user.handle(q);
            answer.getAsJsonObject("userAdorn").add("userPetList", pets(q.user("uid")));
            return answer;
        });
        r.put("api/pet/rename", q -> {
            Account me = q.me();
            if (q.l("petId") != petId(me) || q.s("name").trim().isEmpty()) {
                throw new Fail(404, "没有这只宠物");
            }
            PETS.get(me.uid).addProperty("petName", q.s("name").trim());
            return obj();
        });
    }

    /** a's pets, as the user's adornments list them. */
    private static JsonArray pets(Account a) {
        JsonArray pets = new JsonArray();
        if (PETS.containsKey(a.uid)) {
            pets.add(PETS.get(a.uid));
        }
        return pets;
    }

    /** The id of a's pet, or -1. */
    private static long petId(Account a) {
        JsonObject mine = PETS.get(a.uid);
        return mine == null ? -1 : mine.getAsJsonObject("pet").get("id").getAsLong();
    }

    /** Sets the item's price, currency and state for a. */
    private static JsonObject price(Account a, JsonObject item) {
        long id = item.get("id").getAsLong();
        int place = (int) ((id - 1) % 3);
        boolean free = (id - 1) / 3 == 0 || place == 0;
        item.addProperty("price", free ? 0 : place * 10);
        item.addProperty("currency", place == 2 ? 1 : 0);
        boolean owned = free || OWNED.getOrDefault(a.uid, Set.of()).contains(id);
        boolean pet = item.get("subType").getAsInt() / 10000 == 5;
        item.addProperty("state", !owned ? -1 : !pet ? 0 : id == petId(a) ? 1 : 2);
        return item;
    }

    /** Buys the items of ids a does not own yet, all or none. */
    private static void buy(Account a, String... ids) {
        int coins = 0;
        int points = 0;
        Set<Long> bought = new HashSet<>();
        for (String s : ids) {
            if (s.trim().matches("\\d+")) {
                JsonObject item = price(a, obj("id", Long.parseLong(s.trim()), "subType", 0));
                if (item.get("state").getAsInt() == -1 && bought.add(item.get("id").getAsLong())) {
                    coins += item.get("currency").getAsInt() == 0 ? item.get("price").getAsInt() : 0;
                    points += item.get("currency").getAsInt() == 1 ? item.get("price").getAsInt() : 0;
                }
            }
        }
        if (a.coin < coins) {
            throw new Fail(3, "金币不足");
        }
        if (a.point < points) {
            throw new Fail(4, "积分不足");
        }
        a.coin -= coins;
        a.point -= points;
        OWNED.computeIfAbsent(a.uid, k -> new HashSet<>()).addAll(bought);
    }

    /** The answer with the caller's coins and points. */
    private static JsonObject wallet(Account a, JsonObject answer) {
        answer.addProperty("coin", a.coin);
        answer.addProperty("point", a.point);
        return answer;
    }
}
