/*
 * Holds the state and contract shared by the player classes: source Uri, video size, duration,
 * prepared, stopped, paused and live flags, a seek deferred until preparation, a callback, render
 * targets and the hardware decoding choice. Subclasses do the playback through the abstract open,
 * play, pause, stop, seek and release methods and update these protected fields as their engine
 * reports events. The usual order is setDataSource, then setDisplay or setSurface, then open, then
 * play after the prepared callback. The notify methods pass state changes to an optional
 * PlaybackControl and do nothing while none is set.
 */
package tv.miroro.ares.player;

import android.net.Uri;
import android.view.Surface;

import java.io.File;

import tv.miroro.internal.core.log.Logger;

public abstract class BasePlayer {
    private final String tag = "Player_Base";
    protected Uri uri = null;
    protected int videoWidth = 0;
    protected int videoHeight = 0;
    protected boolean prepared = false;
    protected boolean stopped = true;
    protected boolean paused = false;
    /**
     * A seek target in milliseconds recorded while the player cannot seek yet; zero means none.
     */
    protected int pendingSeek = 0;
    protected int duration = 0;
    protected boolean live = false;
    protected PlaybackCallback callback = null;
    /**
     * Kept as Object here; IjkPlayer casts it to SurfaceHolder when it applies it.
     */
    protected Object displayTarget = null;
    protected Surface surface = null;
    protected PlaybackControl control = null;
    protected boolean hardwareDecode = false;

    public void setDataSource(Uri uri) {
        reset();
        if (uri==null) return ;
        if (uri.toString().startsWith("/")) {
            this.uri = Uri.fromFile(new File(uri.toString()));
        } else {
            this.uri = uri;
        }
    }

    public void setHardwareDecode(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
    }

    /**
     * Clears only source and media state. Callback, display target, surface, control and the
     * hardware decoding choice survive, so they carry over to the next source.
     */
    private void reset() {
        Logger.getInstance().info(tag, "reset");
        uri = null;
        videoWidth = 0;
        videoHeight = 0;
        prepared = false;
        stopped = true;
        paused = false;
        pendingSeek = 0;
        duration = 0;
        live = false;
    }

    /**
     * 内部资源释放
     */
    public void release() {
        // Callback, render targets and control are dropped before releasePlayer runs, so events
        // the subclass raises while shutting down find no callback.
        Logger.getInstance().info(tag, "release");
        this.callback = null ;
        prepared = false;
        stopped = true;
        paused = false;
        displayTarget = null;
        surface = null;
        control = null ;
        releasePlayer();
    }

    public void setCallback(PlaybackCallback callback) {
        Logger.getInstance().verbose(tag, "setOnActivityCallBack");
        this.callback = callback;
    }

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setDisplayRect(int x, int y, int width, int height);

    /**
     * 设置surface view
     */
    public void setDisplay(Object target) {
        this.displayTarget = target;
    }

    /**
     * 设置surface
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public abstract void seekTo(int msec);

    /**
     * open video to player,but not completed prepare
     */
    public abstract void open();

    /**
     * after prepared,start play
     */
    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    /**
     * 播放器内部资源释放
     */
    protected abstract void releasePlayer();

    public abstract boolean isPlaying();

    public abstract boolean isPrepared();

    public abstract int getCurrentPosition();

    /**
     * Returns -1 unless a subclass overrides it; IjkPlayer keeps this value.
     */
    public int getBufferPercent() {
        return -1;
    }

    public int getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Releases the control and drops it, so the notify methods below do nothing until another is
     * set.
     */
    public void releaseControl() {
        if (control != null) {
            control.release();
            control = null;
        }
    }

    public void notifyStart() {
        if (control != null) {
            control.onStart();
        }
    }

    public void notifyPause() {
        if (control != null) {
            control.onPause();
        }
    }

    public void notifyStop() {
        if (control != null) {
            control.onStop();
        }
    }

    public void notifyPrepared() {
        if (control != null) {
            control.onPrepared();
        }
    }

    public void notifyBufferingStart() {
        if (control != null) {
            control.onBufferingStart();
        }
    }
    public void notifyBufferingEnd() {
        if (control != null) {
            control.onBufferingEnd();
        }
    }
}
