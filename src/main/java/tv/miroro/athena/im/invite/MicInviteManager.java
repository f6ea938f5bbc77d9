/*
 * Keeps the list of pending mic-room invitations received over IM and drives the invitation UI
 * from one shared instance. addInvitation filters incoming messages and keeps one invitation per
 * sender, newest first. It then either shows a MicInviteListDialog or posts an update event.
 * acceptInvitation asks the server to agree to the invite; on success it joins the room, drops the
 * accepted entry, and may schedule a two-minute check that clears the rest once a mic connection
 * is in progress. Most entry points return early until setActivity has supplied an activity that
 * is not finishing.
 */
package tv.miroro.athena.im.invite;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.miroro.imclient.nav.NavItem;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.ToastUtils;

import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.ui.dialog.MicInviteListDialog;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.callback.ApiCallback;
import tv.miroro.basis.router.facade.business.MicService;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.nike.CSFeedbackMgr;

public class MicInviteManager {
    /**
     * The single instance holds the FragmentActivity passed to setActivity until it is replaced.
     * Passing null turns the UI entry points into no-ops.
     */
    @SuppressLint("StaticFieldLeak")
    private static final MicInviteManager INSTANCE = new MicInviteManager();
    /**
     * Newest invitation first, at most one per sender userId and at most 50 entries. No locking is
     * done on it here.
     */
    private final LinkedList<KasImMessage> invitations = new LinkedList<>();
    /**
     * Stamps each accepted invitation with a serverId of 1, 2, 3 and so on, in arrival order.
     */
    private final AtomicLong messageSeq = new AtomicLong();
    private FragmentActivity activity;
    /**
     * Changed only through addPendingCount; showInvitationList compares it with zero.
     */
    private int pendingCount;
    /**
     * Compared with each invitation's mic game id. While it is empty, only invitations whose id is
     * "-1" pass the filter in addInvitation.
     */
    private String currentMicGameId = "";
    /**
     * The pending check scheduled by joinMicRoom, or null when none is scheduled.
     */
    private Disposable dismissTimer;

