/*
 * Plays a video on a TextureView through a BasePlayer obtained from PlayerManager. setup must be
 * called first: it stores the context, parent, size and uri, gets a player, and adds the
 * TextureView behind the parent's other children. When the surface becomes available it is wrapped
 * and handed to the player, and load opens the setup uri. The first frame update after each load
 * reports onRenderStart. The private playerListener forwards player events to the registered
 * PlayerListener, starting playback on prepare, stopping on completion and releasing the player on
 * error. releasePlayer stops and releases the player and destroys the PlayerManager singleton,
 * after which the player-facing methods do nothing until setup runs again.
 */
package com.miroro.oasis.widget.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import tv.miroro.ares.player.BasePlayer;
import tv.miroro.ares.player.PlaybackCallback;
import tv.miroro.ares.player.PlayerManager;

public class VideoPlayerView implements TextureView.SurfaceTextureListener {

    private Context context;
    private ViewGroup parent;

    /**
     * Target size given to setup; setAspectMode scales from it and falls back to it when the video
     * size is unknown.
     */
    protected int height = 0;
    protected int width = 0;

    private Uri uri;
    private Surface surface;

    private PlayerListener listener;
    private ClickListener clickListener;

    private BasePlayer player = null;
    protected TextureView textureView;

    /**
     * Read only in onPrepared: when false, neither playback nor the listener's onPrepared is
     * triggered.
     */
    private boolean autoPlay = true;
    /** Whether the first frame of the loaded video has been drawn. */
    private boolean rendered;

    /**
     * 初始化（必须调用）
     *
     * @param context 上下文
     * @param parent  父容器
     * @param width   宽
     * @param height  高
     * @param uri     地址
     */
    public void setup(Context context, ViewGroup parent, int width, int height, Uri uri) {
        this.context = context;
        this.parent = parent;

        this.width = width;
        this.height = height;

        this.uri = uri;

        // The player is created before the view is added, so it exists when the surface callback
        // runs; that callback sets the surface only on a non-null player.
        createPlayer();
        addTextureView();
    }

    /**
     * 释放资源
     */
    public void release() {
        // The listener is cleared before the player is released, so any callback arriving after
        // this point is not forwarded, and the null context stops addTextureView from creating a
        // view.
        context = null;
        listener = null;
        releasePlayer();
    }

    /**
     * 添加 TextureView 到布局中
     */
    private void addTextureView() {
        if (context == null) {
            return;
        }

        textureView = new TextureView(context);
        // Layout params match the parent type so setAspectMode can later add a centering rule or
        // gravity to the same params object.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textureView.setLayoutParams(params);
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textureView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textureView.setLayoutParams(params);
        }

        if (parent != null) {
            // Index 0 draws the video beneath any views already in the parent.
            parent.addView(textureView, 0);
        }

        // This registration is what drives loading: onSurfaceTextureAvailable calls load.
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * 创建播放器
     */
    private void createPlayer() {
        // Any previous player is stopped and released first, so this object holds at most one
        // player.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        // The callback is attached before any load, so open, prepare and error events all reach
        // playerListener.
        player = PlayerManager.getInstance().getPlayer();
        player.setCallback(playerListener);
    }

    /**
     * 按模式调整 TextureView 尺寸：0 等比铺满（可能超出容器），1 等比适应容器，其他模式宽高为 0
     */
    public void setAspectMode(int mode) {
        if (textureView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutlp = textureView.getLayoutParams();
        // Centering splits the overflow in mode 0 and the empty margins in mode 1 evenly on both
        // sides.
        if (layoutlp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutlp).addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (layoutlp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutlp).gravity = Gravity.CENTER;
        }

        // Without a player, or before the video size is known, the view keeps the setup size.
        int vw = player != null ? player.getVideoWidth() : 0;
        int vh = player != null ? player.getVideoHeight() : 0;
        int dw = width;
        int dh = height;

        if (vw > 0 && vh > 0) {
            switch (mode) {
                case 0: {
                    // Mode 0 example: container 1080x600, video 1920x1080: nw = 600*1920/1080 =
                    // 1066, below 1080, so nh = 1080*1080/1920 = 607, giving 1080x607, which
                    // overflows the height. Integer division truncates.
                    int nw = (dh * vw) / vh;
                    if (nw >= dw) {
                        dw = nw;
                    } else {
                        int nh = (dw * vh) / vw;
                        if (nh >= dh) {
                            dh = nh;
                        }
                    }
                    break;
                }

                case 1: {
                    // Mode 1 example with the same sizes: nh = 607 exceeds 600, so nw =
                    // 1920*600/1080 = 1066, which fits 1080, giving 1066x600 with side margins.
                    int nh = (dw * vh) / vw;
                    if (nh > dh) {
                        int nw = (vw * dh) / vh;
                        if (nw <= dw) {
                            dw = nw;
                        } else {
                            dh = nh;
                        }
                    } else {
                        if (nh > dh) {
                            dw = (vw * dh) / vh;
                        } else {
                            dh = nh;
                        }
                    }
                    break;
                }

                // Any mode other than 0 or 1 collapses the view to 0x0 while the video size is
                // known.
                default: {
                    dw = 0;
                    dh = 0;
                }
            }
        } else {
            dw = width;
            dh = height;
        }

        // Layout is redone only when the size actually changes, and the player's display rect is
        // updated to match.
        if (layoutlp.width != dw || layoutlp.height != dh) {
            layoutlp.height = dh;
            layoutlp.width = dw;

            if (player != null) {
                player.setDisplayRect(0, 0, dw, dh);
            }

            textureView.setLayoutParams(layoutlp);
        }
    }

