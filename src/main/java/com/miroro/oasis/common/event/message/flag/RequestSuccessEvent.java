package com.miroro.oasis.common.event.message.flag;

/**
 * Posted on the EventBus when a game's popular-timeline request succeeds; carries nothing but its type.
 */
public class RequestSuccessEvent {
}
