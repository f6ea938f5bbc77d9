/*
 * Maps an IM client ImUser onto the app's KasImContact by copying profile fields one by one and
 * turning numeric ids into strings.
 */
package tv.miroro.athena.im2;

import android.support.annotation.NonNull;

import com.miroro.imclient.user.ImUser;

import tv.miroro.athena.model.im.KasImContact;

public class ImContactConverter {
    /**
     * The user must not be null, since its getters are called right away.
     */
    public static KasImContact toContact(@NonNull ImUser user) {
        // The contact is keyed by the uid as decimal text, so uid 1001 gives "1001".
        KasImContact contact = new KasImContact(String.valueOf(user.getUid()));
        contact.nickname = user.getNickname();
        contact.avatarUrl = user.getAvatar();

        contact.gender = user.getGender();
        contact.signature = user.getSignature();
        contact.fansCount = user.getFansCount();

        // 1 = online, 2 = offline
        contact.relation = user.isOnline() ? 1 : 2;
        // The room id is stored as text, so room 88 becomes "88".
        contact.roomId = String.valueOf(user.getRoomId());
        contact.professional = user.isProfessional();
        return contact;
    }
}
