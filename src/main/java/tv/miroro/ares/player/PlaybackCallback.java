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

    /** Opening a source begins. */
    default void onOpenStart() {
    }

    /** The source of the last open is opened again, to be played anew. */
    default void onReplay() {
    }
}
