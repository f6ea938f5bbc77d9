/*
 * Pairs a fan's ImUser with a flag for mutual subscription, exposed through getters only.
 */
package tv.miroro.athena.model.Bean;

import com.miroro.imclient.user.ImUser;

public class FansItem {
    ImUser user;
    boolean isMutualSubscribe;

    public boolean isMutualSubscribe() {
        return isMutualSubscribe;
    }

    public ImUser getUser() {
        return user;
    }
}
