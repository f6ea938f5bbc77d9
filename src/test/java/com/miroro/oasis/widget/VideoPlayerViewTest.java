/*
 * Builds a VideoPlayerView into a FrameLayout that already has a child. It then calls the
 * TextureView callback and the player's pause and load methods directly, and records which
 * listener callbacks fire and in what order. Playback runs on Robolectric's ShadowMediaPlayer.
 */
package com.miroro.oasis.widget;

import android.app.Application;
import android.net.Uri;
import android.widget.FrameLayout;

import com.miroro.oasis.widget.video.VideoPlayerListenerAdapter;
import com.miroro.oasis.widget.video.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The video view puts its TextureView under the container's children and hands the player's
 * events, the first drawn frame of each load and the replay of a loaded source to the screen's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerViewTest {

    @Test
    public void playerEventsAndFirstFrameReachTheListener() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        container.addView(new FrameLayout(RuntimeEnvironment.getApplication()));
        List<String> seen = new ArrayList<>();
        VideoPlayerView player = new VideoPlayerView();
        player.setListener(new VideoPlayerListenerAdapter() {
            @Override
            public void onRenderStart() {
                seen.add("render");
            }

            @Override
            public void onPause() {
                seen.add("pause");
            }

            @Override
            public void onOpenStart() {
                seen.add("open");
            }

            @Override
            public void onReplay() {
                seen.add("replay");
            }
        });
        player.setup(RuntimeEnvironment.getApplication(), container, 720, 1280, Uri.parse("/sdcard/a.mp4"));
        // Index 0 means the TextureView went in below the child already in the container.
        assertSame(player.getTextureView(), container.getChildAt(0));

        player.onSurfaceTextureUpdated(null);
        // A second frame of the same load adds no render entry.
        player.onSurfaceTextureUpdated(null);
        player.pause();
        // MediaInfo gives b.mp4 a 1000 ms duration and no preparation delay; it is registered
        // under its file URI so the shadow player can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sdcard/b.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.load(Uri.parse("/sdcard/b.mp4"));
        player.onSurfaceTextureUpdated(null);
        // Loading the source that is already loaded reports open again and then replay; the render
        // entry before this comes from the frame after the first load of b.mp4.
        player.load(Uri.parse("/sdcard/b.mp4"));
        assertEquals(Arrays.asList("render", "pause", "open", "render", "open", "replay"), seen);
    }
}
