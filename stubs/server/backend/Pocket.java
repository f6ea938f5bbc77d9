package backend;

import static backend.Backend.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend.Account;
import backend.Backend.Fail;
import backend.Backend.Handler;
import backend.Backend.Raw;
import backend.Backend.Req;

/**
 * Stand-in for the app's servers: the chat's emoji packs (pockets) and the record screen's props. A small
 * catalogue of packs, the items each user bought, and buying with coins (currency 0) or points (currency 1).
 * An item's material is a resource file the client downloads before the engine renders it. The record
 * screen lists one pack per route, as its modes read them: photos (co-take mode) the co-take poses,
 * videos (photo mode) the actions, group-photos (video mode) the poses.
 */
final class Pocket {
    /** Packs: name, animation type (1 face, 2 pose, 3 action, 4 co-take pose), then per item name, price, currency. */
    private static final Object[][] PACKS = {
        {"表情", 1, "开心", 0, 0, "大笑", 0, 0, "生气", 10, 0},
        {"姿势", 2, "比心", 0, 0, "挥手", 5, 1},
        {"动作", 3, "跳舞", 20, 0},
        {"合拍", 4, "牵手", 0, 0, "击掌", 0, 0},
    };
    /** Item ids each user bought. */
    static final Map<Long, Set<Integer>> OWNED = new HashMap<>();

    private Pocket() {
    }

    static void routes(Map<String, Handler> r) {
        r.put("api/pocket/get-chat-list", q -> {
            Account me = q.me();
            JsonArray pockets = new JsonArray();
            // the chat's packs: faces, poses, actions
            for (int p = 0; p < 3; p++) {
                JsonArray items = new JsonArray();
                for (int i = 2; i < PACKS[p].length; i += 3) {
                    items.add(item(q, me, p, i));
                }
                pockets.add(obj("name", PACKS[p][0], "icon", q.host + "static/pocket/" + (p + 1) + ".png", "items", items));
            }
            return obj("pockets", pockets, "coin", me.coin, "point", me.point);
        });
        String[] lists = {"group-photos", "videos", "photos"};
        for (int p = 1; p < PACKS.length; p++) {
            int pack = p;
            r.put("api/pocket/" + lists[p - 1], q -> {
                Account me = q.me();
                List<JsonObject> items = new ArrayList<>();
                for (int i = 2; i < PACKS[pack].length; i += 3) {
                    items.add(item(q, me, pack, i));
                }
                return obj("pockets", q.page(items, o -> o), "coin", me.coin, "point", me.point);
            });
        }
        r.put("api/pocket/purchase", q -> {
            Account me = q.me();
            // the chat sends id, the record screen propId
            int id = q.i(q.p.containsKey("propId") ? "propId" : "id");
            JsonObject item = find(q, me, id);
            int price = item.get("price").getAsInt();
            if (!item.get("owned").getAsBoolean()) {
                boolean coin = item.get("currency").getAsInt() == 0;
                if ((coin ? me.coin : me.point) < price) {
                    throw new Fail(coin ? 3 : 4, coin ? "金币不足" : "积分不足");
                }
                if (coin) {
                    me.coin -= price;
                } else {
                    me.point -= price;
                }
                OWNED.computeIfAbsent(me.uid, k -> new HashSet<>()).add(id);
            }
            return obj("coin", me.coin, "point", me.point);
        });
        r.put("api/pocket/material", q -> new Raw("application/octet-stream", "pocket_" + find(q, null, q.i("id")).get("id")));
    }

    /** Item id = pack number * 100 + its place in the pack. */
    private static JsonObject item(Req q, Account me, int p, int i) {
        int id = (p + 1) * 100 + (i + 1) / 3;
        int price = (Integer) PACKS[p][i + 1];
        boolean owned = price <= 0 || me != null && OWNED.getOrDefault(me.uid, Set.of()).contains(id);
        return obj("id", id, "type", PACKS[p][1], "name", PACKS[p][i], "thumbnail", q.host + "static/pocket/" + id + ".png",
                "cornerMark", "", "currency", PACKS[p][i + 2], "price", price, "duration", 0, "owned", owned,
                "material", q.host + "api/pocket/material?id=" + id,
                "extraConfig", obj("resourceId", "pocket_" + id, "relativePath", "pocket/pocket_" + id + ".u3d", "type", PACKS[p][1]));
    }

    private static JsonObject find(Req q, Account me, int id) {
        int p = id / 100 - 1;
        int i = id % 100 * 3 - 1;
        if (p < 0 || p >= PACKS.length || i < 2 || i >= PACKS[p].length) {
            throw new Fail(404, "表情不存在");
        }
        return item(q, me, p, i);
    }
}
