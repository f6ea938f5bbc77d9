package com.miroro.oasis.component.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.miroro.imclient.nav.NavItem;
import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.OasisAPP;
import com.miroro.oasis.bean.AvatarBeans.UserPet;
import com.miroro.oasis.bean.GameBeans.GameInviteInfo;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.component.agora.AgoraPacketProcessing;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.toolkit.avatar2.AvatarResDownloadManager;
import com.miroro.oasis.toolkit.avatar2.DownloadCallback;
import com.miroro.oasis.toolkit.invite.GameInviteManager;
import com.miroro.oasis.ui.activity.AddFriendActivity;
import com.miroro.oasis.ui.dialog.Build3DAvatarTipslDialog;
import com.miroro.oasis.ui.dialog.GlobalUserLevelUpDialog;
import com.miroro.oasis.ui.dialog.ReportUserDialog;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.CancelListener;
import com.miroro.zues.utils.LogUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.Map;

import org.json.JSONObject;

import tv.miroro.athena.im.callback.ImCallbacks;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Serves the IM module's ImCallbacks by sending each request to the app's own singletons and UI.
 * Login, adornment and network state come from LoginManager and ConfigManager. Dialogs, friend
 * search and invites open app screens or GameInviteManager. Resource downloads go through
 * AvatarResDownloadManager, expression data goes to the Agora native layer, and pet display goes
 * to the Unity bridge. Many callbacks have empty bodies or return fixed values such as null or
 * false. Apart from the invite, which is posted to the main thread, each call runs on the caller's
 * thread.
 */
public class IMBridgeImpl extends ImCallbacks {

    @Override
    public boolean isMiroroInitialized() {
        return OasisAPP.mbInited;
    }

    @Override
    public boolean isInPartyRoom() {
        // Reports ConfigManager's initialized state as the answer.
        return ConfigManager.getInstance().isInited();
    }

