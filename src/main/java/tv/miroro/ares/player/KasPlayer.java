/*
 * Wraps an inner player and sits between it and the application: controls go down to an IjkPlayer,
 * which reports back to this object as its callback, and events go up to this object's own
 * callback and to an optional PlaybackControl. Each open releases the previous inner player,
 * builds a new one with the current hardware decoding choice, passes on the source, display target
 * and surface, and starts its asynchronous preparation. KasPlayer keeps its own prepared, duration
 * and seek state, set when the inner player reports onPrepared, so play takes effect only after
 * that callback.
 */
package tv.miroro.ares.player;

import android.net.Uri;
import android.view.Surface;

import tv.miroro.internal.core.log.Logger;

public class KasPlayer extends BasePlayer implements PlaybackCallback {
    private final String tag = "kasPlayer";

    /**
     * Replaced on every open; null before the first open and after releasePlayer.
     */
    private BasePlayer player = null;
    /** The source of the last open; opening it again is a replay. */
    private Uri openedUri = null;

    public KasPlayer() {

    }

    @Override
    public void setDisplay(Object target) {
        if (player != null) {
            player.setDisplay(target);
        }
        super.setDisplay(target);
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
        super.setSurface(surface);
    }

    @Override
    public void open() {
        // Without a source the open is reported as error 500 and the current inner player is kept.
        if (uri == null) {
            Logger.getInstance().error(tag, "uri is null when doing open!");
            if (callback != null) {
                callback.onError(500);
            }
            return;
        }
        // Uri.equals compares string forms, so reopening the same address counts as a replay and
        // the callback gets onOpenStart, then onReplay. reset clears uri but not openedUri, so the
        // same source set again later still counts.
        boolean replay = uri.equals(openedUri);
        openedUri = uri;
        if (callback != null) {
            callback.onOpenStart();
            if (replay) {
                callback.onReplay();
            }
        }
        player = createPlayer(uri);
        openPlayer();
        // notifyStop fires right after the open starts, before the inner player has prepared.
        notifyStop();
    }

    private void openPlayer() {
        // Own size, duration and prepared flag are cleared so nothing from the previous source is
        // reported while the new one prepares.
        videoWidth = 0;
        videoHeight = 0;
        duration = 0;
        prepared = false;
        if (player != null) {
            // Registering this object as callback routes all inner events through the handlers
            // below. Display target and surface are given before open; the fresh inner player only
            // stores them, and its open applies them to the engine.
            player.setCallback(this);
            player.setDataSource(uri);
            if (displayTarget != null) {
                player.setDisplay(displayTarget);
            }
            if (surface != null) {
                player.setSurface(surface);
            }
            player.open();
        } else {
            Logger.getInstance().error(tag, "play is null when openplayer!");
            if (callback != null) {
                callback.onError(500);
            }
        }
    }

    @Override
    public void play() {
        Logger.getInstance().info(tag, "play, m_isPrepared = " + prepared);
        // The inner play runs only once prepared, but onPlay and notifyStart fire on every call,
        // even when nothing starts.
        if (player != null && prepared) {
            player.play();
            stopped = false;
            paused = false;
        }
        if (callback != null) {
            callback.onPlay();
        }
        notifyStart();
    }

    @Override
    public void pause() {
        Logger.getInstance().info(tag, "pause");
        // onPause and notifyPause fire on every call, even when the inner player was not paused.
        if (player != null && prepared) {
            player.pause();
            paused = true;
        }
        if (callback != null) {
            callback.onPause();
        }
        notifyPause();
    }

    @Override
    public void stop() {
        Logger.getInstance().info(tag, "stop");
        // The control is released before the callback hears of the stop, so the notify methods
        // stay silent afterwards. Clearing prepared means play does nothing until another open
        // prepares an inner player.
        releaseControl();
        if (callback != null) {
            callback.onStop();
        }
        if (player != null) {
            player.stop();
            stopped = true;
            paused = false;
            prepared = false;
        }
    }

