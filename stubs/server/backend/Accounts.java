/*
 * Serves the account-side routes of the backend. routes() maps each request path to a handler that
 * reads its parameters from a Req, changes the shared ACCOUNTS, SESSIONS, SMS and VERIFIED
 * collections of Backend, and returns a Gson value, or throws Fail with a code and a message.
 * sendSms makes a six-digit code. api/phone/verify checks it and marks the phone VERIFIED, while
 * register, codeLogin, changePhone, open-bind-phone and password/reset use it up. The login
 * answers come from login(), which opens a session under a new random token unless a token is
 * passed in. Unlike a live service, no SMS leaves this server: the code only goes to Backend.log
 * and can be read back through stub/sms.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Backend.ACCOUNTS;
import static backend.Backend.Account;
import static backend.Backend.Fail;
import static backend.Backend.Handler;
import static backend.Backend.Raw;
import static backend.Backend.Req;
import static backend.Backend.SESSIONS;
import static backend.Backend.SMS;
import static backend.Backend.VERIFIED;
import static backend.Backend.fans;
import static backend.Backend.obj;
import static backend.Backend.user;

/**
 * Stand-in for the app's servers: accounts (SMS codes, register, logins, passwords), profile,
 * follow and fans, blacklist, adolescent mode, boot and release info, the base resources, reports.
 */
