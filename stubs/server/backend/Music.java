package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static backend.Backend.Fail;
import static backend.Backend.Handler;
import static backend.Backend.obj;

/**
 * Stand-in for the app's servers: the songs of sing-along posts, a small catalogue of folk songs.
 * A song's lyric holds the part the next singer sings on (singLyric).
 */
final class Music {
    /** id, name, singer, lyric, the part sung on. */
    private static final String[][] SONGS = {
            {"1", "茉莉花", "江苏民歌", "好一朵美丽的茉莉花，好一朵美丽的茉莉花，芬芳美丽满枝桠，又香又白人人夸", "芬芳美丽满枝桠，又香又白人人夸"},
            {"2", "送别", "李叔同", "长亭外，古道边，芳草碧连天。晚风拂柳笛声残，夕阳山外山。", "晚风拂柳笛声残，夕阳山外山。"},
            {"3", "两只老虎", "儿歌", "两只老虎，两只老虎，跑得快，跑得快。一只没有眼睛，一只没有尾巴，真奇怪，真奇怪。", "一只没有眼睛，一只没有尾巴，真奇怪，真奇怪。"},
    };

    private Music() {
    }

    /** After Timeline.clear(): the topic of sing-along posts (type 1: posts are sung to a song of the catalogue). */
    static void clear() {
        Timeline.TOPICS.put(1L, obj("id", 1, "title", "一起来接歌", "type", 1, "count", 0));
    }

    static void routes(Map<String, Handler> r) {
        r.put("api/music/menu", q -> {
            JsonArray list = new JsonArray();
            for (String[] s : SONGS) {
                list.add(obj("id", Long.parseLong(s[0]), "name", s[1], "singer", s[2]));
            }
            return list;
        });
        r.put("api/music/detail", q -> {
            JsonObject song = find(q.l("musicId"));
            if (song == null) {
                throw new Fail(404, "歌曲不存在");
            }
            return song;
        });
    }

    /** The song of id with its lyrics, or null. */
    static JsonObject find(long id) {
        for (String[] s : SONGS) {
            if (Long.parseLong(s[0]) == id) {
                return obj("id", id, "name", s[1], "singer", s[2], "lyric", s[3], "singLyric", s[4]);
            }
        }
        return null;
    }
}
