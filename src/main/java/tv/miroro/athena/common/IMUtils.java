/*
 * Static helpers for the chat screens. They derive cache file paths for downloaded video and voice
 * clips, and pick icons, titles and preview text for conversation rows. They also turn timestamps
 * and clip lengths into display strings, convert NavItem to and from JSON, and apply a server's
 * reply to a locally sent image, video or pocket message. Shared state lives in the
 * ChatSessionManager singleton (current contact, contact cache) and in fields of the nodes and
 * messages passed in. ImApi calls return before their callbacks run; the callbacks write into
 * those same node and contact objects, then post BaseEvent codes on the EventBus so the UI can
 * refresh.
 */
package tv.miroro.athena.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.miroro.imclient.message.category.barrier.ImChatBarrierMessage;
import com.miroro.imclient.message.category.chat.ImUserChatMessage;
import com.miroro.imclient.message.category.chat.ImUserImageChatMessage;
import com.miroro.imclient.message.category.chat.ImUserPocketChatMessage;
import com.miroro.imclient.message.category.chat.ImUserVideoChatMessage;
import com.miroro.imclient.nav.NavItem;
import com.miroro.imclient.user.ImUser;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.PlaybackListener;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.im.ImConversationGroup;
import tv.miroro.athena.model.im.ImConversationNode;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.PocketMessageBody;
import tv.miroro.athena.model.messagebody.VideoMessageBody;
import tv.miroro.athena.ui.activity.VideoCallActivity;
import tv.miroro.athena.ui.dialog.SingleButtonDialog;
import tv.miroro.athena.ui.dialog.VerifyPhoneDialog;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.callback.ApiCallback;
import tv.miroro.basis.router.facade.component.JsonComponent;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.internal.core.file.FileUtils;

public class IMUtils {

    /**
     * Shared formatters used only by formatChatTime, while formatConversationTime builds its own
     * instances on each call. The locale is read once, when the class loads.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    /**
     * Builds a stable cache name from the hash of the full URL. A relative path is first prefixed
     * with the fixed static host, with or without a leading separator, so "/v/a.mp4" and "v/a.mp4"
     * map to the same name. Any value starting with "http", https included, is hashed as it is.
     * The hash may be negative, giving names such as "-1234.mp4". Null or the "null" string gives
     * "".
     */
    public static String getVideoFileName(String url) {
        if (AppUtils.isNullOrNullString(url)) {
            return "";
        }
        if (!url.startsWith("http")) {
            if (url.startsWith(File.separator)) {
                url = "http://dtstatic5.jalvebex.com" + url;
            } else {
                url = "http://dtstatic5.jalvebex.com/" + url;
            }
        }
        return String.valueOf(url.hashCode()) + ".mp4";
    }

    /**
     * Joins a fixed im/video subdirectory with getVideoFileName, so the same URL yields the same
     * path on every call and the path can serve as a cache lookup. External storage is used when
     * mounted, otherwise the app's cache directory. Only the directory is created when missing;
     * the file itself is neither created nor checked.
     */
    public static String getVideoCachePath(Context context, String url) {
        if (AppUtils.isNullOrNullString(url)) {
            return "";
        }
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/flyto/im/video");
        } else {
            file = new File(context.getApplicationContext().getCacheDir() + "/flyto/im/video");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        String dirPath = file.getAbsolutePath();
        String fileName = getVideoFileName(url);
        return dirPath + File.separator + fileName;
    }

    /**
     * Same naming rule as getVideoFileName with an ".m4a" suffix. A video and a voice clip with
     * the same URL share the hash part but not the extension.
     */
    public static String getVoiceFileName(String url) {
        if (AppUtils.isNullOrNullString(url)) {
            return "";
        }
        if (!url.startsWith("http")) {
            if (url.startsWith(File.separator)) {
                url = "http://dtstatic5.jalvebex.com" + url;
            } else {
                url = "http://dtstatic5.jalvebex.com/" + url;
            }
        }
        return String.valueOf(url.hashCode()) + ".m4a";
    }

