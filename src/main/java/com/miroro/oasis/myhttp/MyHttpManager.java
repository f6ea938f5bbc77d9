/*
 * Builds every API request the same way. A public method names the path and its own name/value
 * pairs. get or post wraps the HttpCallback with adapt. request then merges those pairs after the
 * shared token and device fields and hands everything to HttpClient. adapt sorts each answer into
 * onSuccess or onError by its code and drops it when the callback is null or inactive. guard adds
 * a second check tied to a CompositeDisposable. The static fields are read on each request, so a
 * change affects only requests made after it.
 */
package com.miroro.oasis.myhttp;

import android.text.TextUtils;

import com.miroro.zues.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.http.HttpConfig;
import tv.miroro.basis.http.callback.JsonCallback;
import tv.miroro.basis.http.option.RequestOption;
import tv.miroro.basis.router.Router;

/**
 * The app's HTTP API: one request per call to the API host (HttpConfig.getApiHost()), through the
 * HttpClient of tv.miroro.basis. Every request carries the session token and the device fields
 * that OasisAPP sets. An answer is {"code", "message", "data"}: code 0 goes to onSuccess with the
 * body and its JSON, any other code to onError with the answer's message. A callback that is no
 * longer active (a presenter's whose view is gone) hears nothing.
 */
public class MyHttpManager {
    private static final String TAG = "MyHttpManager";
    /** Session token of the logged-in user. */
    public static String token = "";
    /** Token of the live push session, sent instead of token by the api/live calls. */
    public static String liveToken = "";
    /**
     * These six fields are sent with every request as cs, ds, es, fsa, ram and gaid. They are sent
     * even before anything sets them.
     */
    public static String deviceCs = "";
    public static String deviceDs = "";
    public static String deviceEs = "";
    public static String deviceFsa = "";
    public static String deviceRam = "";
    public static String gaid = "";
    /** The OkHttp client handed to the image pipeline. */
    public static OkHttpClient client = new OkHttpClient();
    private static MyHttpManager instance;
    /**
     * Carries every request of this instance. It is chosen once, in the constructor.
     */
    private final HttpClient http;

    /**
     * Prefers a HttpClient registered with the Router and otherwise makes a default one. This runs
     * only when the singleton is built, so a client registered later is used only after release.
     */
    private MyHttpManager() {
        HttpClient routed = Router.getInstance().getComponent(HttpClient.class);
        http = routed != null ? routed : new HttpClient();
    }

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized MyHttpManager getInstance() {
        if (instance == null) {
            instance = new MyHttpManager();
        }
        return instance;
    }

    /**
     * The next getInstance builds a new manager and asks the Router again. A caller still holding
     * the old instance keeps using its client.
     */
    public static synchronized void release() {
        instance = null;
    }

    /**
     * Web pages on the web host: 1 user agreement, 2 help, 3 privacy policy, 4 points tasks,
     * 5 purchase, 6 level, 7 charm value, 8 game rules, 9 hot topics, 10 footprints.
     */
    public static String getH5Url(int type) {
        // Index 0 is blank so that each type number matches its array index.
        String[] pages = {"", "m/agreement.htm", "m/help.htm", "m/privacy.htm", "m/point.htm", "m/purchase.htm",
                "m/level.htm", "m/charm.htm", "m/rules.htm", "m/topic.htm", "m/footprint.htm"};
        // Type 3 gives the web host followed by m/privacy.htm. Zero, negative values and 11 or
        // more give the web host alone.
        return HttpConfig.getWebHost() + (type > 0 && type < pages.length ? pages[type] : "");
    }

    /**
     * get and post differ only in the HTTP method. Both wrap cb with adapt, which makes a null cb
     * allowed: the answer is then ignored.
     */
    private void get(String path, HttpCallback cb, Object... kv) {
        request(false, path, adapt(cb), kv);
    }

    private void post(String path, HttpCallback cb, Object... kv) {
        request(true, path, adapt(cb), kv);
    }

    /**
     * kv holds name/value pairs; a Map value adds each of its entries. Null values are left out.
     */
    private void request(boolean post, String path, JsonCallback cb, Object... kv) {
        // A LinkedHashMap keeps the shared fields first and the caller's pairs in the order given.
        // A caller pair with a shared name, such as token, replaces the shared value.
        Map<String, Object> params = new LinkedHashMap<>();
        // api/live/ paths send liveToken when it is set and fall back to token when it is empty.
        // Every other path sends token.
        params.put("token", path.startsWith("api/live/") && !TextUtils.isEmpty(liveToken) ? liveToken : token);
        params.put("cs", deviceCs);
        params.put("ds", deviceDs);
        params.put("es", deviceEs);
        params.put("fsa", deviceFsa);
        params.put("ram", deviceRam);
        params.put("gaid", gaid);
        // Steps through two elements at a time and ignores an unpaired last element. {"uid", 5,
        // "size"} sends uid=5 and drops "size".
        for (int i = 0; i + 1 < kv.length; i += 2) {
            // A Map value is spread into the top level: its entries are sent, and the pair's own
            // name, such as "params", is not.
            if (kv[i + 1] instanceof Map) {
                params.putAll((Map<String, Object>) kv[i + 1]);
            } else if (kv[i + 1] != null) {
                params.put(String.valueOf(kv[i]), kv[i + 1]);
            }
        }
        // Only the method and path are logged, not the parameters, which include the tokens.
        LogUtils.debug(TAG, (post ? "POST " : "GET ") + path);
        if (post) {
            http.post(HttpConfig.getApiHost(), path, params, RequestOption.defaultOption(), cb);
        } else {
            http.get(HttpConfig.getApiHost(), path, params, RequestOption.defaultOption(), cb);
        }
    }