    @Override
    protected void releasePlayer() {
        // The field is cleared before the inner player is stopped and released; that release in
        // turn drops the inner callback and frees the engine.
        if (player != null) {
            BasePlayer playerTmp = player;
            player = null;
            if (playerTmp.isPlaying()) {
                playerTmp.stop();
            }
            playerTmp.release();
        }
    }

    @Override
    public boolean isPlaying() {
        if (player != null && prepared) {
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPrepared() {
        if (player!=null) {
            return prepared;
        }
        return false;
    }

    @Override
    public void seekTo(int msec) {
        Logger.getInstance().info(tag, "seekTo");
        // A target at or beyond the inner duration is not sent and is stored like a seek made
        // before preparation.
        if (player != null && prepared && msec < player.duration) {
            player.seekTo(msec);
        } else {
            pendingSeek = msec;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (player != null && prepared) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void setDisplayRect(int x, int y, int width, int height) {
        Logger.getInstance().debug(tag, "kasPlayer-------------setDisplayRect("
                + x + "," + y + "," + width
                + "," + height
                + ")");
        if (player != null) {
            player.setDisplayRect(x, y, width, height);
        }
    }

    private BasePlayer createPlayer(Uri uri) {
        // Any previous inner player is released first, so a KasPlayer holds one inner player at a
        // time.
        releasePlayer();
        BasePlayer basePlayer  = new IjkPlayer();
        basePlayer.setHardwareDecode(hardwareDecode);
        return basePlayer;
    }

    @Override
    public void onPause() {
        if (null != callback) {
            callback.onPause();
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (null != callback) {
            callback.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onCompletion() {
        // Only stopped changes; prepared stays true, so play still reaches the inner player.
        stopped = true;
        if (null != callback) {
            callback.onCompletion();
        }
    }

    @Override
    public void onPlay() {
        if (null != callback) {
            callback.onPlay();
        }
    }

    @Override
    public void onStop() {
        if (null != callback) {
            callback.onStop();
        }
    }

    @Override
    public void onVideoSizeChanged() {
        if (null != callback) {
            callback.onVideoSizeChanged();
        }
    }

    @Override
    public void onPrepared() {
        Logger.getInstance().debug(tag, "kasPlayer.onPreparedPlayback: 1111");
        // The inner player has already set its own state and applied its own deferred seek before
        // calling here. This object's deferred seek then goes through seekTo; a target not below
        // the duration is stored again and cleared at once, so it is dropped. Example: duration
        // 60000 and pendingSeek 90000 leave the position unchanged.
        prepared = true;
        stopped = false;
        if (player != null) {
            duration = player.getDuration();
        }
        if (pendingSeek > 0) {
            seekTo(pendingSeek);
            pendingSeek = 0;
        }
        if (null != callback) {
            callback.onPrepared();
        }
        // Both notifyPrepared and notifyStart fire here, although play has not been called yet.
        notifyPrepared();
        notifyStart();
    }

    @Override
    public void onRenderStart() {
        if (null != callback) {
            callback.onRenderStart();
        }
    }

    @Override
    public void onError(int extra) {
        if (null != callback) {
            callback.onError(extra);
        }
    }

    @Override
    public void onBufferingStart() {
        if (null != callback) {
            callback.onBufferingStart();
        }
        // Buffering start and end also reach the control.
        notifyBufferingStart();
    }

    @Override
    public void onBufferingEnd() {
        if (null != callback) {
            callback.onBufferingEnd();
        }
        notifyBufferingEnd();
    }

    @Override
    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // Asks the inner player, which itself returns 0 until prepared.
        if (player != null && prepared && !live) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public int getBufferPercent() {
        // With an IjkPlayer inside this returns -1, the same value as with no inner player.
        if (player != null) {
            return player.getBufferPercent() ;
        }
        return super.getBufferPercent();
    }

    @Override
    public void setHardwareDecode(boolean hardwareDecode) {
        // Stored for the next createPlayer and passed to the current inner player, which reads it
        // only when its engine is next opened.
        this.hardwareDecode = hardwareDecode;
        if (player != null) {
            player.setHardwareDecode(hardwareDecode);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

}
