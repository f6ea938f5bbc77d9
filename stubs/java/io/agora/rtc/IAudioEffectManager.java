// Stand-in for Agora RTC's IAudioEffectManager (io.agora.rtc 2.x/3.x API, not served).
package io.agora.rtc;

/**
 * Plays sound effects into the channel. Methods answer 0 for success, below 0 for an error.
 */
public interface IAudioEffectManager {
    double getEffectsVolume();

    int setEffectsVolume(double volume);

    int setVolumeOfEffect(int soundId, double volume);

    int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    int stopEffect(int soundId);

    int stopAllEffects();

    int preloadEffect(int soundId, String filePath);

    int unloadEffect(int soundId);

    int pauseEffect(int soundId);

    int pauseAllEffects();

    int resumeEffect(int soundId);

    int resumeAllEffects();
}