    /**
     * Voice counterpart of getVideoCachePath, under an im/voice subdirectory chosen the same way
     * between external storage and the app cache. Only the directory is made; the returned file
     * may not exist yet.
     */
    public static String getVoiceCachePath(Context context, String url) {
        if (AppUtils.isNullOrNullString(url)) {
            return "";
        }
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/flyto/im/voice");
        } else {
            file = new File(context.getApplicationContext().getCacheDir() + "/flyto/im/voice");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        String dirPath = file.getAbsolutePath();
        String fileName = getVoiceFileName(url);
        return dirPath + File.separator + fileName;
    }

    /**
     * Delegates on the node key, so node must be non-null.
     */
    public static int getIconResId(ImConversationNode node) {
        return getIconResByType(node.key);
    }

    /**
     * Maps a conversation key to a drawable. "100" and "101" share one icon and three other fixed
     * keys have their own. Every other key, including null and ordinary user ids, gets the default
     * avatar.
     */
    public static int getIconResByType(String type) {
        if ("100".equals(type) || "101".equals(type)) {
            return R.drawable.im_icon_miroro;
        } else if ("200".equals(type)) {
            return R.drawable.im_icon_tencent;
        } else if ("stranger".equals(type)) {
            return R.drawable.im_icon_stranger;
        } else if ("playSystemConversation".equals(type)) {
            return R.drawable.im_icon_play;
        } else {
            return R.drawable.default_avatar;
        }
    }

