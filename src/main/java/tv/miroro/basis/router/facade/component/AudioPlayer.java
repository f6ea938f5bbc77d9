package tv.miroro.basis.router.facade.component;

import android.content.res.AssetFileDescriptor;

/**
 * Plays one audio file or asset at a time and tells the registered listeners.
 */
public interface AudioPlayer extends BaseComponent {
    boolean getIsPlaying();

    int getCurrentPosition();

    void registerMediaPlayListener(MediaPlayListener mediaPlayListener);

    void unregisterMediaPlayListener(MediaPlayListener mediaPlayListener);

    void play(String path);

    void play(AssetFileDescriptor afd);

    void playSeekToProgress(int progress);

    void stop();

    /**
     * Playback events; a listener overrides the ones it needs.
     */
    interface MediaPlayListener {
        /** Playback started; duration in milliseconds. */
        default void onPlayStart(long duration) {
        }

        default void onPlayStop() {
        }

        default void onPlayComplete() {
        }
    }
}