    @Override
    public boolean hasAdorn(Context context) {
        // Treats a missing adorn object and an empty or "null" adorn string alike as no adornment.
        if (LoginManager.getInstance().getUserInfo().mUserAdorn == null
                || AppUtils.isNullOrNullString(LoginManager.getInstance().getUserInfo().mUserAdorn.getAdorn())) {
            // The avatar tip dialog needs a support FragmentManager, so a plain Context gets false
            // with no dialog.
            if (context instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) context;
                Build3DAvatarTipslDialog dialog = new Build3DAvatarTipslDialog();
                dialog.showDialog(fragmentActivity.getSupportFragmentManager());
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isLogined() {
        return LoginManager.getInstance().isThirdPartyLogin();
    }

    @Override
    public void beLogout() {
        // Logs out with no callback and tags the request with "IM".
        LoginManager.getInstance().logout(null, "IM");
    }

    @Override
    public void startFindFriendActivity(Context context) {
        AddFriendActivity.start(context);
    }

    //展示举报
    @Override
    public void showReportUser(FragmentManager supportFragmentManager, long uid) {
        // The dialog reads the reported user's id from its arguments under the "uid" key.
        ReportUserDialog reportUserDialog = new ReportUserDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        reportUserDialog.setArguments(bundle);
        reportUserDialog.showDialog(supportFragmentManager);
    }

    /**
     * 展示游戏邀请通知
     */
    @Override
    public void showGameInviteNotification(int gameId, long roomId, long uid, String nickname, String avatar) {
        // Wraps the inviter and room in a GameInviteInfo, stamped with the current time and a
        // validity value of 15.
        final GameInviteInfo inviteInfo = new GameInviteInfo();
        User invite = new User();
        invite.setUid(uid);
        invite.setNickname(nickname);
        invite.setAvatar(avatar);
        inviteInfo.setInviteUser(invite);
        inviteInfo.setGameId(gameId);
        inviteInfo.setRoomId(roomId);
        inviteInfo.setInviteTimestamp(System.currentTimeMillis());
        inviteInfo.setValidTime(15);
        // Only the GameInviteManager call is posted to the main thread; the object is built on the
        // caller's thread.
        RxExecutor.post(null, EventThread.MAIN_THREAD, () -> GameInviteManager.getInstance().addInvite(inviteInfo));
    }

    @Override
    public void startMicLive(Context context, NavItem navItem, Map<String, String> extra) {
    }

    @Override
    public void startJoinMicRoomFromInvitation(Context context, NavItem navItem) {
    }

    @Override
    public void startJoinMicRoomFromInvitationNew(Context context, final String roomId, String inviterName, String inviterPhone) {
    }

    @Override
    public void antiAddictionDialog(String message, int type) {

    }

    @Override
    public void doClickNavItem(Context context, NavItem navItem, JSONObject extra) {

    }

    @Override
    public void onFriendOnLine(KasImContact user) {

    }

    @Override
    public void showUserLevelUpDialog(int level) {

    }

    @Override
    public void toastUserLevelUp(int level) {
        GlobalUserLevelUpDialog.showLevelUp(level);
    }

    @Override
    public void refreshIMUnreadCount(int count) {
        // event type 50 carries the IM unread count
        EventBus.post(new Envelope(50, count));
    }

    @Override
    public void feedback(String requestId) {
        Analytics.getInstance().getTracker().feedback(requestId);
    }

    @Override
    public String getNetType() {
        return ConfigManager.getInstance().getNetworkType();
    }

    @Override
    public void downloadUserAdorn(long uid, final ApiActionCallback callback) {
        AvatarResDownloadManager.getInstance().downloadUserAdorn(uid, callback);
    }

    @Override
    public void downloadPocketRes(String relativePath, String pagID, final ApiActionCallback callback) {
        // Turns the download manager's callback into the IM callback. A null callback is allowed,
        // and a failure is reported as code -1 with an empty message.
        AvatarResDownloadManager.downloadAccIfNeeded(relativePath, pagID, new DownloadCallback() {
            @Override
            public void onComplete(BaseDownloadTask task) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(BaseDownloadTask task) {
                if (callback != null) {
                    callback.onFailure(-1, "", null);
                }
            }
        });
    }

    @Override
    public void sendExperssionByAgora(String jsonString) {
        // Passes the JSON string unchanged to the native Agora packet layer.
        AgoraPacketProcessing.pushAudioExternalData(jsonString);
    }

    @Override
    public void finishIM(Context context) {

    }

    @Override
    public Activity getResumedActivity() {
        // Always returns null, so the IM side gets no resumed activity from this bridge.
        return null;
    }

    @Override
    public void releaseLoginManager(Activity activity) {
    }

    public void showAlertWindowPermissionWindow(Context contex, DialogInterface.OnDismissListener listener) {

    }

    @Override
    public void qqAuth(Context context, boolean isAuth) {

    }

    @Override
    public void showQQAuthDialog(String nickname) {

    }

    @Override
    public void onSubscriberChanged(String reason, boolean isSub) {

    }

    @Override
    public void showBindPhoneDialog(Context context, CancelListener cancelListener) {
        KasUtil.showBindTipsDialog(context, cancelListener);
    }

    @Override
    public boolean isAppBackGround() {
        // Always reports the app as being in the foreground.
        return false;
    }

    @Override
    public void agreeOrRefuseGroupApplication(int groupId, int pass, ApiActionCallback actionCallback) {

    }

    @Override
    public void onTDFeedback(Context context, int technicianId) {

    }


    //告诉unity 是否显示宠物
    @Override
    public void showPet(boolean flag) {
        // With no logged-in user info, neither showing nor hiding takes place.
        MyUserInfo info = LoginManager.getInstance().getUserInfo();
        if (info != null) {
            if (flag) {
                LogUtils.debug("IMBridgeImpl", "showPet");
                // A missing adornment or pet list applies nothing, and unlike the false branch it
                // does not clear pets already shown.
                if (info.mUserAdorn != null && info.mUserAdorn.getUserPetList() != null) {
                    for (UserPet pet : info.mUserAdorn.getUserPetList()) {
                        // Each pet is applied to the current user's Unity avatar by its resource
                        // path and id, and the callback only logs the returned JSON.
                        UnityBridge.Ins().ApplyPet(info.mUserID, pet.getPet().getExtraConfig().getRelativePath(), pet.getPet().getId(), json -> {
                            LogUtils.debug("IMBridgeImpl", "ApplyPet json" + json);
                        });
                    }
                }
            } else {
                LogUtils.debug("IMBridgeImpl", "hidePet");
                // Clears every pet for the current user; no completion callback is passed.
                UnityBridge.Ins().ApplyPetClear(info.mUserID, null);
            }
        }
    }

}