    /**
     * Hands the answer to cb by its code: 0 to onSuccess, others to onError; onFinish follows.
     */
    private static JsonCallback adapt(final HttpCallback cb) {
        return new JsonCallback() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                // A missing or non-numeric code reads as -1, so the answer goes to onError with
                // its message field.
                int code = json.optInt("code", -1);
                // Calls made without a callback end here, such as the heartbeat, record and event
                // reports. So do answers for a callback that is no longer active.
                if (cb == null || !cb.isActive()) {
                    return;
                }
                if (code == 0) {
                    cb.onSuccess(response, json);
                } else {
                    cb.onError(code, json.optString("message"));
                }
            }

            @Override
            public void onFailure(int code, String errorMsg, String serverErrorCode) {
                // A transport failure passes HttpClient's code and text on. serverErrorCode is not
                // given to the HttpCallback.
                if (cb != null && cb.isActive()) {
                    cb.onError(code, errorMsg);
                }
            }

            @Override
            public void onFinish() {
                // onFinish is filtered the same way, so an inactive callback never hears that its
                // request ended.
                if (cb != null && cb.isActive()) {
                    cb.onFinish();
                }
            }
        };
    }

    /**
     * cb hears nothing once disposables is cleared or disposed.
     */
    private static HttpCallback guard(final CompositeDisposable disposables, final HttpCallback cb) {
        // With no CompositeDisposable, cb is returned unchanged, and only its own isActive decides
        // whether the answer is delivered.
        if (disposables == null) {
            return cb;
        }
        // One empty Disposable per request represents it in disposables. Clearing or disposing the
        // composite (for example the clear in MvpPresenter.detachView) disposes it.
        final Disposable d = Disposables.empty();
        disposables.add(d);
        // The wrapper keeps HttpCallback's default isActive, so adapt always delivers to it, and d
        // alone decides whether cb gets the answer.
        return new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject result) {
                if (!d.isDisposed()) {
                    cb.onSuccess(response, result);
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                if (!d.isDisposed()) {
                    cb.onError(errno, errmsg);
                }
            }

            @Override
            public void onFinish() {
                if (!d.isDisposed()) {
                    // Removing d when the request ends keeps finished requests from building up in
                    // the composite. delete removes d without disposing it.
                    disposables.delete(d);
                    cb.onFinish();
                }
            }
        };
    }

    /**
     * The photo test of the photo at url (the caller's avatar when empty).
     */
    public void requestPhotoTest(CompositeDisposable disposables, String url, HttpCallback cb) {
        get("api/avatar/photo-test.htm", guard(disposables, cb), "url", url);
    }

    /** Sends a chat line (danmu) to the game room. */
    public void sendRoomChat(int roomId, String content, JsonCallback cb) {
        // Takes a JsonCallback and calls request directly, so the answer skips adapt's code check
        // and isActive filter.
        request(true, "api/room/chat/send.htm", cb, "roomId", roomId, "content", content);
    }

    public void getChatMessages(long roomId, String breakpoint, JsonCallback cb) {
        // Like sendRoomChat, the JsonCallback gets the raw answer. A null breakpoint is left out
        // of the request.
        request(false, "api/room/chat/list.htm", cb, "roomId", roomId, "breakpoint", breakpoint);
    }

    // Accounts
    public void sendSmsCode(String mobile, int type, String countryCode, HttpCallback cb) {
        post("api/sms/send.htm", cb, "mobile", mobile, "type", type, "countryCode", countryCode);
    }

    public void verifyCaptcha(String mobile, int type, String countryCode, String code, HttpCallback cb) {
        post("api/phone/verify.htm", cb, "mobile", mobile, "type", type, "countryCode", countryCode, "code", code);
    }

    /** Registers the phone with its password and SMS code (AccountPresenter.register hands the code last). */
    public void register(String mobile, String password, String countryCode, String code, HttpCallback cb) {
        post("api/user/register.htm", cb, "mobile", mobile, "password", password, "countryCode", countryCode,
                "code", code);
    }

    public void loginWithCodeRequest(HttpCallback cb, String mobile, String code, String countryCode,
            String inviteCode) {
        // A null inviteCode is left out of the request.
        post("api/user/login-code.htm", cb, "mobile", mobile, "code", code, "countryCode", countryCode,
                "inviteCode", inviteCode);
    }

    public void passwordLogin(String mobile, String password, HttpCallback cb) {
        // The password is sent as given; this class does no hashing or encoding.
        post("api/user/login.htm", cb, "mobile", mobile, "password", password);
    }

    public void wechatLogin(String unionId, String accessToken, String type, HttpCallback cb) {
        post("api/user/login-wechat.htm", cb, "unionId", unionId, "accessToken", accessToken, "type", type);
    }

    public void qqLogin(String openId, String source, HttpCallback cb) {
        post("api/user/login-qq.htm", cb, "openId", openId, "source", source);
    }

    public void getLoginToken(HttpCallback cb, String type) {
        // The callback comes first in the arguments here, and type is the only pair of its own.
        post("api/user/login-token.htm", cb, "type", type);
    }

    public void logout(HttpCallback cb) {
        // Adds no pairs of its own; the shared token and device fields are the whole request.
        post("api/user/logout.htm", cb);
    }

    public void bindAccount(int channel, String dial, String mobile, String appId, String randstr, String ticket,
            HttpCallback cb) {
        post("api/user/bind-phone.htm", cb, "channel", channel, "dial", dial, "mobile", mobile, "appId", appId,
                "randstr", randstr, "ticket", ticket);
    }

    public void openBindPhone(String source, String mobile, String password, String openId, String countryCode,
            String code, HttpCallback cb) {
        post("api/user/open-bind-phone.htm", cb, "source", source, "mobile", mobile, "password", password,
                "openId", openId, "countryCode", countryCode, "code", code);
    }

    public void updatePassword(String oldPassword, String password, HttpCallback cb) {
        // Both passwords are sent as given, under oldPassword and password.
        post("api/user/password/update.htm", cb, "oldPassword", oldPassword, "password", password);
    }

    /**
     * Moves the logged-in account to the phone mobile: oldCode is the code the old phone received, code the new
     * phone's. The order is the one AccountPresenter.changePhone hands on from the change-phone screen.
     */
    public void updatePhone(String oldCode, String countryCode, String mobile, String code, HttpCallback cb) {
        post("api/user/phone/update.htm", cb, "oldCode", oldCode, "countryCode", countryCode, "mobile", mobile,
                "code", code);
    }

    public void forgotPassword(String password, String type, String code, String mobile, HttpCallback cb) {
        post("api/user/password/reset.htm", cb, "password", password, "type", type, "code", code, "mobile", mobile);
    }

    public void destroyAccount(HttpCallback cb) {
        // Like logout, this sends only the shared fields.
        post("api/user/destroy.htm", cb);
    }

    public void registerPush(long uid, String registrationId, String channels, HttpCallback cb) {
        post("api/push/register.htm", cb, "uid", uid, "registrationId", registrationId, "channels", channels);
    }

    // Profile and relations
    public void getProfileCenter(HttpCallback cb) {
        get("api/profile/center.htm", cb);
    }

    public void getProfileDetail(long uid, HttpCallback cb) {
        get("api/profile/detail.htm", cb, "uid", uid);
    }

    public void getProfileInfo(HttpCallback cb) {
        get("api/profile/info.htm", cb);
    }

    public void getProfileCard(CompositeDisposable disposables, long uid, HttpCallback cb) {
        get("api/profile/card.htm", guard(disposables, cb), "uid", uid);
    }

    /**
     * Uses the same path as getProfileCard but without guard, so only the callback's own isActive
     * filters the answer.
     */
    public void fetchProfileCard(long uid, HttpCallback cb) {
        get("api/profile/card.htm", cb, "uid", uid);
    }

    public void updateProfile(String field, String value, int type, HttpCallback cb) {
        // The general profile change. The updateNickname, updateGender, updateBirthDate and
        // updateSignature methods below post to the same path with field fixed and no type.
        post("api/profile/update.htm", cb, "field", field, "value", value, "type", type);
    }

    public void updateNickname(String nickname, HttpCallback cb) {
        post("api/profile/update.htm", cb, "field", "nickname", "value", nickname);
    }

    public void updateGender(int gender, HttpCallback cb) {
        // The gender int goes in as the value, where the other field updates send strings.
        post("api/profile/update.htm", cb, "field", "gender", "value", gender);
    }

    public void updateBirthDate(String birthDate, HttpCallback cb) {
        post("api/profile/update.htm", cb, "field", "birthDate", "value", birthDate);
    }

    public void updateSignature(String signature, HttpCallback cb) {
        post("api/profile/update.htm", cb, "field", "signature", "value", signature);
    }

    public void getModified(int field, HttpCallback cb) {
        get("api/profile/modified.htm", cb, "field", field);
    }

    public void getInterestTagList(HttpCallback cb) {
        get("api/profile/interest-list.htm", cb);
    }

    public void selectInterestTags(List<String> tags, HttpCallback cb) {
        // Joins the tags with commas: ["music", "games"] sends "music,games".
        post("api/profile/interest-select.htm", cb, "tags", TextUtils.join(",", tags));
    }

    public void getSettings(HttpCallback cb) {
        get("api/profile/settings.htm", cb);
    }

    public void searchUser(String keyword, int version, String breakpoint, HttpCallback cb) {
        get("api/user/search.htm", cb, "keyword", keyword, "version", version, "breakpoint", breakpoint);
    }

    public void getHomePage(String breakpoint, HttpCallback cb) {
        get("api/user/home-page.htm", cb, "breakpoint", breakpoint);
    }

    public void subscribeUser(long uid, HttpCallback cb) {
        post("api/subscriber/subscribe.htm", cb, "uid", uid);
    }

    public void unsubscribeUser(long uid, HttpCallback cb) {
        post("api/subscriber/unsubscribe.htm", cb, "uid", uid);
    }

    /**
     * The three subscriber lists share one form: a guarded callback, a breakpoint and a page size.
     */
    public void getSubscribeList(CompositeDisposable disposables, String breakpoint, int size, HttpCallback cb) {
        get("api/subscriber/subscribe-list.htm", guard(disposables, cb), "breakpoint", breakpoint, "size", size);
    }

    public void getFansList(CompositeDisposable disposables, String breakpoint, int size, HttpCallback cb) {
        get("api/subscriber/fans-list.htm", guard(disposables, cb), "breakpoint", breakpoint, "size", size);
    }

    public void getMutualSubscribeList(CompositeDisposable disposables, String breakpoint, int size, HttpCallback cb) {
        get("api/subscriber/mutual-list.htm", guard(disposables, cb), "breakpoint", breakpoint, "size", size);
    }

    public void addBlacklist(long uid, HttpCallback cb) {
        post("api/blacklist/add.htm", cb, "uid", uid);
    }

    public void removeBlacklist(long uid, HttpCallback cb) {
        post("api/blacklist/remove.htm", cb, "uid", uid);
    }

    public void getReportCandidates(HttpCallback cb) {
        get("api/report/options.htm", cb);
    }

    public void report(long type, String targetId, String desc, HttpCallback cb) {
        // type is a long here and is sent as given with the target id and description.
        post("api/report/submit.htm", cb, "type", type, "targetId", targetId, "desc", desc);
    }

    public void submitFeedbackContent(CompositeDisposable disposables, String content, String images, HttpCallback cb) {
        // The only POST that goes through guard. Every other guarded call is a GET.
        post("api/feedback/submit.htm", guard(disposables, cb), "content", content, "images", images);
    }

    // Adolescent mode
    public void openGuardian(String password, HttpCallback cb) {
        // The guardian calls post the password as given. reportGuardian sends only the shared
        // fields.
        post("api/guardian/open.htm", cb, "password", password);
    }

    public void closeGuardian(String password, HttpCallback cb) {
        post("api/guardian/close.htm", cb, "password", password);
    }

    public void extraGuardianTime(String password, HttpCallback cb) {
        post("api/guardian/extra-time.htm", cb, "password", password);
    }

    public void reportGuardian(HttpCallback cb) {
        post("api/guardian/report.htm", cb);
    }

    // Boot, release, pages
    public void getBoot(HttpCallback cb) {
        get("api/boot.htm", cb);
    }

    public void getRelease(HttpCallback cb) {
        get("api/release.htm", cb);
    }

    public void getIndex(HttpCallback cb) {
        get("api/index.htm", cb);
    }

    public void getNotifications(int type, HttpCallback cb) {
        get("api/notification/list.htm", cb, "type", type);
    }

    public void getNotificationCount(int type, HttpCallback cb) {
        get("api/notification/count.htm", cb, "type", type);
    }

    public void showFrame(String key, HttpCallback cb) {
        post("api/frame/show.htm", cb, "key", key);
    }

    public void getAudioDesc(HttpCallback cb) {
        get("api/audio/desc.htm", cb);
    }

    // Timeline
    public void getTimelineIndex(HttpCallback cb) {
        get("api/timeline/index.htm", cb);
    }

    public void getPopularTimeline(int type, String breakpoint, HttpCallback cb) {
        get("api/timeline/popular.htm", cb, "type", type, "breakpoint", breakpoint);
    }

    public void getTimelineList(long uid, int size, String breakpoint, HttpCallback cb) {
        get("api/timeline/list.htm", cb, "uid", uid, "size", size, "breakpoint", breakpoint);
    }

    public void getTopicPopular(long topicId, int size, String breakpoint, HttpCallback cb) {
        get("api/timeline/topic.htm", cb, "topicId", topicId, "size", size, "breakpoint", breakpoint);
    }

    public void getTimelineTopics(HttpCallback cb) {
        get("api/timeline/topics.htm", cb);
    }

    public void getTimelineDetail(long timelineId, HttpCallback cb) {
        get("api/timeline/detail.htm", cb, "timelineId", timelineId);
    }

    public void getTimelineComments(long timelineId, int size, String breakpoint, HttpCallback cb) {
        get("api/timeline/comments.htm", cb, "timelineId", timelineId, "size", size, "breakpoint", breakpoint);
    }

    public void getMessages(int size, String breakpoint, HttpCallback cb) {
        get("api/timeline/messages.htm", cb, "size", size, "breakpoint", breakpoint);
    }

    public void getGameTimelineList(String breakpoint, int type, HttpCallback cb) {
        get("api/timeline/game.htm", cb, "breakpoint", breakpoint, "type", type);
    }

    public void addTopicContent(long topicId, String content, HttpCallback cb) {
        // The five addTopic methods post to the same path. They differ in their media fields and a
        // fixed style: 0 text, 4 images, 2 video, 3 audio, 1 music audio.
        post("api/timeline/add.htm", cb, "topicId", topicId, "content", content, "style", 0);
    }

    public void addTopicImage(long topicId, String content, String images, HttpCallback cb) {
        post("api/timeline/add.htm", cb, "topicId", topicId, "content", content, "images", images, "style", 4);
    }

    public void addTopicVideo(long topicId, String content, String coverFid, String videoFid, long size, int duration,
            int width, int height, HttpCallback cb) {
        // Video posts carry both file ids plus size, duration, width and height, in the order of
        // the arguments.
        post("api/timeline/add.htm", cb, "topicId", topicId, "content", content, "coverFid", coverFid,
                "videoFid", videoFid, "size", size, "duration", duration, "width", width, "height", height, "style", 2);
    }

    public void addTopicAudio(long topicId, String content, String audioFid, long size, int duration, HttpCallback cb) {
        post("api/timeline/add.htm", cb, "topicId", topicId, "content", content, "audioFid", audioFid, "size", size,
                "duration", duration, "style", 3);
    }

    public void addTopicMusicAudio(long topicId, String content, String audioFid, long size, int duration, long musicId,
            HttpCallback cb) {
        post("api/timeline/add.htm", cb, "topicId", topicId, "content", content, "audioFid", audioFid, "size", size,
                "duration", duration, "musicId", musicId, "style", 1);
    }

    public void removeTimeline(long timelineId, HttpCallback cb) {
        post("api/timeline/remove.htm", cb, "timelineId", timelineId);
    }

    public void setTop(long timelineId, HttpCallback cb) {
        post("api/timeline/top.htm", cb, "timelineId", timelineId);
    }

    public void cancelTop(long timelineId, HttpCallback cb) {
        post("api/timeline/cancel-top.htm", cb, "timelineId", timelineId);
    }

    public void admireTimeline(long timelineId, HttpCallback cb) {
        post("api/timeline/admire.htm", cb, "timelineId", timelineId);
    }

    public void cancelAdmireTimeline(long timelineId, HttpCallback cb) {
        post("api/timeline/cancel-admire.htm", cb, "timelineId", timelineId);
    }

    public void addTimelineTextComment(long timelineId, String content, long parentId, HttpCallback cb) {
        // parentId is always sent, even when 0. addTextComment and addAudioComment post to the
        // same path without it.
        post("api/timeline/comment/add.htm", cb, "timelineId", timelineId, "content", content, "parentId", parentId);
    }

    public void addTimelineAudioComment(long timelineId, String audioFid, int duration, long parentId,
            HttpCallback cb) {
        post("api/timeline/comment/add.htm", cb, "timelineId", timelineId, "audioFid", audioFid, "duration", duration,
                "parentId", parentId);
    }

    public void deleteComment(long timelineId, long commentId, HttpCallback cb) {
        post("api/timeline/comment/remove.htm", cb, "timelineId", timelineId, "commentId", commentId);
    }

    public void addTextComment(long timelineId, String content, HttpCallback cb) {
        post("api/timeline/comment/add.htm", cb, "timelineId", timelineId, "content", content);
    }

    public void addAudioComment(long timelineId, String audioUrl, int duration, HttpCallback cb) {
        // audioUrl is sent under the name audioFid, the same name addTimelineAudioComment uses.
        post("api/timeline/comment/add.htm", cb, "timelineId", timelineId, "audioFid", audioUrl, "duration", duration);
    }

    public void scoreTimelineAudio(long timelineId, String audioFid, int duration, String rate, HttpCallback cb) {
        post("api/timeline/comment/score.htm", cb, "timelineId", timelineId, "audioFid", audioFid, "duration", duration,
                "rate", rate);
    }

    public void shareDynamic(long timelineId, HttpCallback cb) {
        post("api/timeline/share.htm", cb, "timelineId", timelineId);
    }

    public void requestActionKey(int action, long timelineId, HttpCallback cb) {
        post("api/timeline/action-key.htm", cb, "action", action, "timelineId", timelineId);
    }

    public void submitAction(long id, Map<String, String> params, HttpCallback cb) {
        // request merges the params map into the top level, so its keys become parameters next to
        // id. The name "params" itself is not sent.
        post("api/timeline/action.htm", cb, "id", id, "params", params);
    }

    public void postEvent(String key, HttpCallback cb) {
        post("api/timeline/event.htm", cb, "key", key);
    }

    /**
     * A null breakpoint is left out, as in every paged call here.
     */
    public void getSoulChallengeTags(int size, String breakpoint, HttpCallback cb) {
        get("api/soul/tags.htm", cb, "size", size, "breakpoint", breakpoint);
    }

    public void setSoulChallengeTags(String tagIds, HttpCallback cb) {
        // tagIds arrives already comma-joined, as SoulTortureTagPresenter.setTagList builds it.
        post("api/soul/tags/set.htm", cb, "tagIds", tagIds);
    }

    public void getAlbumList(int category, String breakpoint, HttpCallback cb) {
        get("api/album/list.htm", cb, "category", category, "breakpoint", breakpoint);
    }

    public void removeAlbum(long albumId, HttpCallback cb) {
        post("api/album/remove.htm", cb, "albumId", albumId);
    }

    public void getMusicSegueMenu(HttpCallback cb) {
        get("api/music/menu.htm", cb);
    }

    public void getMusicSegue(long musicId, HttpCallback cb) {
        get("api/music/detail.htm", cb, "musicId", musicId);
    }

    // Uploads and sharing
    public void requestKey(int type, HttpCallback cb) {
        post("api/file/key.htm", cb, "type", type);
    }

    /**
     * The callback comes first in the arguments, unlike most methods. The pairs sent are vendor,
     * count, type and ext.
     */
    public void getFileUploadInfo(HttpCallback cb, int vendor, int count, String type, String ext) {
        get("api/file/upload-info.htm", cb, "vendor", vendor, "count", count, "type", type, "ext", ext);
    }

    public void finishFileUpload(HttpCallback cb, long id, int status) {
        post("api/file/upload-finish.htm", cb, "id", id, "status", status);
    }

    public void submitImage(String key, int roleId, int type, HttpCallback cb) {
        post("api/album/image.htm", cb, "key", key, "roleId", roleId, "type", type);
    }

    public void submitVideo(String key, int roleId, int type, long size, int duration, String coverKey,
            HttpCallback cb) {
        // A video posts its key and coverKey together with size and duration. A null coverKey is
        // left out.
        post("api/album/video.htm", cb, "key", key, "roleId", roleId, "type", type, "size", size, "duration", duration,
                "coverKey", coverKey);
    }

    public void shareScreenshot(int type, HttpCallback cb) {
        post("api/share/screenshot.htm", cb, "type", type);
    }

    public void shareOnSuccess(String key, HttpCallback cb) {
        post("api/share/success.htm", cb, "key", key);
    }

    public void shareGameRoom(int type, int engineId, long roomId, HttpCallback cb) {
        get("api/share/room.htm", cb, "type", type, "engineId", engineId, "roomId", roomId);
    }

    public void shareTimelineH5(int type, long timelineId, HttpCallback cb) {
        get("api/share/timeline.htm", cb, "type", type, "timelineId", timelineId);
    }

    public void getUserRadar(int type, long id, HttpCallback cb) {
        get("api/share/radar.htm", cb, "type", type, "id", id);
    }

    public void updateSmart(long id, String target, HttpCallback cb) {
        post("api/share/smart.htm", cb, "id", id, "target", target);
    }

    public void sendChatImage(long toUid, String url, long size, HttpCallback cb) {
        post("api/chat/send-image.htm", cb, "toUid", toUid, "url", url, "size", size);
    }

    public void inviteToRoom(long roomId, long uid, HttpCallback cb) {
        // uid is placed before roomId in the parameters, the reverse of the argument order.
        post("api/room/invite.htm", cb, "uid", uid, "roomId", roomId);
    }

    // Avatar store and adorn
    public void getAdornInitList(HttpCallback cb) {
        get("api/adorn/init-list.htm", cb);
    }

    public void getAdornmentStore(int page, HttpCallback cb) {
        get("api/adorn/store.htm", cb, "page", page);
    }

    public void getUserAdorn(long uid, HttpCallback cb) {
        get("api/adorn/user.htm", cb, "uid", uid);
    }

    public void saveUserAdorn(long faceupId, long avatarId, String adornIds, String avatarProp, HttpCallback cb) {
        // adornIds and avatarProp are strings the caller has already built. Null ones are left
        // out.
        post("api/adorn/save.htm", cb, "faceupId", faceupId, "avatarId", avatarId, "adornIds", adornIds,
                "avatarProp", avatarProp);
    }

    public void useAdornment(long faceupId, long avatarId, int role, String propIds, HttpCallback cb) {
        post("api/adorn/use.htm", cb, "faceupId", faceupId, "avatarId", avatarId, "role", role, "propIds", propIds);
    }

    public void usePet(String petId, HttpCallback cb) {
        post("api/pet/use.htm", cb, "petId", petId);
    }

    public void renamePet(String petId, String name, HttpCallback cb) {
        post("api/pet/rename.htm", cb, "petId", petId, "name", name);
    }

    public void getPetActionList(int petId, HttpCallback cb) {
        get("api/pet/actions.htm", cb, "petId", petId);
    }

    public void getPocketPhotos(HttpCallback cb) {
        get("api/pocket/photos.htm", cb);
    }

    public void getPocketVideos(HttpCallback cb) {
        get("api/pocket/videos.htm", cb);
    }

    public void getPocketGroupPhotos(HttpCallback cb) {
        get("api/pocket/group-photos.htm", cb);
    }

    public void purchasePocket(long propId, HttpCallback cb) {
        post("api/pocket/purchase.htm", cb, "propId", propId);
    }

    public void purchase(String ticket, HttpCallback cb) {
        post("api/pay/purchase.htm", cb, "ticket", ticket);
    }

    public void createPayOrder(String appId, String tradeNo, int amount, int payType, String ticket, long uid,
            HttpCallback cb) {
        post("api/pay/order.htm", cb, "appId", appId, "tradeNo", tradeNo, "amount", amount, "payType", payType,
                "ticket", ticket, "uid", uid);
    }

    // Game rooms
    public void createRoom(int gameId, String name, String url, HttpCallback cb) {
        post("api/room/create.htm", cb, "gameId", gameId, "name", name, "url", url);
    }

    public void quickMatch(int gameId, HttpCallback cb) {
        post("api/room/quick-match.htm", cb, "gameId", gameId);
    }

    public void getGameMatchStatus(int gameId, HttpCallback cb) {
        get("api/room/match/status.htm", cb, "gameId", gameId);
    }

    public void startGameMatch(int gameId, HttpCallback cb) {
        post("api/room/match/start.htm", cb, "gameId", gameId);
    }

    public void cancelGameMatch(int gameId, HttpCallback cb) {
        post("api/room/match/cancel.htm", cb, "gameId", gameId);
    }

    public void joinRoom(long roomId, HttpCallback cb) {
        post("api/room/join.htm", cb, "roomId", roomId);
    }

    public void getRoom(long roomId, String key, HttpCallback cb) {
        get("api/room/get.htm", cb, "roomId", roomId, "key", key);
    }

    public void getPlayerInfo(long roomId, HttpCallback cb) {
        get("api/room/players.htm", cb, "roomId", roomId);
    }

    public void getSpectatorList(long roomId, String breakpoint, int size, HttpCallback cb) {
        get("api/room/spectators.htm", cb, "roomId", roomId, "breakpoint", breakpoint, "size", size);
    }

    public void quitRoom(long roomId, HttpCallback cb) {
        post("api/room/quit.htm", cb, "roomId", roomId);
    }

    public void standUp(long roomId, HttpCallback cb) {
        post("api/room/stand-up.htm", cb, "roomId", roomId);
    }

    public void setReady(long roomId, boolean ready, HttpCallback cb) {
        // The flag goes in as a Boolean object, and HttpClient decides how it is written.
        post("api/room/ready.htm", cb, "roomId", roomId, "ready", ready);
    }

    public void sendHeartbeat(long roomId) {
        // No callback, so adapt drops every answer, and the caller never learns whether a
        // heartbeat failed.
        post("api/room/heartbeat.htm", null, "roomId", roomId);
    }

    public void getGiftList(long roomId, HttpCallback cb) {
        get("api/gift/list.htm", cb, "roomId", roomId);
    }

    public void rewardGift(long roomId, int giftId, long uid, HttpCallback cb) {
        // A single recipient still uses the name uids, which rewardGiftMulti fills with a comma
        // list: [7, 9] sends "7,9".
        post("api/gift/send.htm", cb, "roomId", roomId, "giftId", giftId, "uids", uid);
    }

    public void rewardGiftMulti(long roomId, int giftId, List<Long> uids, HttpCallback cb) {
        post("api/gift/send.htm", cb, "roomId", roomId, "giftId", giftId, "uids", TextUtils.join(",", uids));
    }

    public void thumbsUp(long roomId, long uid, HttpCallback cb) {
        post("api/room/thumbs-up.htm", cb, "roomId", roomId, "uid", uid);
    }

    public void explainFindSpy(long roomId, int position, HttpCallback cb) {
        // position is the seat that WhoIsUndercoverPresenter.switchSeat passes.
        post("api/room/game/explain.htm", cb, "roomId", roomId, "position", position);
    }

    public void explainTalkback(long roomId, HttpCallback cb) {
        post("api/room/game/talkback.htm", cb, "roomId", roomId);
    }

    public void voteTalkback(long roomId, long uid, long targetUid, HttpCallback cb) {
        // WhoIsUndercoverPresenter.vote fills uid and targetUid with its vote id and option id.
        post("api/room/game/vote.htm", cb, "roomId", roomId, "uid", uid, "targetUid", targetUid);
    }

    public void explainSegue(long roomId, HttpCallback cb) {
        post("api/room/game/segue.htm", cb, "roomId", roomId);
    }

    public void singSegue(long roomId, String content, HttpCallback cb) {
        post("api/room/game/sing.htm", cb, "roomId", roomId, "content", content);
    }

    public void playAgain(long roomId, long gameStatusId, HttpCallback cb) {
        post("api/room/game/again.htm", cb, "roomId", roomId, "gameStatusId", gameStatusId);
    }

    public void robMic(long roomId, long uid, HttpCallback cb) {
        post("api/room/game/rob-mic.htm", cb, "roomId", roomId, "uid", uid);
    }

    public void robMicGuessWord(long roomId, long uid, HttpCallback cb) {
        post("api/room/guess/rob-mic.htm", cb, "roomId", roomId, "uid", uid);
    }

    public void examineGuessWord(long roomId, long id, HttpCallback cb) {
        post("api/room/guess/examine.htm", cb, "roomId", roomId, "id", id);
    }

    public void exchangeGuessWord(long roomId, HttpCallback cb) {
        post("api/room/guess/exchange.htm", cb, "roomId", roomId);
    }

    public void knowGuessWord(long roomId, HttpCallback cb) {
        post("api/room/guess/know.htm", cb, "roomId", roomId);
    }

    public void answerGuessWord(long roomId, String answer, HttpCallback cb) {
        post("api/room/guess/answer.htm", cb, "roomId", roomId, "answer", answer);
    }

    public void thumbsUpGuessWord(long roomId, long uid, HttpCallback cb) {
        post("api/room/guess/thumbs-up.htm", cb, "roomId", roomId, "uid", uid);
    }

    /**
     * Same path as thumbsUpGuessWord, but read with GET instead of POST.
     */
    public void getThumbsUpGuessWord(long roomId, long uid, HttpCallback cb) {
        get("api/room/guess/thumbs-up.htm", cb, "roomId", roomId, "uid", uid);
    }

    public void reportRecord(int gameId, String url) {
        // Posted with a null callback, like sendHeartbeat, so its answer is never handled.
        post("api/room/record.htm", null, "gameId", gameId, "url", url);
    }

    // Live push
    public void getRookiePushUrl(HttpCallback cb) {
        get("api/live/push-url.htm", cb);
    }

    public void onlineRoom(long roomId, int liveSourceId, HttpCallback cb) {
        // online and offline, like the push URL and the quality reports below, send liveToken
        // whenever it is set.
        post("api/live/online.htm", cb, "roomId", roomId, "liveSourceId", liveSourceId);
    }

    public void offlineRoom(long roomId, HttpCallback cb) {
        post("api/live/offline.htm", cb, "roomId", roomId);
    }

    // Other
    public void reportEvent(Object... pairs) {
        // The caller's pairs go straight to request under its usual rules: names and values
        // alternate, a Map is spread, and nulls are left out. Nothing hears the answer.
        post("api/event/report.htm", null, pairs);
    }

    public void reportPushStart(int type, String message, int frames, long connectTime, long roomTime,
            Map<String, String> params, HttpCallback cb) {
        // params is spread into the top level next to the fixed measures, and its keys replace any
        // of the same name.
        post("api/live/qos/start.htm", cb, "type", type, "message", message, "frames", frames,
                "connectTime", connectTime, "roomTime", roomTime, "params", params);
    }

    public void reportPushProcess(int type, int seq, long time, int pushFrames, int dropFrames, int vCapacity,
            int aCapacity, float vFps, float aFps, int vBacklog, int aBacklog, int vPacks, int aPacks, float vLoss,
            float aLoss, float aQuality, float vQuality, Map<String, String> params, HttpCallback cb) {
        // Each measure is sent under its argument's name, with the float rates as Float values,
        // and params is spread in last.
        post("api/live/qos/process.htm", cb, "type", type, "seq", seq, "time", time, "pushFrames", pushFrames,
                "dropFrames", dropFrames, "vCapacity", vCapacity, "aCapacity", aCapacity, "vFps", vFps, "aFps", aFps,
                "vBacklog", vBacklog, "aBacklog", aBacklog, "vPacks", vPacks, "aPacks", aPacks, "vLoss", vLoss,
                "aLoss", aLoss, "aQuality", aQuality, "vQuality", vQuality, "params", params);
    }

    public void reportPushEnd(int type, String message, int duration, float vFps, float aFps, int vBacklog,
            int aBacklog, Map<String, String> params, HttpCallback cb) {
        // Same form as reportPushStart: the fixed measures first, then params spread into the top
        // level.
        post("api/live/qos/end.htm", cb, "type", type, "message", message, "duration", duration, "vFps", vFps,
                "aFps", aFps, "vBacklog", vBacklog, "aBacklog", aBacklog, "params", params);
    }
}
