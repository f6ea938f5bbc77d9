// Stand-in for Agora RTC's IAudioFrameObserver (io.agora.rtc 2.x/3.x API, not served).
package io.agora.rtc;

/**
 * Receives the raw audio frames of the engine: the local recording and the playback.
 */
public interface IAudioFrameObserver {
    boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);

    boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
}
