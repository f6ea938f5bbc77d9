/*
 * Robolectric test of AudioEncoder with an AAC encoder registered in ShadowMediaCodec: it starts
 * the encoder, waits for three data chunks, asks it to quit, waits for end of stream, then checks
 * the order and stamps of the recorded callbacks.
 */
package com.jalvebex.miroro.media.audio;

import android.app.Application;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.jalvebex.miroro.media.CodecCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The audio encoder stamps chunks by byte count: 0 first, then the first chunk's length in time
 * per chunk (4410 bytes of 44.1 kHz mono 16-bit = 50 ms). It reports as type 1 and ends with an
 * end of stream when quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioEncoderTest {

    @Test
    public void chunksAreStampedByTheirLengthUntilEndOfStream() throws Exception {
        // Input and output buffers of 4410 bytes, and the codec copies each input to its output
        // unchanged, so every chunk keeps that length: 2205 samples, or 50000 µs apart.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(4410, 4410, (in, out) -> out.put(in)));
        // Callbacks arrive on the encoder's thread while the test thread reads the list
        // afterwards.
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch threeFrames = new CountDownLatch(3);
        CountDownLatch ended = new CountDownLatch(1);

        AudioEncoder encoder = new AudioEncoder();
        encoder.prepareCodec(AudioConfig.DEFAULT);
        encoder.setCallback(new CodecCallback() {
            @Override
            public void onFormatChanged(short type, MediaFormat format) {
                events.add("format " + type);
            }

            @Override
            public void onData(short type, ByteBuffer buf, MediaCodec.BufferInfo info) {
                // Buffers flagged end of stream are left out, so only real chunks count toward the
                // three.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                    events.add("data " + type + " " + info.presentationTimeUs);
                    threeFrames.countDown();
                }
            }

            @Override
            public void onEndOfStream(short type) {
                events.add("end " + type);
                ended.countDown();
            }
        });
        encoder.start();
        assertTrue(threeFrames.await(60, TimeUnit.SECONDS));
        encoder.quitSafely();
        assertTrue(ended.await(60, TimeUnit.SECONDS));

        assertEquals("format 1", events.get(0));
        // Only the first three chunks are checked; more may come before the end event, which must
        // still be last.
        assertEquals(List.of("data 1 0", "data 1 50000", "data 1 100000"), events.subList(1, 4));
        assertEquals("end 1", events.get(events.size() - 1));
    }
}
