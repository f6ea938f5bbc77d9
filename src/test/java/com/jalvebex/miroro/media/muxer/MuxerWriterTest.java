package com.jalvebex.miroro.media.muxer;

import android.app.Application;
import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The muxer's rules with the encoders' types (2 video, 1 audio): it starts once every target
 * track has a format, writes frames cached before that first, and drops video that goes back in
 * time. Under Robolectric MediaMuxer writes the sample bytes in order into the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MuxerWriterTest {
    private static final short VIDEO = 2, AUDIO = 1;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    private MuxerWriter newWriter(File file) {
        MuxerWriter writer = new MuxerWriter(3, file);
        writer.setCallback(new MuxerCallback() {
            @Override
            public void onStarted() {
                events.add("started");
            }

            @Override
            public void onFinished(String path) {
                events.add("finished " + path);
            }
        });
        return writer;
    }

    private static void frame(MuxerWriter writer, short type, byte[] data, long pts) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, pts, 0);
        writer.onData(type, ByteBuffer.wrap(data), info);
    }

    @Test
    public void writesCachedFramesFirstAndDropsVideoGoingBack() throws Exception {
        File file = tmp.newFile("out.mp4");
        MuxerWriter writer = newWriter(file);
        byte[] reused = {1};
        frame(writer, VIDEO, reused, 1000);
        reused[0] = 9;   // the cached frame holds its own copy

        writer.onFormatChanged(VIDEO, MediaFormat.createVideoFormat("video/avc", 16, 16));
        assertEquals(List.of(), events);
        writer.onFormatChanged(AUDIO, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
        assertEquals(List.of("started"), events);

        frame(writer, AUDIO, new byte[]{2}, 0);      // first audio chunk has pts 0
        frame(writer, VIDEO, new byte[]{3}, 500);    // earlier than the last video: dropped
        frame(writer, VIDEO, new byte[]{4}, 2000);
        writer.onEndOfStream(VIDEO);
        writer.onEndOfStream(AUDIO);

        assertEquals(List.of("started", "finished " + file.getAbsolutePath()), events);
        assertArrayEquals(new byte[]{1, 2, 4}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void endBeforeStartDeletesThePartialFile() throws Exception {
        File file = tmp.newFile("part.mp4");
        MuxerWriter writer = newWriter(file);
        writer.onFormatChanged(VIDEO, MediaFormat.createVideoFormat("video/avc", 16, 16));
        writer.onEndOfStream(VIDEO);

        assertFalse(file.exists());
        assertEquals(List.of(), events);
    }
}
