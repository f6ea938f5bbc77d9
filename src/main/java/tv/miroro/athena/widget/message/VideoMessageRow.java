/*
 * Renders one video chat message as a list row and plays it either inline, on the row's
 * SurfaceView through a per-row MediaPlayer, or in the activity's shared VideoPlayView.
 * inflateLayout picks the sent or received layout and builds the player. bindContent fills the row
 * from the message and links the message's channel and upload listener back to playVideo and
 * stopPlayer. Inline playback runs prepareSource, then prepareVideo, then startPlayback from the
 * prepared callback, while playHandler ticks the elapsed time and handles completion and single
 * taps. The shared isPlaying flag decides whether a start or stop request does anything.
 */
package tv.miroro.athena.widget.message;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalrirel.vplayer.UnityBridge;

import java.io.File;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.ActionListener;
import tv.miroro.athena.model.PlaybackListener;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.event.TimedEvent;
import tv.miroro.athena.model.messagebody.VideoMessageBody;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.widget.VideoPlayView;

public class VideoMessageRow extends BaseMessageRow implements View.OnClickListener, View.OnLongClickListener
{
    private static final String TAG = "VideoMessageRow";

    private FrescoThumbnailView thumbnailView;
    private TextView statusText;
    private ImageView playButton;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView resendButton;
    private TextView durationText;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private LinearLayout contentLayout;
    private VideoPlayView videoPlayView;
    /**
     * True for view type 18 (received layout) and false for 17; set only by inflateLayout and read
     * by bindContent to skip the upload-progress views on received messages.
     */
    private boolean isReceived;
    /**
     * Set true as soon as prepareAsync is issued, before the player is prepared, and cleared only
     * in stopPlayer, so it means a source is loading or playing.
     */
    private boolean isPlaying;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Time of the previous tap on the content area, which onClick uses to drop taps that come
     * within 500 ms.
     */
    private long lastClickTime;
    /**
     * Handles three codes on the UI thread: 1 refreshes the elapsed time once a second while
     * playing, 2 stops inline playback after completion, and 3 opens the full-screen player for a
     * single tap.
     */
    private com.miroro.zues.DelayedHandler playHandler = new com.miroro.zues.DelayedHandler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (1 == msg.what)
            {
                if (null == mediaPlayer)
                {
                    return false;
                }
                // Clearing queued ticks before posting the next one keeps a single one-second
                // chain, even when startPlayback runs again.
                playHandler.removeMessages(1);
                // Once stopPlayer clears isPlaying, no new tick is posted, so the chain ends by
                // itself.
                if (isPlaying)
                {
                    int position = mediaPlayer.getCurrentPosition();
                    // Elapsed time is shown in whole seconds; for example, a position of 4750 ms
                    // gives 4.
                    durationText.setText(AppUtils.formatDuration(position / 1000));
                    playHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            else if (2 == msg.what)
            {
                playHandler.removeMessages(1);
                VideoMessageRow.this.stopPlayer();
            }
            else if (3 == msg.what)
            {
                // Inline playback is stopped first, so the row's player does not keep running
                // while playVideo(false) opens the shared full-screen view.
                playHandler.removeMessages(3);
                if (isPlaying)
                {
                    VideoMessageRow.this.stopPlayer();
                }
                VideoMessageRow.this.playVideo(false);
            }
            return false;
        }
    });

    public VideoMessageRow(Context context, int type)
    {
        super(context, type);
    }

    @Override
    public void inflateLayout(int viewType)
    {
        // View type 17 is the sent layout and 18 the received one; any other type inflates nothing
        // and leaves this row's view fields null.
        int layoutId = -1;
        if (viewType == 17)
        {
            layoutId = R.layout.im_item_message_video_to;
            isReceived = false;
        }
        else if (viewType == 18)
        {
            layoutId = R.layout.im_item_message_video_from;
            isReceived = true;
        }
        if (layoutId == -1)
        {
            return;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        contentLayout.setOnClickListener(this);
        contentLayout.setOnLongClickListener(this);
        timeView = (TextView) findViewById(R.id.tv_time);
        avatarView = (FrescoThumbnailView) findViewById(R.id.msg_image);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        thumbnailView = (FrescoThumbnailView) findViewById(R.id.msg_content);
        durationText = (TextView) findViewById(R.id.tv_duration);
        // The full-screen player belongs to the hosting activity rather than the row, so the
        // context must be an Activity and every row uses that one view.
        videoPlayView = (VideoPlayView) ((Activity) context).findViewById(R.id.chat_video_play_view);

        playButton = (ImageView) findViewById(R.id.iv_play_video);
        playButton.setOnClickListener(this);

        statusText = (TextView) findViewById(R.id.tv_msg_status);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        resendButton = (ImageView) findViewById(R.id.iv_resend);

        surfaceView = (SurfaceView) findViewById(R.id.im_video_play_surface);
        // In a party room the inline surface is never shown, and playVideo also refuses to play
        // there.
        if (ChatManager.getCallback().isInPartyRoom())
        {
            surfaceView.setVisibility(GONE);
        }
        initPlayer();
    }

    @Override
    public void onPrepare()
    {
        // Runs before the row is reused; detaching the channel from the old message stops its
        // success or failure callbacks from driving playback on a row that now shows another
        // message.
        if (null != message)
        {
            LogUtils.warn(TAG, "onViewRecycled uninitView " + this + ",msgId=" + message.serverId);
            message.setChannel(null);
        }
    }

    @Override
    public void bindContent()
    {
        if (null == message)
        {
            return;
        }

        LogUtils.warn(TAG, "initView " + this + ",msgId=" + message.serverId);

        VideoMessageBody videoMessageBody = (VideoMessageBody) message.body;
        thumbWidth = DensityUtils.dp2px(120);
        thumbHeight = DensityUtils.dp2px(160);

        durationText.setText(AppUtils.formatDuration(videoMessageBody.duration));

        // The channel links outside actions back to this row: success starts inline playback and
        // failure stops it, until onPrepare removes it.
        message.setChannel(new ActionListener()
        {
            @Override
            public void onSuccess()
            {
                playVideo(true);
            }

            @Override
            public void onFailure()
            {
                stopPlayer();
            }
        });

        // Direction 1 never shows the status label; for other directions it stays visible until
        // the message is selfOwned, which playVideo sets on first play.
        if (message.direction == 1)
        {
            statusText.setVisibility(GONE);
        }
        else
        {
            statusText.setVisibility(message.selfOwned ? GONE : VISIBLE);
        }

        // Received videos have only the remote cover and no upload state, so the progress and
        // resend views are hidden.
        if (isReceived)
        {
            thumbnailView.loadImage(videoMessageBody.cover, android.R.color.transparent);
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            resendButton.setVisibility(View.GONE);
        }
        else
        {
            LogUtils.debug(TAG, "setupCustomView setListener");
            resendButton.setOnClickListener(this);
            // Each callback compares the row's current body with the one captured here, so updates
            // from an upload that belonged to an earlier binding of this recycled row are ignored.
            message.setListener(new PlaybackListener()
            {
                @Override
                public void onStart()
                {
                    LogUtils.debug(TAG, "setupCustomView onStart");
                    if (message == null || message.body != videoMessageBody)
                    {
                        return;
                    }
                    if (progressText != null)
                    {
                        progressText.setVisibility(View.VISIBLE);
                    }
                    if (progressBar != null)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (resendButton != null)
                    {
                        resendButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onProgress(int progress)
                {
                    LogUtils.debug(TAG, "setupCustomView onProgress=" + progress);
                    if (message == null || message.body != videoMessageBody)
                    {
                        return;
                    }
                    if (progressText != null)
                    {
                        progressText.setVisibility(View.VISIBLE);
                        // Progress is shown as a whole percentage; for example, 42 becomes "42%".
                        progressText.setText(progress + "%");
                    }
                    if (progressBar != null)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (resendButton != null)
                    {
                        resendButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStop()
                {
                    LogUtils.debug(TAG, "setupCustomView onSuccess");
                    if (message == null || message.body != videoMessageBody)
                    {
                        return;
                    }
                    if (progressText != null)
                    {
                        progressText.setVisibility(View.GONE);
                    }
                    if (progressBar != null)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (resendButton != null)
                    {
                        resendButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(int code)
                {
                    LogUtils.error(TAG, "setupCustomView onFailure");
                    if (message == null || message.body != videoMessageBody)
                    {
                        return;
                    }
                    if (progressText != null)
                    {
                        progressText.setVisibility(View.GONE);
                    }
                    if (progressBar != null)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (resendButton != null)
                    {
                        resendButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            LogUtils.debug(TAG, "localPath=" + videoMessageBody.localPath + ",localThumb=" + videoMessageBody.localThumb);
            // The local thumbnail is used only while its file still exists; otherwise, as when no
            // path was set, the uploaded cover is loaded.
            if (!AppUtils.isNullOrNullString(videoMessageBody.localThumb))
            {
                File file = new File(videoMessageBody.localThumb);
                if (file.exists())
                {
                    thumbnailView.loadImage(videoMessageBody.localThumb, android.R.color.transparent);
                }
                else
                {
                    thumbnailView.loadImage(videoMessageBody.cover, android.R.color.transparent);
                }
            }
            else
            {
                thumbnailView.loadImage(videoMessageBody.cover, android.R.color.transparent);
            }

            LogUtils.error(TAG, "setupCustomView body.mState=" + videoMessageBody.state);
            // States other than 1, 2 and 3 leave the three views as the previous binding set them.
            if (videoMessageBody.state == 1)
            {
                //loading
                progressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
            }
            else if (videoMessageBody.state == 2)
            {
                //成功
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                resendButton.setVisibility(View.GONE);
            }
            else if (videoMessageBody.state == 3)
            {
                //失败
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
            }
        }

        LogUtils.debug(TAG, "mMsgId=" + message.serverId + ",mbAutoPlay=" + message.pending);
        // Auto-play happens once: pending is cleared before scheduling, and playback is skipped
        // when IMUtils.isCurrentContact accepts the sender.
        if (!IMUtils.isCurrentContact(message.sender) && message.pending)
        {
            message.pending = false;
            LogUtils.debug(TAG, "post to playVideo");
            // Posting defers playback until this binding has returned and the view's queued work
            // runs on the UI thread.
            surfaceView.post(() -> autoPlay());
        }
    }

    private void autoPlay()
    {
        playVideo(true);
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.iv_play_video)
        {
            // Because isPlaying is already true while a source is preparing, a second tap during
            // loading cancels it instead of starting another.
            if (isPlaying)
            {
                stopPlayer();
            }
            else
            {
                playVideo(true);
            }
        }
        else if (view.getId() == R.id.iv_resend)
        {
            ChatManager.getInstance().resendVideoMessage(message);
        }
        else if (view.getId() == R.id.ll_content)
        {
            long currentClickTime = System.currentTimeMillis();
            // A tap within 500 ms of the previous one counts as a double tap and does nothing. For
            // example, taps at 1000, 1300 and 1900 ms open the player only on the first and third,
            // because every tap resets lastClickTime.
            if (currentClickTime - lastClickTime > 500)
            {
                playHandler.sendEmptyMessage(3);
                LogUtils.debug(TAG, "msg_content single click=" + currentClickTime);
            }
            else
            {
                LogUtils.debug(TAG, "msg_content double click=" + currentClickTime);
            }
            lastClickTime = currentClickTime;
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        // Event code 100 uses the thumbnail as its anchor and carries the sender's user id and the
        // message id; returning true consumes the long press.
        EventBus.post(new TimedEvent(100, thumbnailView, message.sender.userId, message.serverId));
        return true;
    }

    /**
     * One MediaPlayer per row, reused through reset for every source. It is released when the row
     * leaves the window and created again when the row comes back.
     */
    private void initPlayer()
    {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mediaPlayer -> onPrepared(mediaPlayer));
        mediaPlayer.setOnInfoListener((mediaPlayer, what, extra) -> onInfo(mediaPlayer, what, extra));
        mediaPlayer.setOnCompletionListener(mediaPlayer -> onCompletion(mediaPlayer));
        mediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> onError(mediaPlayer, what, extra));
        // The surface is created and destroyed apart from the player, so the display is attached
        // whenever a surface appears and playback stops when it goes away.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                LogUtils.debug(TAG, "surfaceCreated " + holder);
                // The surface can outlive the player, which is null after the row has been
                // detached.
                if (mediaPlayer != null)
                {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2)
            {
                LogUtils.debug(TAG, "surfaceChanged " + holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                LogUtils.debug(TAG, "surfaceDestroyed " + holder);
                stopPlayer();
            }
        });
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // After a detach has released the player, reattaching builds a new one, so prepareSource
        // does not bail out on a null player.
        if (null == mediaPlayer)
        {
            initPlayer();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stopping first restores the play icon, thumbnail and isPlaying before the player is
        // released and dropped.
        stopPlayer();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private void onPrepared(MediaPlayer mp)
    {
        startPlayback();
    }

    private boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        // The thumbnail covers the surface until the first frame is drawn, and is only made
        // INVISIBLE, so stopPlayer can show it again.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
        {
            LogUtils.debug(TAG, "OnInfoListener Video Rendering Start");
            thumbnailView.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    private void onCompletion(MediaPlayer mp)
    {
        // Stopping goes through handler code 2, which also cancels the pending elapsed-time tick;
        // event 103 reports the finished video with the peer id.
        playHandler.sendEmptyMessage(2);
        EventBus.post(new BaseEvent(103, message.peerId));
    }

    private static boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Returning false leaves the error unhandled, so MediaPlayer calls the completion listener
        // next, which ends in stopPlayer.
        LogUtils.error(TAG, "OnErrorListener what=" + what + ",extra=" + extra);
        return false;
    }

    private void startPlayback()
    {
        // Runs once prepareAsync finishes: it hides the spinner that prepareVideo showed and
        // schedules the first elapsed-time tick one second after the start.
        progressBar.setVisibility(View.GONE);
        mediaPlayer.start();
        playHandler.sendEmptyMessageDelayed(1, 1000);
        playButton.setImageResource(R.drawable.im_icon_stop);
    }

    private void stopPlayer()
    {
        // Needs a bound message for the log line, and changes nothing unless a source is loading
        // or playing.
        LogUtils.debug(TAG, "stopPlayer msgId=" + message.serverId);
        if (!isPlaying)
        {
            return;
        }

        // Restores the idle look: the play icon, the full duration instead of elapsed time, and
        // the thumbnail over a hidden surface.
        playButton.setImageResource(R.drawable.im_icon_play_video);
        VideoMessageBody videoMessageBody = (VideoMessageBody) message.body;
        durationText.setText(AppUtils.formatDuration(videoMessageBody.duration));

        thumbnailView.setVisibility(View.VISIBLE);
        mediaPlayer.setDisplay(null);
        surfaceView.setVisibility(View.INVISIBLE);
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            isPlaying = false;
            // reset puts the player back in its idle state, so prepareVideo can give the same
            // instance a new data source.
            mediaPlayer.reset();
        }
    }

    private void playVideo(boolean play)
    {
        LogUtils.debug(TAG, "playVideo");
        // The party-room check comes first, so in a party room no event is posted, the message is
        // not marked read and nothing plays.
        if (ChatManager.getCallback().isInPartyRoom())
        {
            ToastUtils.showRes(context, R.string.im_chat_video_message_cannot_play_inparty);
            return;
        }
        LogUtils.debug(TAG, "IM_VIDEO_MESSAGE_PLAY_START msgId=" + message.serverId);
        // Event 102 announces the start with the message id before any playback is attempted.
        EventBus.post(new BaseEvent(102, message.serverId));

        // Network types "g" and "n" only show a warning toast; playback still goes ahead.
        if (ChatManager.getCallback().getNetType().equals("g"))
        {
            ToastUtils.showRes(context, R.string.im_chat_video_data_network_tips);
        }
        else if (ChatManager.getCallback().getNetType().equals("n"))
        {
            //无网络
            ToastUtils.showRes(context, R.string.im_s_no_available_network);
        }
        // selfOwned is the flag bindContent uses to hide the status label; the message is re-added
        // and saved through ChatSessionManager so the change persists.
        if (!message.selfOwned)
        {
            //播放时置为已读
            message.selfOwned = true;
            message.isNew = false;
            ChatSessionManager.getInstance().addMessage(message);
            ChatSessionManager.getInstance().saveMessage(message);
            statusText.setVisibility(GONE);
        }
        // true plays inline in the row; false, used for single taps, hands off to the shared
        // full-screen VideoPlayView.
        if (play)
        {
            prepareSource();
        }
        else
        {
            showPlayView();
        }
    }

    private void prepareSource()
    {
        // Nothing happens when there is no player (the row is detached) or when a source is
        // already loading or playing.
        if (null == mediaPlayer || isPlaying)
        {
            return;
        }
        VideoMessageBody videoMessageBody = (VideoMessageBody) message.body;
        // A local copy is preferred only when its path is set and the file still exists; otherwise
        // the remote url is used.
        if (!AppUtils.isNullOrNullString(videoMessageBody.localPath))
        {
            File file = new File(videoMessageBody.localPath);
            if (file.exists())
            {
                prepareVideo(videoMessageBody.localPath);
                return;
            }
        }

        prepareVideo(videoMessageBody.url);
    }

    private void hideUnityPlayer()
    {
        LogUtils.debug(TAG, "hideUnityPlayer");
        // Removes every child of the Unity player's parent, not just the player view; when the
        // view has no parent there is nothing to remove.
        View view = UnityBridge.Ins().GetUnityPlayer().getView();
        ViewParent viewParent = view.getParent();
        if (viewParent != null)
        {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            viewGroup.removeAllViews();
        }
    }

    private void prepareVideo(String url)
    {
        hideUnityPlayer();

        // The spinner is hidden first and shown again only after the source setup succeeds, so a
        // failed setup leaves it hidden.
        this.progressBar.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);

        durationText.setText(AppUtils.formatDuration(0));
        playButton.setImageResource(R.drawable.im_icon_stop);
        try {
            LogUtils.debug(TAG, "setDataSource url=" + url);
            // The player may still hold an earlier source, and MediaPlayer accepts setDataSource
            // only in its idle state.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // Raised right after prepareAsync and before preparation completes, so taps and
            // detaching during loading can still stop it.
            isPlaying = true;

            this.progressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            playButton.setImageResource(R.drawable.im_icon_play_video);
            durationText.setText(AppUtils.formatDuration(((VideoMessageBody) message.body).duration));
            surfaceView.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.GONE);
        }
    }

    private void showPlayView()
    {
        // While the full-screen player is already showing, repeated requests are ignored.
        if (videoPlayView.getVisibility() == View.VISIBLE)
        {
            return;
        }
        videoPlayView.setVisibility(View.VISIBLE);
        VideoMessageBody videoMessageBody = (VideoMessageBody) message.body;
        // Both the local path and the remote url are passed, together with duration and cover, so
        // VideoPlayView chooses the source.
        videoPlayView.playVideo(videoMessageBody.localPath, videoMessageBody.url, videoMessageBody.duration,
                videoMessageBody.cover);
    }

}
