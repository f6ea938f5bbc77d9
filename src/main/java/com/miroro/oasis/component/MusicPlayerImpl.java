/*
 * Plays one audio source at a time through a single MediaPlayer and fans playback events out to
 * registered listeners. play resets the player, sets the source and prepares asynchronously; the
 * prepared callback then starts playback, clears isLoading and sends onPlayStart with the
 * duration. destroy releases the player and nulls it, and play rebuilds it on demand. So playing
 * after destroy works, and in between the getters report idle values.
 */
package com.miroro.oasis.component;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.basis.router.facade.component.AudioPlayer;

public class MusicPlayerImpl implements AudioPlayer {
    /**
     * Listeners are notified in registration order. add does no duplicate check, so a listener
     * registered twice is notified twice, and one unregister removes only its first occurrence.
     */
    private List<MediaPlayListener> onMediaPlayListeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    /**
     * True from play until the prepared callback runs; playSeekToProgress ignores seeks while it
     * is set.
     */
    private boolean isLoading;

    @Override
    public void init(Application application) {
        initPlayer();
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The lambda parameter shadows the field, so the body names this.mediaPlayer explicitly.
        mediaPlayer.setOnPreparedListener(mediaPlayer -> {
            this.mediaPlayer.start();
            isLoading = false;
            for (int i = 0; i < onMediaPlayListeners.size(); i++) {
                // The loop rereads size on each pass. The catch covers the list shrinking during
                // the loop, for example when a listener unregisters from inside its own callback.
                try {
                    onMediaPlayListeners.get(i).onPlayStart(this.mediaPlayer.getDuration());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        // Each listener gets onPlayStop and then onPlayComplete, in that order.
        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
            for (int i = 0; i < onMediaPlayListeners.size(); i++) {
                try {
                    onMediaPlayListeners.get(i).onPlayStop();
                    onMediaPlayListeners.get(i).onPlayComplete();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void destroy() {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.release();
        // Nulling the field makes the getters return false or 0, and makes the next play call
        // build a new player.
        mediaPlayer = null;
    }

    @Override
    public boolean getIsPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // A paused player reports 0 here, not its paused position.
        return mediaPlayer != null && mediaPlayer.isPlaying() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void registerMediaPlayListener(MediaPlayListener mediaPlayListener) {
        if (mediaPlayListener == null) {
            return;
        }

        onMediaPlayListeners.add(mediaPlayListener);
    }

    @Override
    public void unregisterMediaPlayListener(MediaPlayListener mediaPlayListener) {
        if (mediaPlayListener == null) {
            return;
        }

        onMediaPlayListeners.remove(mediaPlayListener);
    }

    @Override
    public void play(String path) {
        try {
            if (mediaPlayer == null) {
                initPlayer();
            }
            isLoading = true;
            // reset returns the player to the idle state that setDataSource requires, even when a
            // previous source is still playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // If setDataSource throws, isLoading stays true, so seeks are ignored until a later
            // prepare succeeds.
            e.printStackTrace();
        }
    }

    @Override
    public void play(AssetFileDescriptor afd) {
        try {
            if (mediaPlayer == null) {
                initPlayer();
            }
            isLoading = true;
            mediaPlayer.reset();
            // The start offset and declared length limit reading to the asset's slice of the
            // packed file descriptor.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void playSeekToProgress(int progress) {
        if (mediaPlayer == null || isLoading) {
            return;
        }

        mediaPlayer.seekTo(progress);
        mediaPlayer.start();
        for (int i = 0; i < onMediaPlayListeners.size(); i++) {
            // Listeners get onPlayStart again after a seek. This loop has no catch, unlike the
            // prepare callback.
            onMediaPlayListeners.get(i).onPlayStart(mediaPlayer.getDuration());
        }
    }

    @Override
    public void stop() {
        // Pausing keeps the position so playback can resume. onPlayStop is sent only if the player was
        // playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            for (int i = 0; i < onMediaPlayListeners.size(); i++) {
                onMediaPlayListeners.get(i).onPlayStop();
            }
        }
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }
}
