/*
 * Polls chat messages for one room through MyHttpManager. Requests are chained by a handler on the
 * main looper: a success schedules the next fetch after the server-supplied interval, and a
 * failure schedules a retry after 3 seconds. Each request sends the breakpoint cursor returned by
 * the previous response. breakpointGeneration lets a clearing stop keep a late response from
 * restoring the old cursor. Response content goes to the DanmuListener as backstage items,
 * notices, actions, spectator lists and messages. The requesting flag and lastRequestTime block
 * overlapping requests unless the outstanding one is over 20 seconds old.
 */
package com.miroro.oasis.widget.danmu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.miroro.oasis.bean.ActionInfo;
import com.miroro.oasis.bean.DanmuBeans.DanmuBackstageBean;
import com.miroro.oasis.bean.DanmuBeans.DanmuMessageBean;
import com.miroro.oasis.bean.DanmuBeans.DanmuResponseBean;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.zues.DelayedHandler;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.basis.http.callback.JsonCallback;

public class DanmuPoller {
    private DanmuListener listener;
    /**
     * Delay in milliseconds between successful polls. A server value replaces it only when above
     * 500, so smaller values keep the current one: 800 then 200 keeps 800.
     */
    private int interval = 500;
    private int roomId;
    /**
     * Together with requesting, this forms the guard in fetchDanmu against starting a second
     * request while one is outstanding.
     */
    private long lastRequestTime;
    private String breakpoint;
    /**
     * Bumped whenever the breakpoint is cleared, so fetchDanmu's snapshot can tell whether a clear
     * happened while its request was in flight.
     */
    private int breakpointGeneration;
    /**
     * Volatile so a write is visible to the handler callback, which reads it on the main looper
     * before each scheduled fetch.
     */
    private volatile boolean stopped = false;

    private boolean requesting = false;

    public DanmuPoller(int roomId) {
        this.roomId = roomId;
    }

    public void setListener(DanmuListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels the pending poll and marks the poller stopped. A response already in flight still
     * schedules a message, but the handler then drops it. With clearBreakpoint, the next fetch
     * starts without a cursor.
     */
    public void stop(boolean clearBreakpoint) {
        handler.cancelMessage(1);
        stopped = true;
        if (clearBreakpoint) {
            breakpoint = null;
            breakpointGeneration++;
        }
    }

    /**
     * Both cancel and pause clear the breakpoint, so resuming with start fetches from no cursor.
     */
    public void cancel() {
        stop(true);
    }

    public void start() {
        fetchDanmu();
    }

    public void pause() {
        cancel();
    }

    public String getBreakpoint() {
        return breakpoint;
    }

    /**
     * Message 1 is the only one scheduled; it triggers a fetch unless stop ran after it was
     * queued.
     */
    private final DelayedHandler handler = new DelayedHandler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!stopped)
                    fetchDanmu();
            }
            return false;
        }
    });

    public void fetchDanmu() {
        // Resetting stopped and cancelling any queued poll means a direct call restarts polling
        // with at most one poll pending.
        stopped = false;
        handler.cancelMessage(1);
        // Example: if a request has been outstanding for 5 seconds this call returns; if 25
        // seconds, it is treated as lost and a new request is sent.
        if (requesting && (System.currentTimeMillis() - lastRequestTime < 20 * 1000)) {
            return;
        }

        lastRequestTime = System.currentTimeMillis();
        requesting = true;
        // Snapshot compared in onSuccess to detect a breakpoint clear during the request.
        final int generation = breakpointGeneration;

        MyHttpManager.getInstance().getChatMessages(roomId, breakpoint, new JsonCallback() {

            @Override
            public void onSuccess(String response, JSONObject bodyJson) {
                LogUtils.debug("MyHttpMgr", response);
                requesting = false;
                String data = bodyJson.optString("data");
                if (data == null) return;
                DanmuResponseBean result = JsonUtils.fromJson(data, DanmuResponseBean.class);
                boolean noticeSent = false;

                // 加入分支判断，只有是在线通知，才在适当的回调显示在线通知
                // 第一次获取后台消息，就显示在线通知
                List<DanmuBackstageBean>  danmuBackstageBeans = result.getBgItems();
                if (danmuBackstageBeans != null && danmuBackstageBeans.size() > 0) {
                    listener.onBackstage(danmuBackstageBeans);
                    // 遍历所有的后台消息
                    for (DanmuBackstageBean bean: danmuBackstageBeans ) {
                        if ("10003".equals(String.valueOf(bean.getType()))) {
                            String subType = String.valueOf(bean.getSubType());
                            if ("1".equals(subType)) {
                                // noticeSent limits onNotice to one call per response, even when
                                // several items have sub-type "1".
                                if (!noticeSent && listener != null) {
                                    noticeSent = true;
                                    listener.onNotice();
                                }
                            }  else if ("2".equals(subType)) {
                                // The breakpoint here is still the one sent with this request,
                                // because it is updated only after this loop, so these items are
                                // skipped on the first poll after start or after a clearing stop.
                                if (TextUtils.isEmpty(breakpoint)) {
                                    continue;
                                }
                                ActionInfo actionInfo = new ActionInfo();
                                actionInfo.action = bean.getAction();
                                actionInfo.uids.addAll(bean.getUids());
                                actionInfo.actionMeta.toast = bean.getActionMeta().getToast();
                                listener.onAction(actionInfo);
                            }  else if("3".equals(subType)) {
                                if (bean.getRoomSpectators() != null
                                        && bean.getRoomSpectators().getSpectatorList() != null) {
                                    listener.onSpectators(bean.getRoomSpectators().getCount(), bean.getRoomSpectators().getSpectatorList());
                                }
                            }
                        }
                    }
                }

                if (result.getItems() != null && result.getItems().size() > 0) {
                    listener.onMessages(result.getItems());
                }

                // Example: generation 3 is captured, stop(true) raises breakpointGeneration to 4,
                // the response arrives, and its cursor is discarded so the breakpoint stays null.
                if (generation == breakpointGeneration) {
                    breakpoint = result.getBreakpoint();
                }
                if (result.getInterval() > 500) {
                    interval = result.getInterval();
                }
                // Scheduled even if the poller was stopped meanwhile; the handler's stopped check
                // then drops it.
                handler.scheduleMessage(1, interval);
            }

            @Override
            public void onFailure(int errCode, @Nullable String action, @Nullable String errMsg) {
                requesting = false;
                LogUtils.error("DanmuGeter", action);
                // Failures retry on a fixed 3 second delay instead of the current interval.
                handler.scheduleMessage(1, 3000);
            }

            @Override
            public void onStart() {

            }
        });
    }

    public interface DanmuListener {

        void onNotice();

        void onSpectators(int pvCount, List<User> userList);

        void onAction(ActionInfo props);

        void onMessages(List<DanmuMessageBean> messages);

        void onBackstage(List<DanmuBackstageBean> messages);
    }
}
