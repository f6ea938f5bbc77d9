/*
 * Plays one gallery video in a TextureRenderView, with an overlay holding play/pause, mute, a seek
 * bar and time labels. setItem stores the source and cover image, and togglePlayback creates a
 * KasPlayer on demand through openAndPlay. The player reports back through the PlaybackCallback
 * methods, which move playState and update the overlay. A DelayedHandler routes three timed jobs
 * into handleMessage: progress ticks, a deferred seek and auto-hiding the controls. The surface
 * and the prepared player can arrive in either order, so both onSurfaceAvailable and onPrepared
 * hand the surface over; detaching from the window releases everything.
 */
package com.miroro.zues.widget.gallery

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.os.Handler
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.miroro.zues.DelayedHandler
import com.miroro.zues.R
import com.miroro.zues.SafeClickListener
import com.miroro.zues.toolkit.anim.AnimationEndAdapter
import com.miroro.zues.utils.StringUtils
import com.miroro.zues.utils.ToastUtils
import com.miroro.zues.utils.UriUtils
import com.miroro.zues.widget.fresco.FrescoThumbnailView

import java.util.concurrent.TimeUnit

import tv.miroro.ares.player.BasePlayer
import tv.miroro.ares.player.KasPlayer
import tv.miroro.ares.player.PlaybackCallback
import tv.miroro.ares.player.widget.RenderView
import tv.miroro.ares.player.widget.TextureRenderView
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class VideoBar : FrameLayout, Handler.Callback, View.OnClickListener, PlaybackCallback {

    private var videoUri: Uri? = null
    private var audioMuted: Boolean = false
    private var renderView: TextureRenderView? = null
    private var surface: Surface? = null
    private var surfaceReady: Boolean = false

    private var player: BasePlayer? = null
    /**
     * Holds one of the companion state constants; stop and release reset it to 0 (the PREPARING
     * value), and onError sets it to -1.
     */
    private var playState: Int = 0



    /**
     * Set when the user pauses, so onPrepared leaves a freshly prepared player stopped instead of
     * starting it.
     */
    private var pausedByUser: Boolean = false
    /**
     * Last position pushed to the UI, so a tick that finds the same position skips redrawing.
     */
    private var lastPosition = 0
    private var seeking: Boolean = false
    /**
     * Seek position in milliseconds taken from a seek bar drag; -1 means no seek is pending, and
     * MSG_SEEK_TO consumes it.
     */
    private var seekTarget = -1

    private var controlsVisible: Boolean = false

    private var videoItem: GalleryItem? = null
    /**
     * Set by adjustVideoSize once the player reports a size; -1 until then.
     */
    private var videoWidth: Int = -1
    private var videoHeight: Int = -1
    private var fitMode = FIT_MODE_CENTER_CROP
    private var coverMode = 2

    /**
     * Delivers the MSG_* codes back into handleMessage on this view.
     */
    private val handler: DelayedHandler = DelayedHandler(this)

    /**
     * True until the first onPlay, which is the only time the controls flash open briefly after
     * playback starts.
     */
    private var firstPlay: Boolean = true

    private val slideInAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.main_slide_in_bottom)
    private val slideOutAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.main_slide_out_bottom)

    private var coverView: FrescoThumbnailView? = null
    private var controlButton: ImageView? = null
    private var loadingBar: ProgressBar? = null
    private var bottomLayout: LinearLayout? = null
    private var currentPosText: TextView? = null
    private var seekBar: SeekBar? = null
    private var durationText: TextView? = null
    private var audioButton: ImageView? = null
    private var container: FrameLayout? = null
    private var screenChangeButton: ImageView? = null

    private var gestureDetector: GestureDetector? = null

    companion object {
        private const val PREPARING = 0
        private const val READY = 1
        private const val PLAYING = 2
        private const val PREPARED = 3
        private const val STARTED = 4
        private const val PAUSED = 5
        private const val STOPPED = 6
        private const val COMPLETED = 7

        private const val MSG_PROGRESS = 1
        private const val MSG_SEEK_TO = 2
        private const val MSG_HIDE_CONTROL = 3
        private const val DELAY_PROGRESS_UPDATE = 500
        /**
         * 1000 ms; progress ticks are aligned to this boundary.
         */
        private val ONE_SECOND = TimeUnit.SECONDS.toMillis(1L).toInt()
        private const val DELAY_HIDE_CONTROL = 5000L

        // Scale the video to fill the container, cropping the overflow
        private const val FIT_MODE_CENTER_CROP = 1
        // Scale the video to fit inside the container
        private const val FIT_MODE_CENTER_INSIDE = 2
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        setBackgroundColor(Color.BLACK)

        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.main_widget_videobar, this, true)

        coverView = findViewById<FrescoThumbnailView>(R.id.ivCover)
        controlButton = findViewById<ImageView>(R.id.btnControl)
        loadingBar = findViewById<ProgressBar>(R.id.progressLoading)
        bottomLayout = findViewById<LinearLayout>(R.id.llBottom)
        currentPosText = findViewById<TextView>(R.id.tvCurrentPos)
        seekBar = findViewById<SeekBar>(R.id.seekbar)
        durationText = findViewById<TextView>(R.id.tvTotalDuration)
        audioButton = findViewById<ImageView>(R.id.btnAudio)
        container = findViewById<FrameLayout>(R.id.container)
        screenChangeButton = findViewById<ImageView>(R.id.videoScreenChange)

        controlButton?.setOnClickListener(this)
        audioButton?.setOnClickListener(this)
        screenChangeButton?.setOnClickListener(this)

        // Must run after container is looked up, because the render view is added into it.
        initRenderView()

        initSeekBar()

        // A single tap flips the overlay between shown and hidden.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (controlsVisible) {
                    showControls(false)
                } else {
                    showControls(true)
                }
                return true
            }
        })
    }

    override fun onDetachedFromWindow() {
        // Release comes before super so pending handler messages cannot reach a detached view.
        release()
        super.onDetachedFromWindow()
    }

    private fun initSeekBar() {
        // A max of 1000 makes the progress per-mille of the duration, and both directions of the
        // mapping rely on that scale.
        seekBar?.max = 1000
        seekBar?.progress = 0
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Remember the last reported value, so a repeated callback with the same progress and
            // source is ignored.
            private var lastProgress: Int = 0
            private var lastFromUser = false

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                this@VideoBar.seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                this@VideoBar.seeking = false
                // Stops progress ticks so they don't move the thumb away from the released
                // position. Ticks resume after DELAY_PROGRESS_UPDATE, once the seek has been issued.
                this@VideoBar.handler.removeMessages(MSG_PROGRESS)
                // Drops any older seek and posts the new one at once; the delayed MSG_PROGRESS
                // then refreshes the thumb after the seek.
                handler.removeMessages(MSG_SEEK_TO)
                handler.sendMessage(MSG_SEEK_TO)
                handler.sendMessageDelayed(MSG_PROGRESS, DELAY_PROGRESS_UPDATE.toLong())
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (lastProgress == progress && fromUser == lastFromUser) {
                    return
                }
                val duration = player?.getDuration()?: 0
                // Without a known duration the per-mille value cannot become a time, so no seek
                // target is recorded.
                if (duration == 0) {
                    return
                }
                lastProgress = progress
                lastFromUser = fromUser
                if (fromUser && seeking) {
                    // Only drags set a target. For example, progress 250 with a duration of 80000
                    // ms gives 0.25 × 80000 = 20000 ms.
                    seekTarget = (progress * 1.0 / 1000 * duration).toInt()
                }
            }
        })
    }

    private fun initRenderView() {
        renderView = TextureRenderView(context)
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        renderView?.setLayoutParams(layoutParams)
        // Index 0 puts the video below every other child of the container, so the overlay draws on
        // top.
        container?.addView(renderView, 0)
        renderView?.setRenderCallback(object : RenderView.RenderCallback {
            // The surface may appear after the player already exists, so it is handed over here as
            // well as in onPrepared.
            override fun onSurfaceAvailable(holder: RenderView.SurfaceSource, width: Int, height: Int) {
                surfaceReady = true
                surface = holder.surface
                player?.setSurface(surface)
            }

            override fun onSurfaceSizeChanged(holder: RenderView.SurfaceSource, format: Int, width: Int, height: Int) {

            }

            override fun onSurfaceDestroyed(holder: RenderView.SurfaceSource) {
                // Only the flag is cleared; the old surface reference is kept.
                surfaceReady = false
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector?.onTouchEvent(event)
        // Consuming every event keeps the gesture stream coming, so the detector also sees the up
        // event that completes a tap.
        return true
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // While STARTED a tap pauses and marks the pause as the user's; in any other state it
            // clears that mark and resumes or opens playback.
            R.id.btnControl -> if (playState == STARTED) {
                pausePlayback()
                pausedByUser = true
            } else {
                pausedByUser = false
                togglePlayback()
            }
            R.id.btnAudio -> if (audioMuted) {
                unmuteAudio()
            } else {
                muteAudio()
            }
            R.id.videoScreenChange -> {
            }
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg?.what) {
            // Ticks run only while STARTED; in any other state the chain ends because nothing
            // reschedules it.
            MSG_PROGRESS -> if (player != null && playState == STARTED) {
                val position = player?.getCurrentPosition()?: 0
                if (lastPosition != position) {
                    updateProgress()
                    lastPosition = position
                }

                // Schedule next update.
                val delay = ONE_SECOND - position % ONE_SECOND
                handler.sendMessageDelayed(MSG_PROGRESS, (if (delay < DELAY_PROGRESS_UPDATE) DELAY_PROGRESS_UPDATE else delay).toLong())
            }
            MSG_SEEK_TO -> if (seekTarget != -1) {
                player?.seekTo(seekTarget)
                seekTarget = -1
            }
            MSG_HIDE_CONTROL -> {
                // Also clears any other pending hide, such as the 5 s one posted by showControls.
                handler.removeMessages(MSG_HIDE_CONTROL)
                showControls(false)
            }
        }
        return true
    }

    override fun onPrepared() {
        if (player == null) {
            return
        }
        // The surface is set again in case it became ready before the player was created.
        playState = PREPARED
        if (surfaceReady && surface != null) {
            player?.setSurface(surface)
        }

        // A user pause made before preparation finished keeps the player in PREPARED without
        // playing.
        if (!pausedByUser) {
            player?.play()
        }
    }

    override fun onVideoSizeChanged() {
        if (player == null) {
            return
        }
        val videoWidth = player?.getVideoWidth() ?: 0
        val videoHeight = player?.getVideoHeight() ?: 0
        adjustVideoSize(videoWidth, videoHeight)
    }

    override fun onBufferingStart() {
        loadingBar?.visibility = View.VISIBLE
        // Ticks stop while loading and restart in onBufferingEnd.
        handler.removeMessages(MSG_PROGRESS)
    }

    override fun onBufferingEnd() {
        loadingBar?.visibility = View.GONE
        // Removing first guarantees that only one tick chain runs after the immediate send.
        handler.removeMessages(MSG_PROGRESS)
        handler.sendMessage(MSG_PROGRESS)
    }

    override fun onRenderStart() {
        coverView?.visibility = View.GONE
    }

    override fun onBufferingUpdate(percent: Int) {

    }

    override fun onCompletion() {
        playState = COMPLETED
        handler.removeMessages(MSG_PROGRESS)
        controlButton?.setImageResource(R.drawable.main_videobar_play)
        // With playState COMPLETED, togglePlayback calls play() on the same player, so playback
        // starts again.
        togglePlayback()
    }

    override fun onError(errorCode: Int) {
        playState = -1
        handler.removeMessages(MSG_PROGRESS)
        // The player is released and the source dropped, so playback needs a fresh setItem before
        // it can open again.
        videoUri = null
        handler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        ToastUtils.show(context, "播放出错！")
    }

    override fun onPlay() {
        this.playState = STARTED
        loadingBar?.visibility = View.GONE
        controlButton?.setImageResource(R.drawable.main_videobar_pause)
        // The first start shows the controls and posts a hide after 1 s; that hide also removes
        // the 5 s hide that showControls(true) posted.
        if (firstPlay) {
            showControls(true)
            handler.sendMessageDelayed(MSG_HIDE_CONTROL, 1000L)
            firstPlay = false
        } else {
            controlButton?.visibility = View.GONE
            showControls(false)
        }
        // Reapplies the remembered mute state, because the player may be new and start at its
        // default volume.
        if (audioMuted) {
            muteAudio()
        } else {
            unmuteAudio()
        }
        handler.removeMessages(MSG_PROGRESS)
        // Starts the tick chain once; the removal prevents duplicate chains.
        handler.sendMessage(MSG_PROGRESS)
    }

    override fun onPause() {
        this.playState = PAUSED
        controlButton?.visibility = View.VISIBLE
        controlButton?.setImageResource(R.drawable.main_videobar_play)
        handler.removeMessages(MSG_PROGRESS)
    }

    override fun onStop() {
        this.playState = STOPPED
        controlButton?.visibility = View.VISIBLE
        controlButton?.setImageResource(R.drawable.main_videobar_play)
        handler.removeMessages(MSG_PROGRESS)
    }

    /**
     * Only prepares the cover and source; playback starts later through togglePlayback.
     */
    fun setItem(data: GalleryItem) {
        videoItem = data
        videoUri = UriUtils.parseUri(data.videoUrl)
        fitMode = data.fitMode
        coverMode = data.coverMode
        coverView?.setLoading(true)
        coverView?.loadImage(data.coverUrl, R.color.cdc_transparent)

        // The download button appears only for URLs that start with "http"; other sources hide it.
        if (!TextUtils.isEmpty(data.videoUrl) && data.videoUrl!!.startsWith("http")) {
            val ivDownload = findViewById<ImageView>(R.id.ivDownload)
            ivDownload?.visibility = visibility
            findViewById<ImageView>(R.id.ivDownload)?.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(view: View?) {
                    // The dialog needs a FragmentActivity's fragment manager; with any other
                    // context the click does nothing.
                    val activity = context as? FragmentActivity
                    if (activity != null) {
                        GalleryDownloadDialog.newInstance(data.videoUrl, 1).show(activity.supportFragmentManager)
                    }
                }
            })
        } else {
            findViewById<ImageView>(R.id.ivDownload)?.visibility = View.GONE

        }
    }

    /**
     * Pause request from outside the view; it has no effect unless playback is STARTED, and it
     * marks the pause as the user's like the button does.
     */
    fun pauseFromUser() {
        if (playState == STARTED) {
            pausePlayback()
            pausedByUser = true
        }
    }

    /**
     * PREPARED, PAUSED and COMPLETED resume the existing player, STARTED and PLAYING do nothing,
     * and every other state (0, READY, STOPPED, -1) opens a new session.
     */
    fun togglePlayback() {
        when (playState) {
            PREPARED, PAUSED -> player?.play()
            STARTED, PLAYING -> {
            }
            COMPLETED -> player?.play()
            else -> openAndPlay()
        }
    }

    /**
     * Unlike release, this leaves pending handler messages in place.
     */
    fun stop() {
        player?.stop()
        player?.release()
        player = null
        playState = 0
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        player?.stop()
        player?.release()
        player = null
        playState = 0
    }

    private fun pausePlayback() {
        player?.pause()
    }

    /**
     * Moves playState through PREPARING and READY and ends at PLAYING, which means open was
     * requested; onPrepared and onPlay later move it to PREPARED and STARTED.
     */
    private fun openAndPlay() {
        ensurePlayer()
        playState = PREPARING
        player?.setHardwareDecode(true)
        player?.setDataSource(videoUri)
        playState = READY
        player?.open()
        playState = PLAYING
    }

    /**
     * Reuses an existing player; a new one is created only after stop, release or an error has
     * cleared it.
     */
    private fun ensurePlayer() {
        if (player == null) {
            IjkMediaPlayer.native_profileEnd()
            player = KasPlayer()
            player?.setCallback(this)
        }
    }

    private fun muteAudio() {
        player?.setVolume(0f, 0f)
        audioButton?.setImageResource(R.drawable.main_videobar_audio_close)
        audioMuted = true
    }

    private fun unmuteAudio() {
        audioMuted = false
        audioButton?.setImageResource(R.drawable.main_videobar_audio_open)
        player?.setVolume(1f, 1f)
    }


    private fun updateProgress() {
        if (player == null) {
            return
        }
        // The position is clamped to the duration so the bar never passes its end.
        var position = player?.getCurrentPosition()?: 0
        val duration = player?.getDuration()?: 0
        if (position > duration) {
            position = duration
        }
        // Clips of one second or shorter leave the progress UI unchanged.
        if (duration > ONE_SECOND) {
            updateProgressUi(position, duration)
        }
    }

    private fun updateProgressUi(position: Int, duration: Int) {
        currentPosText?.visibility = View.VISIBLE
        durationText?.visibility = View.VISIBLE
        seekBar?.visibility = View.VISIBLE
        if (duration > 1000) {
            // For example, 30000 ms of 120000 ms gives progress 250 on the 0–1000 bar.
            val progress = (position * 1.0 / duration * 1000).toInt()
            seekBar?.progress = progress

            durationText?.visibility = View.VISIBLE
            durationText?.text = StringUtils.formatDuration(duration.toLong(), false)

            currentPosText?.visibility = View.VISIBLE
            currentPosText?.text = StringUtils.formatDuration(position.toLong(), false)
        } else {
            currentPosText?.visibility = View.GONE
            durationText?.visibility = View.GONE
        }
    }

    /**
     * Calls that ask for the current state do nothing, so repeated taps or ticks do not restart
     * animations or timers.
     */
    private fun showControls(show: Boolean) {
        if (controlsVisible == show) {
            return
        }
        controlsVisible = show
        if (show) {
            handler.removeMessages(MSG_HIDE_CONTROL)
            findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
            bottomLayout?.visibility = View.VISIBLE
            currentPosText?.visibility = View.VISIBLE
            seekBar?.visibility = View.VISIBLE
            durationText?.visibility = View.VISIBLE
            bottomLayout?.startAnimation(slideInAnimation)
            controlButton?.visibility = View.VISIBLE

            // Each show posts a fresh auto-hide 5 s later.
            handler.sendMessageDelayed(MSG_HIDE_CONTROL, DELAY_HIDE_CONTROL)
        } else {
            findViewById<ImageView>(R.id.ivBack)?.visibility = View.GONE
            controlButton?.visibility = View.GONE
            // The shared animation gets a new listener on each hide; the bottom bar turns GONE
            // only when the slide-out ends, so the animation stays visible.
            slideOutAnimation.setAnimationListener(object : AnimationEndAdapter() {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    bottomLayout?.visibility = View.GONE
                }
            })
            bottomLayout?.startAnimation(slideOutAnimation)
        }

    }

    private fun adjustVideoSize(videoWidth: Int, videoHeight: Int) {
        // A zero dimension would divide by zero below, so unknown sizes are ignored.
        if (videoWidth == 0 || videoHeight == 0) {
            return
        }

        // Uses the container's last measured size, which is 0 if it has not been measured yet.
        val avaWidth = container?.getMeasuredWidth() ?: 0
        val avaHeight = container?.getMeasuredHeight() ?: 0
        var w = avaWidth
        var h = avaHeight

        this.videoWidth = videoWidth
        this.videoHeight = videoHeight

        if (fitMode == FIT_MODE_CENTER_CROP) {
            // Aspect ratios are compared by cross-multiplying. A 1080×1920 container with
            // 1920×1080 video gives 1920·1920 ≥ 1080·1080, so w = 1920·1920/1080 = 3413 and h
            // stays 1920, and the centred view overflows sideways.
            if (avaHeight * videoWidth >= avaWidth * videoHeight) {
                // fill the height, the width overflows
                w = avaHeight * videoWidth / videoHeight
            } else if (avaWidth * videoHeight >= avaHeight * videoWidth) {
                // fill the width, the height overflows
                h = avaWidth * videoHeight / videoWidth
            }

            val layoutParams = renderView?.getLayoutParams() as? FrameLayout.LayoutParams
            layoutParams?.width = w
            layoutParams?.height = h
            renderView?.setLayoutParams(layoutParams)
            renderView?.requestLayout()
        } else if (fitMode == FIT_MODE_CENTER_INSIDE) {
            // fitHeight is the height the video would need at full container width. Container
            // 1080×1920 with video 1920×1080 gives 1080·1080/1920 = 607 ≤ 1920, so the result is
            // 1080×607.
            val fitHeight = avaWidth * videoHeight / videoWidth
            // A video too tall for full width is fitted by height instead: a 1080×1000 container
            // with 1080×1920 video gives fitWidth = 1080·1000/1920 = 562, so the result is
            // 562×1000.
            if (fitHeight > avaHeight) {
                val fitWidth = videoWidth * avaHeight / videoHeight
                if (fitWidth <= avaWidth) {
                    w = fitWidth
                } else {
                    h = fitHeight
                }
            } else if (fitHeight > avaHeight) {
                w = videoWidth * avaHeight / videoHeight
            } else {
                h = fitHeight
            }

            val layoutParams = renderView?.getLayoutParams() as? FrameLayout.LayoutParams
            layoutParams?.width = w
            layoutParams?.height = h
            renderView?.setLayoutParams(layoutParams)
            renderView?.requestLayout()
        }
    }
}
