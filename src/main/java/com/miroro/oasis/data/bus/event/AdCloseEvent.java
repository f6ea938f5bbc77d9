package com.miroro.oasis.data.bus.event;

/**
 * Asks the ad screen to close; carries nothing but its type.
 */
public class AdCloseEvent {
}