    /**
     * Returns node.senderName as it stands at the moment of the call; for non-system keys it also
     * starts a profile request whose result arrives later. On success the callback fills the
     * node's name, icon and gender (kept in summary), and copies them plus the age into the cached
     * contact. It then posts event 19 with the contact, followed by event 6. A null user or a
     * failure changes nothing, so the fetched name is seen only on a later call or after the
     * events.
     */
    public static String fetchDisplayName(final ImConversationNode node) {
        if (!ChatSessionManager.isSystemTarget(node.key)) {
            ImApi.getLatestUserInfo(node.key, new ApiCallback<ImUser>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(ImUser user) {
                    if (user == null) {
                        return;
                    }
                    node.senderName = user.getNickname();
                    node.iconUrl = user.getAvatar();
                    node.summary = user.getGender();
                    // getOrCreateContact gives the cache an entry for this key even when none
                    // existed before.
                    KasImContact contact = ChatSessionManager.getInstance().getOrCreateContact(node.key);
                    contact.nickname = node.senderName;
                    contact.avatarUrl = node.iconUrl;
                    contact.gender = node.summary;
                    contact.age = user.getAge();
                    EventBus.post(new BaseEvent(19, contact));
                    EventBus.post(new BaseEvent(6, null));

                }

                @Override
                public void onFailure(int code, String message, Throwable e) {
                }
            });
        }
        return node.senderName;
    }

    public static String getDisplayName(ImConversationNode node) {
        return resolveDisplayName(node, false);
    }

    /**
     * Fixed keys "100", "200", the stranger key and the play key get a localized title; "101" is
     * not among them. For other keys an empty senderName is first filled from the cached contact's
     * nickname. A remote lookup runs only when the name is still empty and the key is not a system
     * target. The counter is raised before the request goes out, so failed or null replies also
     * use up an attempt. The callback updates node and contact as fetchDisplayName does, minus the
     * age, and notifyChange selects event 13 instead of 6.
     */
    public static String resolveDisplayName(final ImConversationNode node, final boolean notifyChange) {
        if ("100".equals(node.key)) {
            node.senderName = AppUtils.getApplication().getString(R.string.im_athena_system_name);
        } else if ("200".equals(node.key)) {
            node.senderName = AppUtils.getApplication().getString(R.string.im_tencent_title);
        } else if ("stranger".equals(node.key)) {
            node.senderName = AppUtils.getApplication().getString(R.string.im_conversation_stranger_title);
        } else if ("playSystemConversation".equals(node.key)) {
            node.senderName = AppUtils.getApplication().getString(R.string.im_play_title);
        } else if (AppUtils.isNullOrNullString(node.senderName)) {
            KasImContact contact = ChatSessionManager.getInstance().getOrCreateContact(node.key);
            node.senderName = contact.nickname;
        }
        if (!AppUtils.isNullOrNullString(node.senderName) || ChatSessionManager.isSystemTarget(node.key)) {
            return node.senderName;
        }
        // 最多请求三次用户信息
        if (node.nameRequestCount >= 3) {
            return node.senderName;
        }
        node.nameRequestCount++;
        ImApi.getLatestUserInfo(node.key, new ApiCallback<ImUser>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ImUser user) {
                if (user == null) {
                    return;
                }
                node.senderName = user.getNickname();
                node.iconUrl = user.getAvatar();
                node.summary = user.getGender();
                KasImContact contact = ChatSessionManager.getInstance().getOrCreateContact(node.key);
                contact.nickname = node.senderName;
                contact.avatarUrl = node.iconUrl;
                contact.gender = node.summary;
                EventBus.post(new BaseEvent(19, contact));
                if (notifyChange) {
                    EventBus.post(new BaseEvent(13, null));
                } else {
                    EventBus.post(new BaseEvent(6, null));
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable e) {
            }
        });
        return node.senderName;
    }

    /**
     * Groups ask the node for preview text with the flag true, single conversations with false.
     * Only for a single conversation with empty preview text do keys "100" and the play key fall
     * back to a fixed string. Other keys can return null or empty text.
     */
    public static String getLastMessageText(ImConversationNode node) {
        if (node instanceof ImConversationGroup) {
            return node.getPreviewText(true);
        } else {
            String text = node.getPreviewText(false);
            if (AppUtils.isNullOrNullString(text)) {
                if ("100".equals(node.key)) {
                    text = AppUtils.getApplication().getString(R.string.im_converation_system_last);
                } else if ("playSystemConversation".equals(node.key)) {
                    text = AppUtils.getApplication().getString(R.string.im_converation_play_last);
                }
            }
            return text;
        }
    }

    /**
     * Matches the sender uid, as a decimal string, against the current contact's userId. On a
     * match the sender's nickname and avatar are passed to updateSelfInfo and true is returned.
     * With no current contact, or with another sender, nothing changes.
     */
    public static boolean updateContactIfCurrent(ImUserChatMessage message) {
        KasImContact contact = ChatSessionManager.getInstance().getCurrentContact();
        if (contact == null || !String.valueOf(message.getUser().getUid()).equals(contact.userId)) {
            return false;
        }
        ChatSessionManager.getInstance().updateSelfInfo(message.getUser().getNickname(), message.getUser().getAvatar());
        return true;
    }

    /**
     * user.userId must be non-null, or this throws.
     */
    public static boolean isCurrentContact(KasImUser user) {
        // A missing current contact gives false rather than an exception; only the user's own id
        // can throw.
        KasImContact contact = ChatSessionManager.getInstance().getCurrentContact();
        return !(contact == null || !user.userId.equals(contact.userId));
    }

    /**
     * Whether the message was sent by the current user.
     */
    public static boolean isSelfMessage(ImUserChatMessage message) {
        // Compares the sender's uid, as a string, with the userId of the current contact held by
        // ChatSessionManager. A null sender or no current contact gives false.
        KasImContact contact = ChatSessionManager.getInstance().getCurrentContact();
        return contact != null && message.getUser() != null
                && String.valueOf(message.getUser().getUid()).equals(contact.userId);
    }

    /**
     * Lengths at or below 1, including 0 and negatives, show as one second. Below 60 the seconds
     * format is used, below 3600 the minutes-seconds format, and above that hours-minutes-seconds.
     * Example: 75 gives 1 and 15. For 3725, h is 1 and the remainder is 125, which gives 2 minutes
     * and 5 seconds.
     */
    public static String formatVoiceLength(Context context, int length) {
        if (length <= 1) {
            return "1″";
        } else if (length > 1 && length < 60) {
            return context.getString(R.string.im_voice_length01, length);
        } else if (length >= 60 && length < 3600) {
            int min = length / 60;
            int second = length % 60;
            return context.getString(R.string.im_voice_length02, min, second);
        } else {
            int h = length / 3600;
            int m = length % 3600;
            int min = m / 60;
            int second = m % 60;
            return context.getString(R.string.im_voice_length03, h, min, second);
        }
    }

    /**
     * Zero or negative timestamps give "". A time from today's midnight onward shows as HH:mm, and
     * one from yesterday's midnight shows the localized "yesterday". An older time in the same
     * calendar week as now shows its weekday name, and anything else shows yyyy/MM/dd.
     */
    public static String formatChatTime(long timestamp) {
        if (timestamp <= 0) {
            return "";
        }
        //获得今天的0点时间
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = calendar.getTime();
        //获得昨天的0点时间
        Date yesterday = new Date(today.getTime() - 1000 * 60 * 60 * 24);

        // The checks run newest first, so each branch only sees times older than the boundary
        // before it. A future timestamp is not before today and shows as a clock time.
        Date target = new Date(timestamp);
        if (!target.before(today)) {
            return timeFormat.format(target);
        } else if (!target.before(yesterday)) {
            return AppUtils.getApplication().getResources().getString(R.string.im_time_yesterday);
        } else {
            if (isSameWeek(target, new Date())) {
                return getWeekdayName(target);
            } else {
                return dateFormat.format(target);
            }
        }
    }

    /**
     * Adds a "day before yesterday" band that formatChatTime lacks, and formats a timestamp of 0
     * like any other date. With isChat false it returns the day label, a space and HH:mm, for
     * example the localized "yesterday" followed by " 14:05". With isChat true, times from today
     * return only the period-labelled clock from formatDayPeriodTime, and older times return only
     * the day label.
     */
    public static String formatConversationTime(long timestamp, boolean isChat) {
        Date d = new Date(timestamp);
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        //获得今天的0点时间
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = calendar.getTime();
        //获得昨天的0点时间
        Date yesterday = new Date(today.getTime() - 1000 * 60 * 60 * 24);
        //获得前天的0点时间
        Date beforeYesterday = new Date(yesterday.getTime() - 1000 * 60 * 60 * 24);

        Context context = AppUtils.getApplication();
        String date = "";
        if (!d.before(today)) {
            date = context.getResources().getString(R.string.im_time_today);
        } else if (!d.before(yesterday)) {
            date = context.getResources().getString(R.string.im_time_yesterday);
        } else if (!d.before(beforeYesterday)) {
            date = context.getResources().getString(R.string.im_time_thedaybeforeyesterday);
        } else {
            if (isSameWeek(d, now)) {
                date = getWeekdayName(d);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                date = format.format(d);
            }
        }
        // The clock part is computed on every path but used only when isChat is false.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d);

        if (!isChat) {
            return date + " " + time;
        } else {
            if (!d.before(today)) {
                return formatDayPeriodTime(d);
            } else {
                return date;
            }
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives an index
     * from 0 to 6 that matches this array, which starts at Sunday.
     */
    private static String getWeekdayName(Date d) {
        Context context = AppUtils.getApplication();
        String[] weekDays = {
                context.getString(R.string.im_time_sunday),
                context.getString(R.string.im_time_monday),
                context.getString(R.string.im_time_tuesday),
                context.getString(R.string.im_time_wednesday),
                context.getString(R.string.im_time_thursday),
                context.getString(R.string.im_time_friday),
                context.getString(R.string.im_time_saturday)
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDays[w];
    }

    // 判断二个时间是否在同一周
    private static boolean isSameWeek(Date date1, Date date2) {
        // Relies on WEEK_OF_YEAR as numbered by the default locale. Across a year boundary, weeks
        // are compared only when the earlier date falls in December, since late-December days can
        // be numbered as week 1 of the next year. For example, January 1 and the December 30
        // before it match when both report week 1. Dates further apart in years return false.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (0 == subYear) // subYear==0,说明是同一年
        {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                    .get(Calendar.WEEK_OF_YEAR))
                return true;
        } else if (1 == subYear && Calendar.DECEMBER == cal2.get(Calendar.MONTH)) {
            // 如果subYear等于1则说明cal1的时间大于cal2,且java的一月用"0"标识那么12月用"11"
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                    .get(Calendar.WEEK_OF_YEAR))
                return true;
        } else if (-1 == subYear && Calendar.DECEMBER == cal1.get(Calendar.MONTH)) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
                    .get(Calendar.WEEK_OF_YEAR))
                return true;
        }
        return false;
    }


    /**
     * KK prints hours 0 to 11 and hh prints 1 to 12, so times before noon use the first and later
     * times the second. For example 03:10 gives the daybreak label with "03:10", 00:20 gives
     * "00:20", and 13:30 gives the afternoon label with "01:30". HOUR_OF_DAY runs from 0 to 23, so
     * the four ranges cover every hour and the trailing empty return is not reached.
     */
    private static String formatDayPeriodTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat sdf12 = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat sdf02 = new SimpleDateFormat("hh:mm", Locale.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Context context = AppUtils.getApplication();

        if (hour >= 0 && hour < 5) {
            return context.getString(R.string.im_time_daybreak) + sdf12.format(date);
        } else if (hour >= 5 && hour < 12) {
            return context.getString(R.string.im_time_morning) + sdf12.format(date);
        } else if (hour >= 12 && hour < 18) {
            return context.getString(R.string.im_time_afternoon) + sdf02.format(date);
        } else if (hour >= 18 && hour < 24) {
            return context.getString(R.string.im_time_evening) + sdf02.format(date);
        }
        return "";
    }

    /**
     * Integer division drops leftover milliseconds. A gap of 299,999 ms becomes 299 s and passes,
     * while 300,000 ms becomes 300 s and fails.
     */
    public static boolean isWithinFiveMinutes(long olderTimeMillis, long newerTimeMillis) {
        //转换成秒
        long time = (newerTimeMillis - olderTimeMillis) / 1000;
        //时间出现负数，直接返回false
        if (time < 0) {
            return false;
        }
        return time < 5 * 60;
    }

    /**
     * Writes NavItem fields under the same keys that jsonToNavItem reads, so a round trip keeps
     * them. From meta only liveType is written, nested under "meta", and getMeta() must be
     * non-null or this throws. org.json's put with a null value removes the key, so a null field
     * is left out and reads back as its default.
     */
    public static JSONObject navItemToJson(@NonNull NavItem item) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", item.getType());
        object.put("name", item.getName());
        object.put("roomId", item.getRoomId());
        object.put("cover", item.getCover());
        object.put("desc", item.getDesc());
        object.put("targetKey", item.getTargetKey());
        object.put("metaTargetKey", item.getMetaTargetKey());
        object.put("style", item.getStyle());
        object.put("onlineCount", item.getOnlineCount());
        object.put("creator", item.getCreator());
        object.put("gender", item.getGender());
        object.put("avatar", item.getAvatar());
        object.put("gameName", item.getGameName());
        object.put("ss", item.getSs());
        object.put("fromSource", item.getFromSource());
        object.put("creatorAvatar", item.getCreatorAvatar());
        object.put("creatorNickname", item.getCreatorNickname());
        object.put("mc", item.getMc());
        object.put("micSignature", item.getMicSignature());
        object.put("micGameId", item.getMicGameId());
        NavItem.Meta meta = item.getMeta();
        JSONObject metaObject = new JSONObject();
        metaObject.put("liveType", meta.getLiveType());
        object.put("meta", metaObject);
        return object;
    }

    /**
     * Missing keys fall back to defaults: type -1, style 1, roomId and onlineCount 0, strings "".
     * liveType is set only when a "meta" object exists; optString without a default gives "" for a
     * missing liveType. A null object returns null.
     */
    public static NavItem jsonToNavItem(JSONObject object) {
        if (object == null) {
            return null;
        }

        NavItem item = new NavItem();
        item.setType(object.optInt("type", -1));
        item.setName(object.optString("name", ""));
        item.setRoomId(object.optInt("roomId", 0));
        item.setCover(object.optString("cover", ""));
        item.setDesc(object.optString("desc", ""));
        item.setTargetKey(object.optString("targetKey", ""));
        item.setMetaTargetKey(object.optString("metaTargetKey", ""));
        item.setStyle(object.optInt("style", 1));
        item.setOnlineCount(object.optInt("onlineCount", 0));
        item.setCreator(object.optString("creator", ""));
        item.setGender(object.optString("gender", ""));
        item.setAvatar(object.optString("avatar", ""));
        item.setGameName(object.optString("gameName", ""));
        item.setSs(object.optString("ss", ""));
        item.setFromSource(object.optString("fromSource", ""));
        item.setCreatorAvatar(object.optString("creatorAvatar", ""));
        item.setCreatorNickname(object.optString("creatorNickname", ""));
        item.setMc(object.optString("mc", ""));
        item.setMicSignature(object.optString("micSignature", ""));
        item.setMicGameId(object.optString("micGameId", ""));

        JSONObject metaObject = object.optJSONObject("meta");
        if (metaObject != null) {
            item.getMeta().setLiveType(metaObject.optString("liveType"));
        }
        return item;
    }

    /**
     * Returns null when toJsonObject rejects an odd-length argument list.
     */
    public static String toJsonString(Object... o) {
        JSONObject object = toJsonObject(o);
        return object != null ? object.toString() : null;
    }

    /**
     * Reads the arguments as key/value pairs, and an odd count returns null. Keys and values both
     * pass through String.valueOf, so values are stored as strings and null becomes "null": ("a",
     * 1, "b", null) gives {"a":"1","b":"null"}. A repeated key keeps its last value, and no
     * arguments give an empty object.
     */
    public static JSONObject toJsonObject(Object... o) {
        int length = o.length;
        if (length % 2 != 0) {
            return null;
        }
        JSONObject object = new JSONObject();
        for (int i = 0; i < length; i += 2) {
            String key = String.valueOf(o[i]);
            String value = String.valueOf(o[i + 1]);
            try {
                object.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Applies the server's copy of a sent image to the local message. It does nothing unless both
     * messages are present and the body is an ImageMessageBody. The server id and URLs replace the
     * local values, and a server created time of 0 is replaced with the current clock. The body
     * state becomes 2 and extraInfo is cleared before any listener or bus is told.
     */
    public static void updateImageMsgStatus(KasImMessage message, ImUserImageChatMessage msg, int position) {
        if (message == null || msg == null || !(message.body instanceof ImageMessageBody)) {
            return;
        }
        message.isNew = false;
        message.serverId = msg.getId();
        if (msg.getCreatedTime() != 0L) {
            message.createdAt = msg.getCreatedTime();
        } else {
            message.createdAt = System.currentTimeMillis();
        }
        ImageMessageBody body = (ImageMessageBody) message.body;
        body.originUrl = msg.getOriginal();
        body.normalUrl = msg.getUrl();
        body.thumbnailUrl = msg.getThumbnail();
        body.width = msg.getWidth();
        body.height = msg.getHeight();
        body.state = 2;
        message.extraInfo = "";
        // An attached listener gets a direct status update. Otherwise the position is broadcast on
        // the bus so the list can refresh.
        PlaybackListener listener = message.getListener();
        if (listener != null) {
            // onStop is posted to the main thread through RxExecutor rather than called directly.
            RxExecutor.post(null, EventThread.MAIN_THREAD, listener::onStop);
        } else {
            LogUtils.debug("IMUtils", "updateUserImageMsgStatus: listener is null");
            EventBus.post(new BaseEvent(5, position));
        }
    }

    /**
     * Same sequence as updateImageMsgStatus for a video body. It copies url, cover, duration and
     * size instead of image URLs and dimensions, and removes the local files only after those
     * fields are copied.
     */
    public static void updateVideoMsgStatus(KasImMessage message, ImUserVideoChatMessage msg, int position) {
        if (message == null || msg == null || !(message.body instanceof VideoMessageBody)) {
            return;
        }
        LogUtils.debug("IMUtils", "updateUserVideoMsgStatus ---->");
        message.isNew = false;
        message.serverId = msg.getId();
        if (msg.getCreatedTime() != 0L) {
            message.createdAt = msg.getCreatedTime();
        } else {
            message.createdAt = System.currentTimeMillis();
        }
        VideoMessageBody body = (VideoMessageBody) message.body;
        body.url = msg.getUrl();
        body.cover = msg.getCover();
        body.duration = msg.getDuration();
        body.size = msg.getSize();
        body.state = 2;
        message.extraInfo = "";
        // Once upload completes, the local media and cover copies are deleted. localPath and
        // localThumb must be non-null, or File construction throws.
        FileUtils.delete(new File(body.localPath));
        FileUtils.delete(new File(body.localThumb));
        PlaybackListener listener = message.getListener();
        if (listener != null) {
            RxExecutor.post(null, EventThread.MAIN_THREAD, listener::onStop);
        } else {
            LogUtils.debug("IMUtils", "updateUserVideoMsgStatus: listener is null");
            EventBus.post(new BaseEvent(5, position));
        }
    }

    /**
     * Pocket version of the same sequence, copying only url and pocketId from the server message.
     * As in the video case, the local file and thumbnail are deleted, and both paths must be
     * non-null or the File constructor throws.
     */
    public static void updatePocketMsgStatus(KasImMessage message, ImUserPocketChatMessage msg, int position) {
        if (message == null || msg == null || !(message.body instanceof PocketMessageBody)) {
            return;
        }
        LogUtils.debug("IMUtils", "updateUserPocketMsgStatus ---->");
        message.isNew = false;
        message.serverId = msg.getId();
        if (msg.getCreatedTime() != 0L) {
            message.createdAt = msg.getCreatedTime();
        } else {
            message.createdAt = System.currentTimeMillis();
        }
        PocketMessageBody body = (PocketMessageBody) message.body;
        body.url = msg.getUrl();
        body.pocketId = msg.getPocketId();
        body.state = 2;
        message.extraInfo = "";
        FileUtils.delete(new File(body.localPath));
        FileUtils.delete(new File(body.localThumb));
        PlaybackListener listener = message.getListener();
        if (listener != null) {
            RxExecutor.post(null, EventThread.MAIN_THREAD, listener::onStop);
        } else {
            LogUtils.debug("IMUtils", "updateUserPocketMsgStatus: listener is null");
            EventBus.post(new BaseEvent(5, position));
        }
    }

    /**
     * Hashes uid, cfgId, the current time in milliseconds and type, joined as text, then takes the
     * absolute value. Because the clock is part of the input, the same arguments give different
     * keys at different milliseconds but the same key within one millisecond.
     */
    public static int generateMessageKey(String uid, String cfgId, String type) {
        StringBuilder builder = new StringBuilder();
        builder.append(uid).append("_").append(cfgId).append("_").append(System.currentTimeMillis()).append(type);
        return Math.abs(builder.toString().hashCode());
    }

    /**
     * Returns true when the code is handled here and false for any other code, leaving that code
     * to the caller. 401 and 1801 are consumed without any action, and 9021 calls the chat
     * callback's auth method with true. For 1101 a dialog is shown, titled with the message or
     * with a default title when the message is empty. context must be a FragmentActivity; since
     * the cast and show sit inside the try, any failure there is dropped and true is still
     * returned.
     */
    public static boolean handleErrorCode(Context context, int code, String message) {
        if (code == 401 || code == 1801) {
            return true;
        }
        // qq未授权
        if (code == 9021) {
            ChatManager.getCallback().qqAuth(context, true);
            return true;
        }
        if (code == 1101) {
            SingleButtonDialog singleButtonDialog = SingleButtonDialog.newInstance(AppUtils.isNullOrNullString(message) ? context.getString(R.string.im_tencent_auth_expired_title) : message, context.getString(R.string.im_tencent_auth_expired_content), context.getString(R.string.im_tencent_auth_expired_confirm));
            try {
                singleButtonDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "SingleButtonDialog");
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Only code 1801 is acted on. With a resumed FragmentActivity the phone verification dialog is
     * offered; with another kind of activity, or none, the message content is shown as a toast
     * instead.
     */
    public static void handleBarrierMessage(ImChatBarrierMessage message) {
        if (message.getCode() == 1801) {
            Activity activity = ChatManager.getCallback().getResumedActivity();
            if (activity instanceof FragmentActivity) {
                showVerifyPhoneDialog((FragmentActivity) activity);
            } else {
                ToastUtils.show(AppUtils.getApplication(), message.getContent());
            }
        }
    }

    /**
     * Does nothing for a null or finishing activity, or while VerifyPhoneDialog.instanceCount is
     * above zero, so repeated calls do not stack a second dialog.
     */
    public static void showVerifyPhoneDialog(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (VerifyPhoneDialog.instanceCount > 0) {
            return;
        }
        VerifyPhoneDialog dialog = VerifyPhoneDialog.newInstance(true, null);
        dialog.show(activity.getSupportFragmentManager(), "verifyphonedialog");
    }

    // item 为空或属于系统类型时返回 true
    public static boolean isSystemNavItem(NavItem item) {
        return item == null || item.getType() == 302 || item.getType() == 303
                || item.getType() == 304 || item.getType() == 305
                || item.getType() == 100000;
    }

    /**
     * Null or empty params, or no JsonComponent registered with the Router, both yield
     * JsonComponent.EMPTY_MAP. Otherwise parsing is left to the component.
     */
    @NonNull
    public static Map<String, Object> unmarshallParams(String params) {
        if (TextUtils.isEmpty(params)) {
            return JsonComponent.EMPTY_MAP;
        }
        JsonComponent component = Router.getInstance().getComponent(JsonComponent.class);
        if (component != null) {
            return component.unMarshall(params);
        } else {
            return JsonComponent.EMPTY_MAP;
        }
    }

    /**
     * Sends a link-up invite whose ext is JSON text built by hand, e.g. {"VideoCallType":1}. On
     * success the call screen opens only when the reply has data.user and data.id. A missing user
     * or id shows an error toast, and a missing data object does nothing. A missing uid, avatar or
     * nickname throws JSONException, which is caught and printed. Failure shows the server message
     * as a toast, and context must be an Activity for the animation cast.
     */
    public static void startVideoCall(final Context context, long userId) {
        String ext = "{\"VideoCallType\":" + ChatSessionManager.getUserInfo().videoCallType + "}";
        ImApi.inviteLinkup(userId, ext, new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject.has("data")) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        IMEvent videoCall = new IMEvent();
                        if (!dataJson.has("user")) {
                            ToastUtils.showRes(context, R.string.im_call_info_error);
                            return;
                        }
                        JSONObject call = dataJson.getJSONObject("user");
                        // The event fields are filled as they stand here: nickname holds the uid
                        // as text, avatarUrl the avatar, extraText the nickname, and timestamp
                        // later takes the call id from data.
                        videoCall.nickname = "" + call.getInt("uid");
                        videoCall.avatarUrl = call.getString("avatar");
                        videoCall.extraText = call.getString("nickname");
                        // extra becomes 1 only when videoCallType is exactly 1; any other type
                        // gives 0.
                        if (ChatSessionManager.getUserInfo().videoCallType == 1) {
                            videoCall.extra = 1;
                        } else {
                            videoCall.extra = 0;
                        }
                        if (!dataJson.has("id")) {
                            ToastUtils.showRes(context, R.string.im_call_info_error);
                            return;
                        }
                        videoCall.timestamp = dataJson.getLong("id");
                        DensityUtils.initScreen(context);
                        VideoCallActivity.start(context, videoCall, true);
                        // initScreen and setActivityAnimation bracket the start of the call screen, so
                        // their order around start must stay.
                        DensityUtils.setActivityAnimation((Activity) context, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {
                ToastUtils.show(context, s);
            }
        });
    }

    /**
     * Inverse of intToBool for the values 0 and 1.
     */
    public static int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Any non-zero value, negatives included, maps to true, so boolToInt(intToBool(5)) gives 1
     * rather than 5.
     */
    public static boolean intToBool(int i) {
        return i != 0;
    }

}
