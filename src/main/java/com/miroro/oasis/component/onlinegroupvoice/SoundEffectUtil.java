package com.miroro.oasis.component.onlinegroupvoice;

import io.agora.rtc.RtcEngine;

/**
 * Applies the voice change presets through the RTC engine's voice changer.
 */
public class SoundEffectUtil {

    /**
     * type is a VoiceChangeType value: 0 off, 1 old man, 2 baby boy, 3 baby girl, 4 Zhu Bajie,
     * 5 ethereal, 6 Hulk, the same numbers as the engine's voice changer presets.
     */
    public static void changeEffect(RtcEngine engine, int type) {
        engine.setLocalVoiceChanger(type);
    }
}
