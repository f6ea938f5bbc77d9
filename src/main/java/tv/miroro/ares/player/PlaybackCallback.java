package tv.miroro.ares.player;

/**
 * Playback events of a BasePlayer, reported to the callback set with setCallback.
 */
public interface PlaybackCallback {
    void onPrepared();

    void onPlay();

    void onPause();

    void onStop();

    void onCompletion();

    /** An error; the code is the player's extra code, or 500/504 for open and start failures. */
    void onError(int extra);

    void onBufferingStart();

    void onBufferingEnd();

    void onBufferingUpdate(int percent);

    void onVideoSizeChanged();

    /** The first video frame was drawn. */
    default void onRenderStart() {
    }
}
