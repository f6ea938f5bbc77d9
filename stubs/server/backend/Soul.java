package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's servers: the soul-torture challenges (game 5). A challenge is a timeline
 * post that names a topic ("#question#"); that topic is its tag. Likes and answers are Timeline's.
 */
final class Soul {
    private Soul() {
    }

    static void routes(Map<String, Backend.Handler> r) {
        // replaces Timeline's plain list: challenges only, newest first, one a page unless size is sent
        r.put("api/timeline/game", q -> {
            List<Timeline.Post> list = new ArrayList<>();
            for (Timeline.Post p : Timeline.POSTS) {
                if (!p.topics.isEmpty()) {
                    list.add(p);
                }
            }
            q.p.putIfAbsent("size", "1");
            return q.page(list, p -> {
                JsonObject o = Timeline.json(p, q.session());
                o.getAsJsonObject("meta").add("tagName", Timeline.TOPICS.get(p.topics.iterator().next()).get("title"));
                return o;
            });
        });
    }
}
