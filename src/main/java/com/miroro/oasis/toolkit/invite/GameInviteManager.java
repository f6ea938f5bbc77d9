/*
 * Queues incoming game invites and shows the head of the queue as a popup window anchored to the
 * top of the current top activity, one at a time. Each popup counts down the invite's remaining
 * validity once a second. When the countdown ends or the user cancels, that invite leaves the
 * queue and the next head is shown. Accepting clears the whole queue and opens the game.
 * windowManager, inviteView and cancelCountdownText are set together in showInvite and cleared
 * together in removeWindow, so a null windowManager and inviteView mean no popup is on screen.
 */
package com.miroro.oasis.toolkit.invite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.StoragePaths;
import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.bean.GameBeans.GameInviteInfo;
import com.miroro.oasis.ui.activity.SoulTortureChallengeActivity;
import com.miroro.oasis.ui.activity.game.GameActivity;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.utils.ActivityStack;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.miroro.athena.ChatSessionManager;

public class GameInviteManager {

    private WindowManager windowManager;
    private View inviteView;

    /**
     * Countdown subscription for the popup on screen; at most one is live because startCountdown
     * disposes the old one first.
     */
    private Disposable timer;

    /**
     * Pending invites in arrival order; index 0 is the one shown. removeWindow removes the
     * displayed invite by the popup's tag, so this relies on GameInviteInfo equality.
     */
    private List<GameInviteInfo> mPendingInvites = new ArrayList<>();

    private GameInviteManager() {
    }

    public static GameInviteManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * An invite that arrives at an empty queue is shown at once. Otherwise it waits behind the
     * head, and the head is shown only if no popup is up, for example after dismiss().
     */
    public void addInvite(GameInviteInfo invite) {
        if (mPendingInvites.isEmpty()) {
            mPendingInvites.add(invite);
            showInvite(invite);
        } else {
            mPendingInvites.add(invite);
            if (windowManager == null && inviteView == null) {
                showFirstInvite();
            }
        }
    }

    /**
     * Re-shows the queue head, for example after dismiss() hid the popup but kept the queue.
     */
    public void refresh() {
        showFirstInvite();
    }

    /**
     * Hides the popup but keeps every pending invite, including the one on screen, in the queue.
     */
    public void dismiss() {
        removeWindow(true);
    }

    private void showInvite(final GameInviteInfo invite) {
        // Detaching first keeps a single popup on screen; with all set to false it also drops the
        // previously shown invite from the queue.
        removeWindow(false);
        // Remaining validity in whole seconds: an invite sent 12 s ago with validTime 30 gets 18
        // s. At 0 or below it is discarded and the next head is tried, recursing until one is
        // still valid or the queue is empty.
        int usedTime = (int) ((System.currentTimeMillis() - invite.getInviteTimestamp()) / 1000);
        final int remainTime = invite.getValidTime() - usedTime;
        if (remainTime <= 0) {
            mPendingInvites.remove(invite);
            showFirstInvite();
            return;
        }

        // When any of these three checks is true the popup is not shown, and the invite stays
        // queued for a later refresh or addInvite.
        if (ConfigManager.getInstance().isInited() || ChatSessionManager.getInstance().isReady() || AppPrefs.getInstance().isAdolescentMode()) {
            return;
        }

        // Without a top activity there is nothing to attach to; the invite also stays queued.
        final Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return;
        }

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // An application-level window tied to the activity that does not take focus, so the
        // activity under it keeps keyboard input.
        params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        params.windowAnimations = R.style.TopDialogAnimationStyle;
        params.format = PixelFormat.RGBA_8888;

        inviteView = LayoutInflater.from(activity).inflate(R.layout.view_game_invite_window, null);
        // The tag lets removeWindow find which invite to drop from the queue.
        inviteView.setTag(invite);

        FrescoThumbnailView ivAvatar = inviteView.findViewById(R.id.fiv_game_invite_avatar);
        // Gender 1 uses the female placeholder; any other value uses the male one.
        ivAvatar.loadImage(invite.getInviteUser().getAvatar(), invite.getInviteUser().getGender() == 1
                ? R.drawable.default_avatar_female
                : R.drawable.default_avatar_male);
        TextView tvNickname = inviteView.findViewById(R.id.tv_game_invite_nickname);
        tvNickname.setText(invite.getInviteUser().getNickname());

        inviteView.findViewById(R.id.btn_game_invite_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                //接受了
                removeWindow(false);
                // The window is already gone and this invite dequeued. For an unsupported game
                // only a toast is shown, and the rest of the queue waits until the next addInvite
                // or refresh.
                if (!StoragePaths.isSupportedGame(invite.getGameId())) {
                    ToastUtils.show(activity, activity.getString(R.string.game_not_support_tip));
                    return;
                }
                // Accepting one invite discards all the others.
                mPendingInvites.clear();
                // Game id 5 opens its own activity instead of joining the invite's room.
                if (invite.getGameId() == 5) {
                    SoulTortureChallengeActivity.start(activity);
                } else {
                    GameActivity.joinRoom(activity, invite.getRoomId());
                }
            }
        });

        cancelCountdownText = inviteView.findViewById(R.id.btn_game_invite_cancel);
        cancelCountdownText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                //取消了
                removeWindow(false);
                // Cancelling moves on to the next queued invite.
                showFirstInvite();
            }
        });
        // The popup is added before the countdown starts, so setCountdownText finds
        // cancelCountdownText already set.
        windowManager.addView(inviteView, params);

        //显示时长
        startCountdown(remainTime);
    }

    /**
     * Cancel button of the current popup, which also shows the seconds left; null when no popup is
     * shown.
     */
    private TextView cancelCountdownText;

    /**
     * Shows index 0 only and does nothing on an empty queue.
     */
    private void showFirstInvite() {
        if (!mPendingInvites.isEmpty()) {
            showInvite(mPendingInvites.get(0));
        }
    }

    private void startCountdown(final int totalTime) {
        // Disposing any earlier timer first keeps two countdowns from driving one popup.
        stopCountdown();

        // interval emits 0 at once and then 1, 2, and so on each second on a background scheduler;
        // ticks are handled on the main thread because they touch views. With totalTime 3 the
        // button shows 3, 2, 1, and tick 3 closes the popup, drops its invite and shows the next
        // one.
        timer = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    if (count >= totalTime) {
                        removeWindow(false);
                        stopCountdown();
                        showFirstInvite();
                    } else {
                        setCountdownText((int) (totalTime - count));
                    }
                });
    }

    private void stopCountdown() {
        // Only a live timer is disposed and cleared.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
            timer = null;
        }
    }

    private void setCountdownText(int timeLeft) {
        if (cancelCountdownText != null) {
            // game_invite_cancel is a format string that receives the seconds left.
            cancelCountdownText.setText(String.format(cancelCountdownText.getContext().getString(R.string.game_invite_cancel), timeLeft));
        }
    }

    /**
     * No-op when nothing is shown. all is true only from dismiss(), which leaves the queue intact;
     * otherwise the displayed invite is removed from it. The countdown stops before the view is
     * removed, so no tick writes to a detached popup.
     */
    private void removeWindow(boolean all) {
        if (inviteView != null && windowManager != null) {
            stopCountdown();
            windowManager.removeView(inviteView);
            if (!all) {
                GameInviteInfo tag = (GameInviteInfo) inviteView.getTag();
                mPendingInvites.remove(tag);
            }
            inviteView = null;
            cancelCountdownText = null;
            windowManager = null;
        }
    }

    /**
     * Holder class: the instance is created on the first getInstance() call, and class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final GameInviteManager instance = new GameInviteManager();
    }
}
