/*
 * Plays a video full screen from the "video_url" extra, with an optional cover image from
 * "video_cover". The player is created after layout so it can use the container's measured size.
 * Tapping the playing video saves the position and pauses. The stop button either builds a fresh
 * player or seeks to the saved position. The listener hides the cover once rendering starts, shows
 * or hides the stop button on play, pause and stop, and on completion resets the position, shows
 * the cover and releases the player. releasePlayer nulls the field, so calling it again from
 * onPause and onDestroy does nothing.
 */
package com.miroro.oasis.ui.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miroro.oasis.R;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.widget.video.VideoPlayerListenerAdapter;
import com.miroro.oasis.widget.video.VideoPlayerView;
import com.miroro.zues.SafeClickListener;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;

public class VideoFullPlayActivity extends BaseActivity {

    private String videoUrl;
    private String coverUrl;

    private FrameLayout playerContainer;
    private VideoPlayerView videoPlayer;
    private FrescoThumbnailView coverView;
    private ImageView stopButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_full_play;
    }

    @Override
    protected void initViews() {
        videoUrl = getIntent().getStringExtra("video_url");
        coverUrl = getIntent().getStringExtra("video_cover");

        playerContainer = (FrameLayout) findViewById(R.id.view_video_container);
        // wait for layout so the container has its measured size
        playerContainer.post(this::startPlayer);

        coverView = (FrescoThumbnailView) findViewById(R.id.fiv_video_cover);
        // A null or empty cover URL hides the cover view entirely.
        if(TextUtils.isEmpty(coverUrl)) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            coverView.loadImage(coverUrl, 0);
        }

        stopButton = (ImageView) findViewById(R.id.iv_video_stopping);
        stopButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A position of 0 means nothing is saved, either because playback never paused or
                // because it completed and the player was released. In that case a new player is
                // built; otherwise the saved position is passed to seekTo.
                if(playbackPosition <= 0) {
                    startPlayer();
                } else {
                    resumePlayer();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released here only when the activity is finishing; an ordinary pause keeps
        // it so playback can continue.
        if(isFinishing()) {
            if(videoPlayer != null) {
                releasePlayer();
            }
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void initData() {

    }

    /**
     * Holds the value from getCurrentPosition at the last tap-to-pause, and is 0 when nothing is
     * saved.
     */
    private int playbackPosition;
    private VideoPlayerView.PlayerListener playerListener = new VideoPlayerListenerAdapter() {

        @Override
        public void onRenderStart() {
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onCompletion() {
            // Reset to 0 so that the next stop-button tap goes through startPlayer, since the
            // player is released just below.
            playbackPosition = 0;
            coverView.setVisibility(View.VISIBLE);
            releasePlayer();
        }

        @Override
        public void onPlay() {
            stopButton.setVisibility(View.GONE);
        }

        @Override
        public void onPause() {
            stopButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStop() {
            stopButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepared() {
            if(videoPlayer != null) {
                videoPlayer.setAspectMode(0);
            }
        }
    };

    private void startPlayer() {
        // Any existing player is torn down first so that only one player stays attached to the
        // container.
        if(videoPlayer != null) {
            videoPlayer.detach();
            videoPlayer.release();
            videoPlayer = null;
        }
        videoPlayer = new VideoPlayerView();
        videoPlayer.setListener(playerListener);
        // Reading the measured size works here because this runs from the posted callback or a
        // later click, both after layout.
        videoPlayer.setup(this, playerContainer, playerContainer.getMeasuredWidth(), playerContainer.getMeasuredHeight(), Uri.parse(videoUrl));
        videoPlayer.getTextureView().setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(videoPlayer != null) {
                    if(videoPlayer.isPlaying()) {
                        savePlaybackPosition();
                    }
                }
            }
        });
    }

    private void savePlaybackPosition() {
        if(videoPlayer != null) {
            // The position is read before pausing so that resumePlayer can seek back to it.
            playbackPosition = videoPlayer.getCurrentPosition();
            videoPlayer.pause();
        }
    }

    private void resumePlayer() {
        if(videoPlayer != null) {
            videoPlayer.seekTo(playbackPosition);
        }
    }

    private void releasePlayer() {
        if(videoPlayer != null) {
            // Detaches, stops and releases, then nulls the field, which makes later calls and the
            // listener's null checks skip the player.
            videoPlayer.detach();
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }
    }
}