final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    static final List<String> INTERESTS = Arrays.asList("唱歌", "游戏", "音乐", "电影", "旅行", "美食", "运动", "动漫");
    static final List<String> SOUL_TAGS = Arrays.asList("灵魂歌手", "段子手", "学霸", "吃货", "夜猫子", "社恐");
    static final String[] REPORTS = {"色情低俗", "政治敏感", "广告骚扰", "人身攻击", "其他"};

    private Accounts() {
    }

    static void routes(Map<String, Handler> r) {
        r.put("api/sms/send", Accounts::sendSms);
        r.put("stub/sms", q -> {
            String code = SMS.get(q.s("mobile"));
            if (code == null) {
                throw new Fail(404, "没有发给该号码的验证码");
            }
            return obj("mobile", q.s("mobile"), "code", code);
        });
        r.put("api/phone/verify", q -> {
            checkCode(mobile(q), q.p.containsKey("code") ? q.s("code") : q.s("phoneVerifyCode"));
            VERIFIED.add(mobile(q));
            return obj();
        });
        r.put("api/user/register", Accounts::register);
        r.put("api/user/phone/update", Accounts::changePhone);
        r.put("api/user/login", Accounts::passwordLogin);
        r.put("api/user/login-code", Accounts::codeLogin);
        r.put("api/user/login-token", q -> login(q.me(), q.s("token")));
        r.put("api/user/login-wechat", q -> thirdParty("wx:" + q.s("unionId")));
        r.put("api/user/login-qq", q -> thirdParty("qq:" + q.s("openId")));
        r.put("api/user/logout", q -> {
            SESSIONS.remove(q.s("token"));
            return obj();
        });
        // the captcha-checked send of an SMS code (ticket and randstr come from the captcha SDK)
        r.put("api/user/bind-phone", Accounts::sendSms);
        r.put("api/user/open-bind-phone", q -> {
            String mobile = q.s("mobile");
            if (byMobile(mobile) != null) {
                throw new Fail(1002, "该手机号已注册");
            }
            if (!takeCode(mobile, q.s("code"))) {
                throw new Fail(1001, "验证码错误");
            }
            Account a = byOpenId(q.s("openId"));
            if (a == null) {
                a = create(null, "");
                a.openId = q.s("openId");
            }
            a.mobile = mobile;
            a.password = q.s("password");
            return login(a, null);
        });
        r.put("api/user/password/update", q -> {
            Account me = q.me();
            if (!q.s("oldPassword").equals(me.password)) {
                throw new Fail(1004, "原密码错误");
            }
            me.password = q.s("password");
            return login(me, q.s("token"));
        });
        r.put("api/user/password/reset", q -> {
            Account a = byMobile(q.s("mobile"));
            if (a == null) {
                throw new Fail(1003, "该手机号未注册");
            }
            if (!VERIFIED.remove(a.mobile)) {
                checkCode(a.mobile, q.s("code"));
            }
            SMS.remove(a.mobile);
            a.password = q.s("password");
            return login(a, null);
        });
        r.put("api/user/destroy", q -> {
            Account me = q.me();
            ACCOUNTS.remove(me.uid);
            SESSIONS.values().removeIf(a -> a == me);
            ACCOUNTS.values().forEach(a -> a.follows.remove(me.uid));
            Timeline.POSTS.removeIf(p -> p.uid == me.uid);
            return obj();
        });
        r.put("api/push/register", q -> obj());
        r.put("api/user/search", q -> {
            Account me = q.session();
            List<Account> hits = new ArrayList<>();
            for (Account a : ACCOUNTS.values()) {
                if (!q.s("keyword").isEmpty() && (a.nickname.contains(q.s("keyword")) || String.valueOf(a.uid).equals(q.s("keyword")))) {
                    hits.add(a);
                }
            }
            return q.page(hits, a -> user(a, me));
        });
        profileRoutes(r);
        relationRoutes(r);
        r.put("api/guardian/open", q -> {
            Account me = q.me();
            me.guardian = true;
            me.guardianPassword = q.s("password");
            return obj("isOpenGuardian", true);
        });
        r.put("api/guardian/close", q -> {
            guardianCheck(q).guardian = false;
            return obj("isOpenGuardian", false);
        });
        r.put("api/guardian/extra-time", q -> {
            guardianCheck(q);
            return obj();
        });
        r.put("api/guardian/report", q -> obj("isOpenGuardian", q.me().guardian));
        r.put("api/release", q -> obj("release", release(q)));
        // the base resources, where the app reads them (HttpConfig.getBaseResUrl): a placeholder zip
        r.put("res/basic_res.zip", q -> new Raw("application/zip", basicRes()));
        r.put("api/boot", q -> {
            Account me = q.session();
            return obj("adorn", me == null || me.adorn.isEmpty() ? "" : Rooms.userAdorn(me).toString(), "release", release(q), "frame", null,
                    "isOpenGuardian", me != null && me.guardian, "welcome", new JsonArray());
        });
    }

    private static void profileRoutes(Map<String, Handler> r) {
        r.put("api/profile/center", q -> {
            Account me = q.me();
            return obj("user", user(me, me), "coin", me.coin, "point", me.point, "charm", me.charm,
                    "phoneNum", me.mobile, "subscribeCount", me.follows.size(), "fansCount", fans(me).size(),
                    "tencent", obj("groupList", new Object[]{obj("groupId", 80001, "groupKey", "oasis80001", "name", "绿洲玩家群", "desc", "官方交流")}));
        });
        r.put("api/profile/info", q -> obj("user", user(q.me(), q.me()), "state", 0));
        Handler card = q -> {
            Account a = q.user("uid");
            return obj("user", user(a, q.session()), "tagList", a.tags, "charm", a.charm, "coin", a.coin, "point", a.point);
        };
        r.put("api/profile/card", card);
        r.put("api/user/profile/card", card);
        r.put("api/profile/detail", q -> {
            Account a = q.user("uid");
            Account me = q.session();
            boolean sub = me != null && me.follows.contains(a.uid);
            return obj("user", user(a, me), "tagList", a.tags, "subscribed", sub, "charm", a.charm,
                    "hearTimes", 0, "giftCoin", 0, "giftPoint", 0, "avatarList", new JsonArray(),
                    "relation", obj("friend", sub && a.follows.contains(me.uid), "black", me != null && me.blacks.contains(a.uid)),
                    "userAdorn", Rooms.savedAdorn(a));
        });
        r.put("api/profile/update", q -> {
            Account me = q.me();
            String v = q.s("value");
            switch (q.s("field")) {
                case "nickname": me.nickname = v; break;
                case "gender": me.gender = Integer.parseInt(v); break;
                case "signature": me.signature = v; break;
                case "avatar": me.avatar = v; break;
                case "audio": me.audio = v; break;
                case "birthDate":
                    me.birthDate = v;
                    me.age = Period.between(LocalDate.parse(v), LocalDate.now()).getYears();
                    break;
                default: throw new Fail(400, "不能修改的资料: " + q.s("field"));
            }
            me.modified.merge(q.s("field"), 1, Integer::sum);
            return obj("user", user(me, me), "bonus", 0, "stage", me.gender == -1 ? 1 : 0);
        });
        r.put("api/profile/modified", q -> obj("count", q.me().modified.getOrDefault(q.s("field"), 0)));
        r.put("api/profile/interest-list", q -> INTERESTS);
        r.put("api/profile/interest-select", q -> {
            Account me = q.me();
            me.tags.clear();
            for (String t : q.s("tags").split(",")) {
                if (INTERESTS.contains(t)) {
                    me.tags.add(t);
                }
            }
            return me.tags;
        });
        r.put("api/soul/tags", q -> {
            List<JsonObject> tags = new ArrayList<>();
            for (int i = 0; i < SOUL_TAGS.size(); i++) {
                tags.add(obj("id", i + 1, "name", SOUL_TAGS.get(i)));
            }
            return q.page(tags, t -> t);
        });
        r.put("api/soul/tags/set", q -> {
            Account me = q.me();
            me.soulTags.clear();
            for (String id : q.s("tagIds").split(",")) {
                if (id.trim().matches("\\d+") && Integer.parseInt(id.trim()) >= 1 && Integer.parseInt(id.trim()) <= SOUL_TAGS.size()) {
                    me.soulTags.add(Long.parseLong(id.trim()));
                }
            }
            return obj();
        });
        r.put("api/profile/settings", q -> obj("isOpenGuardian", q.me().guardian, "phoneNum", q.me().mobile));
        r.put("api/report/options", q -> {
            JsonArray a = new JsonArray();
            for (int i = 0; i < REPORTS.length; i++) {
                a.add(obj("id", i + 1, "content", REPORTS[i]));
            }
            return a;
        });
        Handler noted = q -> {
            Backend.log("report/feedback from " + q.me().uid + ": " + q.p);
            return obj();
        };
        r.put("api/report/submit", noted);
        r.put("api/feedback/submit", noted);
        r.put("api/event/report", q -> obj());
        r.put("api/notification/list", q -> q.page(q.me().notices, n -> n));
        r.put("api/notification/count", q -> obj("count", q.me().notices.size()));
    }

    private static void relationRoutes(Map<String, Handler> r) {
        Handler follow = q -> {
            Account me = q.me();
            Account a = q.user("uid");
            if (a == me || a.blacks.contains(me.uid)) {
                throw new Fail(403, "无法关注该用户");
            }
            if (me.follows.add(a.uid)) {
                notice(a, 1, me, "关注了你");
            }
            return obj("mutualSubscribe", a.follows.contains(me.uid));
        };
        Handler unfollow = q -> {
            q.me().follows.remove(q.user("uid").uid);
            return obj();
        };
        r.put("api/subscriber/subscribe", follow);
        r.put("api/friend/add", follow);
        r.put("api/subscriber/unsubscribe", unfollow);
        r.put("api/subscriber/subscribe-list", q -> {
            Account me = q.me();
            return q.page(users(me.follows), a -> user(a, me));
        });
        r.put("api/subscriber/fans-list", q -> {
            Account me = q.me();
            return q.page(fans(me), a -> obj("user", user(a, me), "isMutualSubscribe", me.follows.contains(a.uid)));
        });
        Handler mutual = q -> {
            Account me = q.me();
            List<Account> list = new ArrayList<>();
            for (Account a : users(me.follows)) {
                if (a.follows.contains(me.uid)) {
                    list.add(a);
                }
            }
            return q.page(list, a -> user(a, me));
        };
        r.put("api/subscriber/mutual-list", mutual);
        r.put("api/subscriber/mutual-subscribe-list", mutual);
        for (String prefix : new String[]{"api/blacklist/", "api/chat/blacklist/"}) {
            r.put(prefix + "add", q -> {
                q.me().blacks.add(q.user(q.p.containsKey("blackUid") ? "blackUid" : "uid").uid);
                return obj();
            });
            r.put(prefix + "remove", q -> {
                q.me().blacks.remove(q.l(q.p.containsKey("blackUid") ? "blackUid" : "uid"));
                return obj();
            });
            r.put(prefix + "list", q -> q.page(users(q.me().blacks), a -> user(a, q.me())));
        }
    }

    /** The accounts of the ids still registered, newest relation first. */
    static List<Account> users(Iterable<Long> ids) {
        List<Account> list = new ArrayList<>();
        for (Long id : ids) {
            if (ACCOUNTS.containsKey(id)) {
                list.add(0, ACCOUNTS.get(id));
            }
        }
        return list;
    }

    /** Files a notification for a (1 follow, 2 comment, 3 like), listed by api/notification/list. */
    static void notice(Account a, int type, Account from, String content) {
        a.notices.add(0, obj("id", ++Backend.nextId, "type", type, "user", user(from, a), "content", content,
                "date", System.currentTimeMillis()));
    }

    private static String mobile(Req q) {
        return q.p.containsKey("mobile") ? q.s("mobile") : q.s("phoneNum");
    }

    private static Object sendSms(Req q) {
        String mobile = mobile(q);
        if (!mobile.matches("\\d{5,15}")) {
            throw new Fail(1000, "手机号格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(mobile, code);
        VERIFIED.remove(mobile);
        // No SMS service is called, unlike the live server, so this log line and the stub/sms
        // route are the only ways to learn the code.
        Backend.log("SMS code for " + mobile + ": " + code + " (not sent anywhere)");
        return obj();
    }

    private static void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(SMS.get(mobile))) {
            throw new Fail(1001, "验证码错误");
        }
    }

    static Account byMobile(String mobile) {
        for (Account a : ACCOUNTS.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private static Account create(String mobile, String password) {
        Account a = new Account();
        a.uid = ++Backend.nextId;
        a.mobile = mobile;
        a.password = password;
        a.nickname = "用户" + a.uid;
        ACCOUNTS.put(a.uid, a);
        Backend.log("registered uid " + a.uid + (mobile == null ? "" : " for " + mobile));
        return a;
    }

    /** A verified code (or the code itself) is used up by registering. */
    private static boolean takeCode(String mobile, String code) {
        boolean ok = VERIFIED.remove(mobile) || (!code.isEmpty() && code.equals(SMS.get(mobile)));
        if (ok) {
            SMS.remove(mobile);
        }
        return ok;
    }

    /** Registers a new phone account. */
    private static Object register(Req q) {
        String mobile = q.s("mobile");
        if (byMobile(mobile) != null) {
            throw new Fail(1002, "该手机号已注册");
        }
        if (!takeCode(mobile, q.s("code"))) {
            throw new Fail(1001, "验证码错误");
        }
        return login(create(mobile, q.s("password")), null);
    }

    /** Moves the caller to the new phone: its code and the old phone's (verified, or oldCode) are used up. */
    private static Object changePhone(Req q) {
        Account me = q.me();
        String mobile = q.s("mobile");
        if (byMobile(mobile) != null) {
            throw new Fail(1002, "该手机号已注册");
        }
        if (!takeCode(mobile, q.s("code")) || me.mobile == null || !takeCode(me.mobile, q.s("oldCode"))) {
            throw new Fail(1001, "验证码错误");
        }
        me.mobile = mobile;
        return login(me, q.s("token"));
    }

    /** Logs in with the registered password. */
    private static Object passwordLogin(Req q) {
        Account a = byMobile(q.s("mobile"));
        if (a == null) {
            throw new Fail(1003, "该手机号未注册");
        } else if (a.password.isEmpty() || !a.password.equals(q.s("password"))) {
            throw new Fail(1004, "手机号或密码错误");
        }
        return login(a, null);
    }

    /** Logs in with the SMS code (registering a new phone) or, as the login screen sends it, the password. */
    private static Object codeLogin(Req q) {
        String mobile = q.s("mobile");
        Account a = byMobile(mobile);
        if (takeCode(mobile, q.s("code"))) {
            return login(a != null ? a : create(mobile, ""), null);
        }
        if (a == null || a.password.isEmpty() || !a.password.equals(q.s("code"))) {
            throw new Fail(1001, a == null ? "验证码错误" : "验证码或密码错误");
        }
        return login(a, null);
    }

    /** The account of a third-party id: "wx:"/"qq:" plus the id, or the bare id. */
    private static Account byOpenId(String openId) {
        for (Account a : ACCOUNTS.values()) {
            if (!openId.isEmpty() && (a.openId.equals(openId) || a.openId.endsWith(":" + openId))) {
                return a;
            }
        }
        return null;
    }

    private static Object thirdParty(String openId) {
        Account a = byOpenId(openId);
        if (a == null) {
            a = create(null, "");
            a.openId = openId;
        }
        return login(a, null);
    }

    /** The login answer; a null token opens a new session. */
    static JsonObject login(Account a, String token) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(token, a);
        }
        int bonus = a.bonus;
        a.bonus = 0;
        return obj("token", token, "user", user(a, a), "source", a.openId.isEmpty() ? 1 : 2, "coin", a.coin,
                "point", a.point, "userAdorn", Rooms.savedAdorn(a), "isOpenGuardian", a.guardian,
                "accountBinder", a.mobile != null, "openId", a.openId, "stage", a.gender == -1 ? 1 : 0,
                "bonus", bonus, "rename", a.modified.getOrDefault("nickname", 0) == 0);
    }

    private static Account guardianCheck(Req q) {
        Account me = q.me();
        if (!me.guardian || !me.guardianPassword.equals(q.s("password"))) {
            throw new Fail(1005, "密码错误");
        }
        return me;
    }

    /** A zip holding one placeholder file, as the base resources are unpacked into the engine's resource folder. */
    private static byte[] basicRes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("basic/placeholder.txt"));
            zip.write("基础资源占位".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The release on offer: version from property backend.release (default 1.0.0). */
    private static JsonObject release(Req q) {
        return obj("version", System.getProperty("backend.release", "1.0.0"), "url", q.host + "download/oasis.apk",
                "force", false, "explain", "");
    }
}
