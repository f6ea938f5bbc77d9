package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static backend.Backend.Handler;
import static backend.Backend.Req;
import static backend.Backend.obj;

/**
 * Stand-in for the app's servers: the banner cards of the home tab and of Discover, and the daily
 * check-in frame. The cards are of the kinds the app's card dispatcher opens (type 1 a room, 3 a
 * game's quick match or, game 5, the soul-torture challenge, 4 a web page, 5 the photo test, 6 the
 * avatar centre, 8 a topic): a room still waiting for players and the hottest topic when there are
 * any, then the fixed ones.
 */
final class Home {
    private Home() {
    }

    /** Registered after Rooms: adds the banners and the check-in frame to its api/index. */
    static void routes(Map<String, Handler> r) {
        Handler index = r.get("api/index");
        r.put("api/index", q -> {
            JsonObject answer = (JsonObject) index.handle(q);
            answer.add("banners", banners(q));
            answer.add("questFrame", obj("name", "每日签到", "type", 7, "style", 7, "targetKey", q.host + "m/check-in.htm",
                    "meta", obj("frame", obj("key", "check-in", "duration", 3000, "width", 80, "height", 60))));
            return answer;
        });
    }

    static JsonArray banners(Req q) {
        JsonArray cards = new JsonArray();
        Rooms.ROOMS.values().stream().filter(room -> room.status == 0 && room.seats.size() < Rooms.SEATS).findFirst()
                .ifPresent(room -> cards.add(card(1, String.valueOf(room.id), "一起玩" + room.name, obj("gameId", room.gameId))));
        Timeline.TOPICS.values().stream().filter(t -> t.get("count").getAsLong() > 0)
                .max((a, b) -> Long.compare(a.get("count").getAsLong(), b.get("count").getAsLong()))
                .ifPresent(t -> cards.add(card(8, t.get("id").getAsString(), "#" + t.get("title").getAsString() + "#", obj())));
        cards.add(card(3, "2", "快速匹配" + Rooms.GAMES[2], obj("gameId", 2)));
        cards.add(card(5, "1", "颜值测试", obj()));
        cards.add(card(6, "", "装扮形象", obj("adornmentType", 1, "adornmentSubType", 10001)));
        cards.add(card(4, q.host + "m/topic.htm", "热门话题", obj()));
        cards.add(card(3, "5", "灵魂拷问", obj("gameId", 5)));
        return cards;
    }

    private static JsonObject card(int type, String targetKey, String name, JsonObject meta) {
        return obj("name", name, "cover", "", "style", 3, "type", type, "targetKey", targetKey, "desc", "", "meta", meta);
    }
}