    /**
     * 加载视频
     */
    public void load(Uri uri) {
        // Clearing rendered makes the next frame update report onRenderStart again for the new
        // source.
        rendered = false;
        if (player != null) {
            player.setDataSource(uri);
            player.open();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        if (player != null && !player.isPlaying()) {
            player.play();
        }
    }

    public void seekTo(int msec) {
        // Acts only when not playing and setup received a uri: it starts playback, then seeks when
        // msec is positive. While playing it does nothing.
        if (player != null && !player.isPlaying() && uri != null) {
            player.play();
            if (msec > 0) {
                player.seekTo(msec);
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public boolean isPrepared() {
        if (player != null) {
            return player.isPrepared();
        }
        return false;
    }

    /**
     * 释放播放器资源
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The manager is destroyed even when no player is held, so the next setup gets a player
        // from a fresh PlayerManager instance.
        PlayerManager.destroy();
    }

    /**
     * 从布局中移除 TextureView
     */
    public void detach() {
        // The view is removed only when both it and the parent exist; after removal getTextureView
        // returns null and setAspectMode returns early.
        if (textureView != null && parent != null) {
            parent.removeView(textureView);
            textureView = null;
        }
        onDetached();
    }

    /**
     * 获取当前播放的位置
     *
     * @return 位置
     */
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            // The Surface wrapper is kept so onSurfaceTextureDestroyed can release it. load runs
            // even without a player, in which case it does nothing.
            this.surface = new Surface(surface);
            player.setSurface(this.surface);
        }
        load(uri);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (this.surface != null) {
            this.surface.release();
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself. Only the
        // Surface wrapper is released here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Only the first updated frame after a load is reported; rendered stays true until the
        // next load.
        if (!rendered && listener != null) {
            rendered = true;
            listener.onRenderStart();
        }

    }

    private void onDetached() {

    }

    private PlaybackCallback playerListener = new PlaybackCallback() {
        @Override
        public void onPlay() {
            if (listener != null) {
                listener.onPlay();
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        }

        @Override
        public void onCompletion() {
            // Playback is stopped before the listener hears of completion.
            stop();
            if (listener != null) {
                listener.onCompletion();
            }
        }

        @Override
        public void onOpenStart() {
            if (listener != null) {
                listener.onOpenStart();
            }
        }

        @Override
        public void onReplay() {
            if (listener != null) {
                listener.onReplay();
            }
        }

        @Override
        public void onPrepared() {
            if (!autoPlay) {
                return;
            }
            start();
            if (listener != null) {
                listener.onPrepared();
            }
        }

        @Override
        public void onError(int errorCode) {
            // The player is released and the manager destroyed before the listener is told, so
            // later calls on this object return defaults until setup is called again.
            releasePlayer();
            if (listener != null) {
                listener.onError(errorCode);
            }
        }

        @Override
        public void onPause() {
            if (listener != null) {
                listener.onPause();
            }
        }

        @Override
        public void onStop() {
            if (listener != null) {
                listener.onStop();
            }
        }

        @Override
        public void onBufferingStart() {
            if (listener != null) {
                listener.onBufferingStart();
            }
        }

        @Override
        public void onBufferingEnd() {
            if (listener != null) {
                listener.onBufferingEnd();
            }
        }

        @Override
        public void onVideoSizeChanged() {
            if (listener != null) {
                listener.onVideoSizeChanged();
            }
        }
    };

    /**
     * 播放器事件监听器
     */
    public interface PlayerListener extends PlaybackCallback {
        /** The first frame of the loaded video is drawn. */
        void onRenderStart();
    }

    public interface ClickListener {
        public void onClick();
    }

    /**
     * release clears this listener, so it must be set again after a new setup.
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

}