    public static MicInviteManager getInstance() {
        return INSTANCE;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void addInvitation(KasImMessage message) {
        if (isActivityGone()) {
            return;
        }
        if (message == null) {
            return;
        }
        // Only share messages carry the NavItem holding the mic game id and room keys, so messages
        // with any other body are dropped.
        if (!(message.body instanceof ShareMessageBody)) {
            return;
        }
        NavItem navItem = ((ShareMessageBody) message.body).navItem;
        if (navItem == null) {
            return;
        }
        KasImUser sender = message.sender;
        if (sender == null || AppUtils.isNullOrNullString(sender.userId)) {
            return;
        }

        // A game id of "-1" is accepted in every case. Any other id must be non-empty and equal
        // currentMicGameId; everything else is ignored without marking or a UI update.
        if ("-1".equals(navItem.getMicGameId())
                || (!AppUtils.isNullOrNullString(navItem.getMicGameId()) && navItem.getMicGameId().equals
                (currentMicGameId))) {
            CSFeedbackMgr.getInstance().markMicListGlobalDot("61");
            message.serverId = messageSeq.addAndGet(1);

            // Drops any earlier invitation from the same sender, so a repeat invite moves that
            // sender to the front instead of adding a duplicate.
            Iterator<KasImMessage> iterator = invitations.iterator();
            while (iterator.hasNext()) {
                KasImUser otherSender = iterator.next().sender;
                if (sender.userId.equals(otherSender.userId)) {
                    iterator.remove();
                }
            }
            // Keeps the list capped at 50. With 50 entries and a new sender, the oldest entry at
            // the tail is removed before the new one is added at the head, so the size stays 50.
            if (invitations.size() >= 50) {
                invitations.removeLast();
                invitations.addFirst(message);
            } else {
                invitations.addFirst(message);
            }

            showInvitationList();
        }
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes alter what the manager holds
     * and shows.
     */
    public List<KasImMessage> getInvitations() {
        return invitations;
    }

    /**
     * 计数为0时收到新邀请会弹出邀请列表，否则只发送更新事件
     */
    public void addPendingCount(int count) {
        pendingCount += count;
    }

    /**
     * Differs from clearInvitationsOnExit only in the value passed to the feedback mark.
     */
    public void clearInvitations() {
        invitations.clear();
        CSFeedbackMgr.getInstance().markMicListGlobalDot("66");
    }

    public void clearInvitationsOnExit() {
        invitations.clear();
        CSFeedbackMgr.getInstance().markMicListGlobalDot("67");
    }

    public void openUserSpace(KasImMessage message) {
        if (isActivityGone()) {
            return;
        }

        CSFeedbackMgr.markSingleDot("1003", "1003", "116");

        MicService basicService = Router.getInstance().getComponent(MicService.class);
        if (basicService != null) {
            // Reads message.sender without a null check; invitations stored by addInvitation
            // always have a sender with a non-empty userId.
            basicService.openUserProfile(activity, message.sender.userId);
        }
    }

    public void acceptInvitation(final KasImMessage message) {
        if (message == null) {
            return;
        }
        CSFeedbackMgr.getInstance().markMicListGlobalDot("62");

        final NavItem navItem = ((ShareMessageBody) message.body).navItem;
        // The request sends the target key and mc from the invitation's NavItem. The room id, mc
        // and target key used to join come from the response's data object instead.
        ImApi.agreeMicInvite(navItem.getTargetKey(), navItem.getMc(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A null result, or any response that lacks code 0 together with a data object,
                // goes to onFailure, so the failure mark and the toast are handled in one place.
                if (result == null) {
                    onFailure(-1, "", null);
                    return;
                }
                int code = result.optInt("code", -1);
                String errorMessage = result.optString("message", "");
                JSONObject data = result.optJSONObject("data");
                if (code == 0 && data != null) {
                    CSFeedbackMgr.getInstance().markMicListGlobalDot("63");
                    String micRoomId = data.optString("micRoomId", "");
                    String mc = data.optString("mc", "");
                    String targetKey = data.optString("targetKey", "");
                    joinMicRoom(message, micRoomId, mc, targetKey);
                } else {
                    onFailure(code, errorMessage, null);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, @Nullable Throwable throwable) {
                CSFeedbackMgr.getInstance().markMicListGlobalDot("64");
                if (isActivityGone()) {
                    return;
                }
                // Network state wins over the server's text. With no network the toast always
                // shows the no-network string; otherwise an empty or null-like message is replaced
                // by the generic join-failure string.
                if (!DensityUtils.isNetworkAvailable()) {
                    message = AppUtils.getApplication().getString(R.string.im_s_no_available_network);
                } else if (AppUtils.isNullOrNullString(message)) {
                    message = AppUtils.getApplication().getString(R.string.im_mic_invite_join_fail);
                }
                ToastUtils.show(activity, message);
            }
        });
    }

    private void showInvitationList() {
        if (isActivityGone()) {
            return;
        }
        // A new dialog is created on each qualifying call. An empty list posts the update event
        // even when the pending count is zero, so no empty dialog is shown.
        if (pendingCount == 0 && invitations.size() > 0) {
            MicInviteListDialog micInviteListDialog = new MicInviteListDialog();
            micInviteListDialog.show(activity.getSupportFragmentManager(), "micinviteList");
        } else {
            EventBus.post(new BaseEvent(10, null));
        }
    }

    private void joinMicRoom(KasImMessage message, String micRoomId, String mc, String targetKey) {
        ChatManager.getCallback().startJoinMicRoomFromInvitationNew(activity, targetKey, mc, micRoomId);

        // The accepted invitation is removed before showInvitationList runs, so the dialog or the
        // update event reflects the list without it.
        invitations.remove(message);
        showInvitationList();
        // Cancelling first keeps at most one check pending, and each later acceptance restarts the
        // two-minute wait.
        cancelTimer();

        if (invitations.size() > 0) {
            // After two minutes on the main thread, if MicService reports a mic connection in
            // progress, every remaining invitation is dropped. showInvitationList then posts the
            // update event because the list is empty. With no MicService registered, nothing is
            // cleared.
            dismissTimer = RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 2, TimeUnit.MINUTES, new Runnable
                    () {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }

                    boolean connectingFlag = false;
                    MicService roomService = Router.getInstance().getComponent(MicService.class);
                    if (roomService != null) {
                        connectingFlag = roomService.isMicConnecting();
                    }

                    if (connectingFlag) {
                        invitations.clear();
                        showInvitationList();
                    }
                }
            });
        }
    }

    private void cancelTimer() {
        // Setting the field to null afterwards lets later calls skip disposal when no check is
        // pending.
        if (dismissTimer != null) {
            dismissTimer.dispose();
            dismissTimer = null;
        }
    }

    /**
     * activity starts null, so every UI entry point is a no-op until setActivity sets it.
     */
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }
}
