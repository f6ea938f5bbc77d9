package tv.miroro.basis.router.facade.business;

import java.util.List;

import tv.miroro.basis.router.facade.component.BaseComponent;

/**
 * Which room the user is in, and delivery of room messages that chat receives.
 */
public interface RoomService extends BaseComponent {
    boolean isLiving();

    boolean isInVoiceRoom();

    boolean isInVideoCall();

    boolean isInMicRoom();

    void handleMicRoomMessages(List messages);
}
