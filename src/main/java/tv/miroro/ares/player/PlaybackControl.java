package tv.miroro.ares.player;

/**
 * Playback controls (a control bar) that a BasePlayer keeps in step with its state.
 */
public interface PlaybackControl {
    void onStart();

    void onPause();

    void onStop();

    void onPrepared();

    void onBufferingStart();

    void onBufferingEnd();

    void release();
}
