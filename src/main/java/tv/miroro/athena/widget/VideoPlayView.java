/*
 * Full-screen player for video messages, wrapping a VideoView. playVideo picks the source and
 * starts it, and hiding the view by a tap, by the end of playback or by any setVisibility call
 * stops playback.
 */
package tv.miroro.athena.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;

/**
 * 聊天里全屏播放视频消息的视图；本地文件存在时播本地，否则播网络地址，播完隐藏
 */
public class VideoPlayView extends FrameLayout {
    private final VideoView videoView;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnCompletionListener(mp -> setVisibility(GONE));
        setOnClickListener(v -> setVisibility(GONE));
    }

    public void playVideo(String localPath, String url, int duration, String cover) {
        // A null path, or a file that no longer exists, falls back to the remote url.
        if (localPath != null && new File(localPath).exists()) {
            videoView.setVideoPath(localPath);
        } else {
            videoView.setVideoPath(url);
        }
        videoView.start();
    }

    @Override
    public void setVisibility(int visibility) {
        // Any non-visible state stops playback, INVISIBLE as well as GONE, so playVideo must be
        // called again to resume.
        if (visibility != VISIBLE && videoView != null) {
            videoView.stopPlayback();
        }
        super.setVisibility(visibility);
    }
}
