/*
 * Implements every VideoPlayerView.PlayerListener callback with an empty body, so a subclass
 * overrides only the events it handles and the rest are ignored. It holds no state, and none of
 * these methods call one another.
 */
package com.miroro.oasis.widget.video;

/**
 * Empty {@link VideoPlayerView.PlayerListener}: listeners override only the events they need.
 */
public class VideoPlayerListenerAdapter implements VideoPlayerView.PlayerListener {

    @Override
    public void onRenderStart() {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onError(int extra) {
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingEnd() {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onVideoSizeChanged() {
    }
}
