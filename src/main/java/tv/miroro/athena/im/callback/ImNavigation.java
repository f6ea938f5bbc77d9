/*
 * Package-private set of navigation and UI actions the IM module asks the host to perform, such as
 * reporting a user, opening mic-live or mic-room screens, level-up toasts and dialogs, finding
 * friends and game invite notifications. ImCallbacks makes it reachable from other packages by
 * implementing it.
 */
package tv.miroro.athena.im.callback;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.miroro.imclient.nav.NavItem;

import java.util.Map;

interface ImNavigation {
    void showReportUser(FragmentManager fragmentManager, long userId);

    void startMicLive(Context context, NavItem navItem, Map<String, String> imParams);

    void finishIM(Context context);

    void toastUserLevelUp(int level);

    void showUserLevelUpDialog(int level);

    void startFindFriendActivity(Context context);

    void showGameInviteNotification(int gameId, long sourceUser, long targetUser, String gameName, String targetName);

    /**
     * Receives the room details as separate strings, whereas startJoinMicRoomFromInvitation
     * receives them inside a NavItem.
     */
    void startJoinMicRoomFromInvitationNew(Context context, String kasId, String playMode, String roomId);

    void startJoinMicRoomFromInvitation(Context context, NavItem navItem);
}
