/*
 * Drives an ijkplayer IjkMediaPlayer and turns its listener events into updates of the inherited
 * state and calls to the PlaybackCallback. open creates the native player once, resets it, applies
 * options, the render target and the source, then prepares asynchronously. onPrepared later sets
 * prepared, reads the duration and applies any deferred seek. Before preparation, play, pause and
 * position queries do nothing or return zero, while seekTo stores its target. Errors from opening
 * and from the engine both go through onError, which stops the player and reports a numeric code
 * to the callback.
 */
package tv.miroro.ares.player;

import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.miroro.internal.core.log.Logger;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayer extends BasePlayer implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnVideoRenderingListener {

    private final String tag = "Player_Ijk";

    /**
     * Created by the first open and reused by later opens until releasePlayer nulls it.
     */
    private IMediaPlayer mediaPlayer;

    public IjkPlayer() {
        super();
    }

    @Override
    public void open() {
        // Size is cleared even when there is no source, so dimensions of an earlier source are not
        // reported; onVideoSizeChanged and the getters fill them again.
        videoWidth = 0;
        videoHeight = 0;
        if (uri == null) return;
        prepared = false;
        try {
            // Listeners are attached only when the engine is created; later opens reuse the same
            // instance.
            if (mediaPlayer == null) {
                mediaPlayer = new IjkMediaPlayer();
                if (mediaPlayer == null) {
                    onError(mediaPlayer, 0, 0);
                    return;
                }
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnVideoRenderingListener(this);
            }
            if (mediaPlayer != null) {
                // Reset before setting options, so the options and the new source apply to a clean
                // player. start-on-prepared 0 means prepare does not start playback; play() must
                // follow onPrepared. mediacodec reads hardwareDecode now, so a later change only
                // takes effect on the next open. probesize is 200 * 1024 = 204800 bytes.
                mediaPlayer.reset();
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", hardwareDecode ? 1 : 0);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 20);

                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "first-high-water-mark-ms", 100); //(ms)
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1000);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200 * 1024);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
                // A display target wins over a surface when both are set. These calls go through
                // this class's overrides, which now find the engine and hand it the target; if set
                // before the engine existed, the target had only been stored.
                if (displayTarget != null) {
                    setDisplay(displayTarget);
                } else if (surface != null) {
                    setSurface(surface);
                }
                // A source the engine rejects ends the open before prepareAsync and is reported
                // through onError with what 0 and extra 0.
                if (!applyDataSource(mediaPlayer, uri)) {
                    Logger.getInstance().error(tag, "toSetDataSource 2 error:" + uri.toString());
                    onError(mediaPlayer, 0, 0);
                    return;
                }
                mediaPlayer.setScreenOnWhilePlaying(true);
                // prepareAsync returns at once; preparation finishes in onPrepared, and only after
                // that do play and seekTo reach the engine.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception ex) {
            Logger.getInstance().error(tag, "Unable to open content: " + uri.toString() + ex.toString());
            onError(mediaPlayer, 0, 0);
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            Logger.getInstance().error(tag, "UnsatisfiedLinkError: " + uri.toString() + unsatisfiedLinkError.toString());
            onError(mediaPlayer, 0, 0);
        }
    }

    @Override
    public void play() {
        Logger.getInstance().info(tag, "play");
        // Before onPrepared this does nothing and nothing is queued, since start-on-prepared is 0;
        // the caller must call play again after the prepared callback. If start throws, the flags
        // keep their old values.
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                Logger.getInstance().error(tag, "MediaPlayer start Failed!");
                return;
            }
            stopped = false;
            paused = false;
        }
    }

    @Override
    public void pause() {
        Logger.getInstance().info(tag, "pause");
        // Ignored before preparation, leaving paused false.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    @Override
    public void stop() {
        Logger.getInstance().info(tag, "stop");
        // Runs whatever the prepared state is, which lets onError stop an engine that never
        // finished preparing.
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            stopped = true;
            paused = false;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface is stored in any case, so open can hand it to an engine created later.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        super.setSurface(surface);
    }

    @Override
    public void setDisplay(Object target) {
        if (mediaPlayer != null) {
            try {
                // The target must be a SurfaceHolder; any other object fails the cast, the
                // exception is printed, and the target is still stored.
                mediaPlayer.setDisplay((SurfaceHolder) target);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.setDisplay(target);
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            // The engine position is a long in milliseconds; the int cast holds values up to
            // 2147483647 ms, about 24.8 days.
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getBufferPercent() {
        // Returns the base value -1, which onInfo compares against 100.
        return super.getBufferPercent();
    }

    private boolean applyDataSource(IMediaPlayer player, Uri uri) {
        Logger.getInstance().debug(tag, "******SetDataSource:" + uri.toString());
        try {
            // The Uri reaches the engine as its string form; any exception becomes false so open
            // can report it.
            player.setDataSource(uri.toString());
            return true;
        } catch (Exception ex) {
            Logger.getInstance().error(tag, "toSetDataSource error:" + ex.toString());
            return false;
        }
    }

    @Override
    public void seekTo(int msec) {
        Logger.getInstance().info(tag, "seekTo");
        // Before preparation the target goes to pendingSeek, overwriting any earlier one, and
        // onPrepared applies it. Example: seekTo(30000) during preparation stores 30000, then
        // onPrepared seeks to 30 seconds.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            pendingSeek = msec;
        }
    }

    @Override
    protected void releasePlayer() {
        if (mediaPlayer != null) {
            // The field is cleared before stop and release, so methods called meanwhile see no
            // engine and return defaults. Only a playing engine is stopped first.
            IMediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPrepared() {
        // Returns false whenever no engine exists, whatever the flag holds.
        if (mediaPlayer!=null) {
            return prepared;
        }
        return false;
    }

    @Override
    public int getVideoWidth() {
        // A zero width counts as not yet known and is read from the engine, then cached until open
        // clears it or onVideoSizeChanged replaces it; if the engine also reports 0, the next call
        // asks again.
        if (videoWidth == 0 && mediaPlayer != null) {
            videoWidth = mediaPlayer.getVideoWidth();
        }
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        if (videoHeight == 0 && mediaPlayer != null) {
            videoHeight = mediaPlayer.getVideoHeight();
        }
        return videoHeight;
    }

    @Override
    public int getDuration() {
        // Returns the duration cached in onPrepared, or 0 before preparation or for a live source.
        if (mediaPlayer != null && prepared && !live) {
            return duration;
        }
        return 0;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (null != callback) {
            callback.onBufferingUpdate(percent);
        }

    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Logger.getInstance().debug(tag, "onCompletion");
        // Clears any deferred seek so a later preparation does not jump to an old position.
        pendingSeek = 0;
        if (null != callback) {
            callback.onCompletion();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Stops the engine before reporting, then maps what to a callback code: unknown errors, a
        // dead media server and any unlisted value give 500; a file not valid for progressive
        // playback and unsupported media give 504.
        stop();
        switch (what) {
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                Logger.getInstance().error(tag, "Unknown error, extra is " + extra);
                if (null != callback) {
                    callback.onError(500);
                }
                break;
            case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Logger.getInstance().error(tag, "Media Server died, extra is " + extra);
                if (null != callback) {
                    callback.onError(500);
                }
                break;
            case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Logger.getInstance().error(tag, "File not valid for progressive playback, extra is " + extra);
                if (null != callback) {
                    callback.onError(504);
                }
                break;
            case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                if (null != callback) {
                    callback.onError(504);
                }
                Logger.getInstance().error(tag, "Codec unsupport, extra is " + extra);
                break;
            default:
                Logger.getInstance().error(tag, "error what is " + what + "  code is " + extra);
                if (null != callback) {
                    callback.onError(500);
                }
        }
        // Returning true marks the error as handled for the engine.
        return true;

    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.getInstance().info(tag, "Buffering start");
                // getBufferPercent returns -1 in this class, so the check below 100 always passes
                // and every buffering start reaches the callback.
                if (null != callback && getBufferPercent() < 100) {
                    callback.onBufferingStart();
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                Logger.getInstance().info(tag, "Buffering end, start play");
                if (null != callback) {
                    callback.onBufferingEnd();
                }
                break;
            // These remaining codes are only logged; none changes state or reaches the callback.
            case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                Logger.getInstance().error(tag, "Bad interleaving of media file, audio/video are not well-formed, extra is " + extra);
                break;
            case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                Logger.getInstance().error(tag, "The stream cannot be seeked, extra is " + extra);
                break;
            case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                Logger.getInstance().warn(tag, "A new set of metadata is available, extra is " + extra);
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                Logger.getInstance().warn(tag, "It's too complex for the decoder, extra is " + extra);
                break;
            case IMediaPlayer.MEDIA_INFO_UNKNOWN:
                Logger.getInstance().warn(tag, "Unknown info, extra is " + extra);
                break;
            default:
                Logger.getInstance().info(tag, "Unknown info code: " + what +", extra is " + extra);
                break;
        }
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        Logger.getInstance().debug(tag, "onPrepared " +",isPrepared:"+prepared);
        // prepared is set before the deferred seek, so seekTo goes to the engine instead of
        // storing the target again. A pendingSeek of 0 is skipped, matching the default start
        // position.
        prepared = true;
        stopped = false;
        // The engine duration, a long in milliseconds, is cached as int for getDuration.
        duration = (int) mp.getDuration();
        if (pendingSeek > 0) {
            seekTo(pendingSeek);
            pendingSeek = 0;
        }
        if (null != callback) {
            callback.onPrepared();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                   int sar_num, int sar_den) {
        // The reported size replaces the cached one; the aspect ratio arguments are not read.
        videoWidth = width;
        videoHeight = height;
        if (null != callback) {
            callback.onVideoSizeChanged();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public boolean onVideoRenderingStart() {
        if (callback != null) {
            callback.onRenderStart();
        }
        // Returns true after telling the callback that rendering has started.
        return true;
    }

    /**
     * Does nothing for this engine; the rectangle is ignored.
     */
    @Override
    public void setDisplayRect(int x, int y, int width, int height) {

    }

}
