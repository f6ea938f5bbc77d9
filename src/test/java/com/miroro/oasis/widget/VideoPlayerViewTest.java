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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The video view puts its TextureView under the container's children and hands the player's
 * events and the first drawn frame of each load to the screen's listener.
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
        });
        player.setup(RuntimeEnvironment.getApplication(), container, 720, 1280, Uri.parse("/sdcard/a.mp4"));
        assertSame(player.getTextureView(), container.getChildAt(0));

        player.onSurfaceTextureUpdated(null);
        player.onSurfaceTextureUpdated(null);
        player.pause();
        player.load(Uri.parse("/sdcard/b.mp4"));
        player.onSurfaceTextureUpdated(null);
        assertEquals(Arrays.asList("render", "pause", "render"), seen);
    }
}
