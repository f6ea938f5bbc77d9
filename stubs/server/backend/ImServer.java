package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static backend.Backend.ACCOUNTS;
import static backend.Backend.Account;
import static backend.Backend.Fail;
import static backend.Backend.Handler;
import static backend.Backend.LOCK;
import static backend.Backend.Req;
import static backend.Backend.SESSIONS;
import static backend.Backend.obj;

/**
 * Stand-in for the app's servers: the IM socket and the IM HTTP API. A frame is the magic
 * 7C 31 0C 2D, then compress flag, protocol (1) and body length as big-endian ints, then the body:
 * a json array, DES/ECB/PKCS5 with key "CHANGEME", zlib-deflated after that when the flag is 1.
 * A connection logs in with the session token of the HTTP side; chat messages go to the
 * connections of their toUid, or wait there until that user logs in, and back to the sender's.
 * A video call (user-linkup) is told to both users as ImNotifyMessage notifyType 4: meta action 1
 * the invite, 2 the call starts (its channel), 3 it ends; symbol 1 to the caller, 2 to the callee.
 * Mic invitations are share messages (navItem type 6 or 11) kept until agreed or refused.
 */
final class ImServer {
    private static final byte[] MAGIC = {0x7C, 0x31, 0x0C, 0x2D};
    private static final SecretKeySpec KEY = new SecretKeySpec("CHANGEME".getBytes(StandardCharsets.UTF_8), "DES");

    private final ServerSocket server;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    /** Chat messages for users with no connection, by uid. */
    private final Map<Long, List<JsonObject>> waiting = new HashMap<>();
    /** Video calls by id: caller, callee, start time (0 until agreed). */
    private static final Map<Long, long[]> CALLS = new HashMap<>();
    /** Mic invitations relayed: to, from, navItem. */
    private static final List<JsonObject> INVITES = new ArrayList<>();
    private long nextMessageId = 1;
    private int nextClient = 1;

    ImServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "backend-im");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    boolean isOnline(long uid) {
        for (Conn c : conns) {
            if (c.user != null && c.user.uid == uid) {
                return true;
            }
        }
        return false;
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                conns.add(c);
                Thread t = new Thread(c, "backend-im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends one message to every connection of uid; false when it has none. Caller holds LOCK. */
    boolean push(long uid, JsonObject message) {
        boolean sent = false;
        for (Conn c : conns) {
            if (c.user != null && c.user.uid == uid) {
                JsonArray a = new JsonArray();
                a.add(message);
                c.send(a);
                sent = true;
            }
        }
        return sent;
    }

    private void handle(Conn c, JsonObject m) {
        String type = m.has("type") ? m.get("type").getAsString() : "";
        if ("ImLoginMessage".equals(type)) {
            Account a = m.has("token") ? SESSIONS.get(m.get("token").getAsString()) : null;
            c.user = a;
            c.clientId = a == null ? "" : "c-" + nextClient++;
            c.send(array(obj("type", "ImLoginReplyMessage", "code", a == null ? 401 : 0,
                    "message", a == null ? "登录已失效" : "ok", "imClientId", c.clientId)));
            if (a != null) {
                Backend.log("IM login uid " + a.uid + " as " + c.clientId);
                List<JsonObject> held = waiting.remove(a.uid);
                if (held != null) {
                    JsonArray all = new JsonArray();
                    held.forEach(all::add);
                    c.send(all);
                }
            }
        } else if (c.user != null && m.has("toUid") && m.get("toUid").getAsLong() > 0 && type.startsWith("ImUser")) {
            relay(c.user, m);
        }
    }

    /** Hands a chat message to its receiver as the receiver's client reads it. Caller holds LOCK. */
    void relay(Account from, JsonObject m) {
        Account to = ACCOUNTS.get(m.get("toUid").getAsLong());
        if (to == null || to.blacks.contains(from.uid)) {
            Backend.log("IM message from " + from.uid + " dropped: receiver missing or blacklisted");
            return;
        }
        JsonObject out = m.deepCopy();
        out.addProperty("id", nextMessageId++);
        out.addProperty("targetType", 1);
        out.addProperty("notice", to.disturbs.contains(from.uid) ? 1 : 2);
        out.addProperty("createdTime", System.currentTimeMillis());
        out.addProperty("relation", relation(to, from));
        out.add("user", obj("uid", from.uid, "nickname", from.nickname, "avatar", from.avatar));
        if ("ImUserImageChatMessage".equals(out.get("type").getAsString()) && !out.has("imageList")) {
            // one image as the client sends it; the receiver reads a list
            JsonArray images = new JsonArray();
            images.add(m);
            out.add("imageList", images);
        }
        Backend.log("IM " + out.get("type").getAsString() + " " + from.uid + " -> " + to.uid);
        JsonObject nav = out.has("navItem") ? out.getAsJsonObject("navItem") : null;
        if (nav != null && nav.has("type") && (nav.get("type").getAsInt() == 6 || nav.get("type").getAsInt() == 11)) {
            INVITES.add(obj("to", to.uid, "from", from.uid, "navItem", nav));
        }
        if (!push(to.uid, out)) {
            waiting.computeIfAbsent(to.uid, k -> new ArrayList<>()).add(out);
        }
        // the sender's connections get it back (notice 0: not new): the client lists its own messages from this echo
        if (to.uid != from.uid) {
            JsonObject echo = out.deepCopy();
            echo.addProperty("notice", 0);
            push(from.uid, echo);
        }
    }

    /** 1 when a and b follow each other, else 0. */
    static int relation(Account a, Account b) {
        return a.follows.contains(b.uid) && b.follows.contains(a.uid) ? 1 : 0;
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static byte[] des(int mode, byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, KEY);
        return cipher.doFinal(bytes);
    }

    /** One client connection: reads frames and answers them in turn. */
    private final class Conn implements Runnable {
        final Socket socket;
        volatile Account user;
        String clientId = "";

        Conn(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] magic = new byte[4];
                    in.readFully(magic);
                    if (!Arrays.equals(MAGIC, magic)) {
                        throw new IOException("bad magic");
                    }
                    int compress = in.readInt();
                    int protocol = in.readInt();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    if (compress == 1) {
                        body = new InflaterInputStream(new ByteArrayInputStream(body)).readAllBytes();
                    }
                    String text = new String(des(Cipher.DECRYPT_MODE, body), StandardCharsets.UTF_8);
                    if (protocol != 1) {
                        continue;
                    }
                    for (JsonElement e : new JsonParser().parse(text).getAsJsonArray()) {
                        try {
                            synchronized (LOCK) {
                                handle(this, e.getAsJsonObject());
                            }
                        } catch (RuntimeException bad) {
                            Backend.log("IM message skipped: " + bad + " in " + e);
                        }
                    }
                }
            } catch (Exception e) {
                Backend.log("IM connection closed: " + e);
            } finally {
                conns.remove(this);
                close();
            }
        }

        synchronized void send(JsonArray messages) {
            try {
                byte[] body = des(Cipher.ENCRYPT_MODE, messages.toString().getBytes(StandardCharsets.UTF_8));
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                    z.write(body);
                }
                // compressed only when that saves over 50 bytes, as the client does
                boolean compress = body.length > zipped.size() + 50;
                if (compress) {
                    body = zipped.toByteArray();
                }
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.write(MAGIC);
                out.writeInt(compress ? 1 : 0);
                out.writeInt(1);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            } catch (Exception e) {
                Backend.log("IM send failed: " + e);
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    static void clear() {
        CALLS.clear();
        INVITES.clear();
    }

    /** Tells both users of call id (caller, callee, start) that it moved to action, each seeing the other. */
    private static void tellCall(long id, long[] call, JsonObject meta) {
        for (int i = 0; i < 2; i++) {
            Account other = ACCOUNTS.get(call[1 - i]);
            JsonObject m = meta.deepCopy();
            m.addProperty("symbol", i + 1);
            m.add("user", obj("uid", other.uid, "nickname", other.nickname, "avatar", other.avatar,
                    "signature", other.signature, "gender", String.valueOf(other.gender)));
            Backend.im.push(call[i], obj("type", "ImNotifyMessage", "targetType", 1, "notifyType", 4,
                    "notifyTargetKey", String.valueOf(id), "meta", m));
        }
    }

    /** The invitation's navItem field k (targetKey) or meta field k, "" when absent. */
    private static String text(JsonObject invite, String k) {
        JsonObject nav = invite.getAsJsonObject("navItem");
        JsonObject o = "targetKey".equals(k) ? nav : nav.has("meta") ? nav.getAsJsonObject("meta") : new JsonObject();
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    /** The call id of which a is caller or callee. */
    private static long[] call(Req q, Account a) {
        long[] call = CALLS.get(q.l("id"));
        if (call == null || call[0] != a.uid && call[1] != a.uid) {
            throw new Fail(404, "通话已结束");
        }
        return call;
    }

    /** The IM HTTP API (ImApi on the chat host, ApiClient on the IM API host). */
    static void routes(Map<String, Handler> r) {
        r.put("api/timestamp/get", q -> new Backend.Raw("text/plain", String.valueOf(System.currentTimeMillis())));
        // every setting (1 strangers' messages not received, 2 strangers, 3 QQ group undisturbed) with its value, "0" unless set
        r.put("api/chat/config/list", q -> {
            JsonArray a = new JsonArray();
            for (int type = 1; type <= 3; type++) {
                a.add(obj("type", type, "value", q.me().chatConfig.getOrDefault(type, "0")));
            }
            return a;
        });
        // a chat emoji: the pocket item's picture, uploaded as fid, goes to uid as the client reads it
        r.put("api/user/chat-message/send-pocket", q -> {
            Backend.im.relay(q.me(), obj("type", "ImUserPocketChatMessage", "toUid", q.l("uid"), "pocketId", q.i("pocketId"),
                    "url", Share.url(q, q.s("fid")), "extraInfo", q.s("extraInfo")));
            return obj();
        });
        r.put("api/user-linkup/invite", q -> {
            Account me = q.me();
            Account to = q.user("uid");
            if (to == me || to.blacks.contains(me.uid) || !Backend.im.isOnline(to.uid)) {
                throw new Fail(404, "对方不在线");
            }
            long id = ++Backend.nextId;
            CALLS.put(id, new long[]{me.uid, to.uid, 0});
            Backend.im.push(to.uid, obj("type", "ImNotifyMessage", "targetType", 1, "notifyType", 4, "notifyTargetKey", String.valueOf(id),
                    "meta", obj("action", 1, "symbol", 2, "message", q.s("message"), "user", obj("uid", me.uid, "nickname", me.nickname,
                            "avatar", me.avatar, "signature", me.signature, "gender", String.valueOf(me.gender)))));
            return obj("id", id, "user", obj("uid", to.uid, "nickname", to.nickname, "avatar", to.avatar));
        });
        r.put("api/user-linkup/agree", q -> {
            long[] call = call(q, q.me());
            if (call[1] != q.me().uid || call[2] != 0) {
                throw new Fail(403, "不能接通这个通话");
            }
            call[2] = System.currentTimeMillis();
            tellCall(q.l("id"), call, obj("action", 2, "channel", "linkup-" + q.l("id"), "message", q.s("message")));
            return obj();
        });
        r.put("api/user-linkup/cancel", q -> {
            long[] call = call(q, q.me());
            CALLS.remove(q.l("id"));
            long seconds = (System.currentTimeMillis() - call[2]) / 1000;
            String remark = call[2] != 0 ? String.format("通话时长 %02d:%02d", seconds / 60, seconds % 60)
                    : call[0] == q.me().uid ? "已取消" : "已拒绝";
            tellCall(q.l("id"), call, obj("action", 3, "remark", remark));
            return obj();
        });
        // mic invitations: targetKey and mc of one to agree to, or the room keys (meta micRoomKey or applyKey) of those refused
        r.put("api/mic/room/live/user/agree", q -> {
            for (JsonObject invite : INVITES) {
                if (invite.get("to").getAsLong() == q.me().uid && q.s("targetKey").equals(text(invite, "targetKey")) && q.s("mc").equals(text(invite, "mc"))) {
                    INVITES.remove(invite);
                    return obj("micRoomId", q.s("targetKey"), "mc", q.s("mc"), "targetKey", q.s("targetKey"));
                }
            }
            throw new Fail(404, "邀请已失效");
        });
        r.put("api/mic/room/invite/refuse-all", q -> {
            List<String> keys = Arrays.asList(q.s("keys").split(","));
            INVITES.removeIf(invite -> invite.get("to").getAsLong() == q.me().uid
                    && keys.contains(text(invite, "micRoomKey").isEmpty() ? text(invite, "applyKey") : text(invite, "micRoomKey")));
            return obj();
        });
        r.put("api/chat/config/set-up", q -> {
            q.me().chatConfig.put(q.i("type"), q.s("value"));
            return obj();
        });
        Handler disturb = q -> {
            Account me = q.me();
            long uid = q.user("uid").uid;
            if (Boolean.parseBoolean(q.s("action"))) {
                me.disturbs.add(uid);
            } else {
                me.disturbs.remove(uid);
            }
            return obj();
        };
        r.put("api/chat-message/disturb", disturb);
        r.put("api/friend/chat/config/disturb/get-list", q -> q.page(Accounts.users(q.me().disturbs), a -> Backend.user(a, q.me())));
        r.put("api/chat-message/get-relation", q -> {
            Account me = q.me();
            Account a = q.user("uid");
            return obj("disturb", me.disturbs.contains(a.uid), "black", me.blacks.contains(a.uid),
                    "subscribe", me.follows.contains(a.uid));
        });
        r.put("api/user/get-config", q -> {
            Account me = q.me();
            Account a = q.user("uid");
            return obj("relation", relation(me, a), "settings", me.disturbs.contains(a.uid) ? 1 : 0);
        });
        r.put("api/i18n/phone/area-list", q -> Arrays.asList(obj("areaCode", 86, "country", "中国"),
                obj("areaCode", 852, "country", "中国香港"), obj("areaCode", 886, "country", "中国台湾"), obj("areaCode", 1, "country", "美国")));
    }
}
