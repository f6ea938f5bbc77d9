/*
 * Wires a video encoder, an audio encoder, an EGL render thread and one output sink into a
 * recording session. The sink is either a muxer writing a file or a live-stream thread. It is the
 * callback of both encoders and forwards each event to the sink set last, so setRecordFile and
 * setRtmpUrl replace each other. setVideoConfig and setAudioConfig must run before setRecordFile,
 * which builds the muxer's track mask from the encoders that exist. startRender uses the video
 * encoder's input surface. start launches the sink and encoder threads, and stop quits the render
 * thread and both encoders.
 */
package com.jalvebex.miroro.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.miroro.zues.utils.LogUtils;
import com.jalvebex.miroro.eglcore.EglRenderThread;
import com.jalvebex.miroro.eglcore.FrameListener;
import com.jalvebex.miroro.eglcore.RenderParams;
import com.jalvebex.miroro.eglcore.filter.TextureDrawer;
import com.jalvebex.miroro.media.audio.AudioConfig;
import com.jalvebex.miroro.media.audio.AudioEncoder;
import com.jalvebex.miroro.media.live.LiveCallback;
import com.jalvebex.miroro.media.live.LiveThread;
import com.jalvebex.miroro.media.muxer.MuxerCallback;
import com.jalvebex.miroro.media.muxer.MuxerWriter;
import com.jalvebex.miroro.media.video.VideoEncoder;
import com.jalvebex.miroro.media.video.VideoProfile;

import java.io.File;
import java.nio.ByteBuffer;

public class LiveRecorder implements CodecCallback {

    private int width;
    private int height;
    /**
     * Every encoder event goes to this sink; while it is null, events are dropped.
     */
    private CodecCallback callback;
    private File outputFile;

    private VideoProfile videoConfig;
    private VideoEncoder videoEncoder;
    private EglRenderThread renderThread = null;

    private AudioConfig audioConfig;
    private AudioEncoder audioEncoder;
    private MuxerWriter muxer;
    private LiveThread rtmpClient;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoConfig(VideoProfile config) {
        // A null profile falls back to VideoProfile.HD_720P. The encoder is prepared at once, so
        // its input surface exists before startRender asks for it.
        if (config == null) config = VideoProfile.HD_720P;
        videoConfig = config;
        VideoEncoder encoder = new VideoEncoder();
        encoder.prepare(config);
        encoder.setCallback(LiveRecorder.this);
        videoEncoder = encoder;
    }

    public void stopVideoEncoder() {
        if (videoEncoder != null) {
            videoEncoder.drain();
        }
    }

    public Surface getSurface() {
        return videoEncoder != null ? videoEncoder.getSurface() : null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void startRender(int textureId) {
        // Rendering starts only when the render thread already offers shared params; these are
        // then filled with this recorder's surface, size and texture.
        RenderParams params = EglRenderThread.getSharedParams();
        if (params == null) {
            Log.e("EglCore", "StartRender: shareEglShare is null");
            return;
        }

        params.surface = getSurface();
        params.width = getWidth();
        params.height = getHeight();
        params.textureId = textureId;

        EglRenderThread render = new EglRenderThread();
        render.start();
        render.setDrawer(new TextureDrawer());
        render.setParams(params);
        // Each frame reported to this listener makes stopVideoEncoder ask the video encoder to
        // drain.
        render.setFrameListener("EglCore", new FrameListener() {
            @Override
            public void onFrame(long pts, long count, long time) {
                stopVideoEncoder();
            }
        });
        renderThread = render;
    }

    public void onRenderTick(int textureId, long ts) {
        final EglRenderThread render = renderThread;
    }

    public void setAudioConfig(AudioConfig config) {
        // A null config falls back to the shared AudioConfig.DEFAULT.
        if (config == null) config = AudioConfig.DEFAULT;
        audioConfig = config;
        AudioEncoder encoder = new AudioEncoder();
        encoder.prepareCodec(config);
        encoder.setCallback(LiveRecorder.this);
        audioEncoder = encoder;
    }

    public void setRecordPath(String path, MuxerCallback callback) {
        setRecordFile(new File(path), callback);
    }

    public void setRecordFile(File file, MuxerCallback callback) {
        if (file == null) {
            // A null file becomes AV_<current millis>.mp4 in the external storage root.
            file = new File(Environment.getExternalStorageDirectory(), "AV_" + System.currentTimeMillis() + ".mp4");
            Log.e("EglCore", "setLocalRecordPath null, use " + file.getAbsolutePath());
        } else {
            LogUtils.debug("EglCore", "setLocalRecordPath " + file.getAbsolutePath());
        }

        outputFile = file;
        // Track mask: bit 1 (value 2) marks video and bit 0 (value 1) marks audio. Both encoders
        // give 3 and audio alone gives 1, so the encoders must be set before this call.
        int track = 0;
        if (videoEncoder != null) {
            track |= 1 << 1;
        }
        if (audioEncoder != null) {
            track |= 1;
        }
        muxer = new MuxerWriter(track, file);
        muxer.setCallback(callback);
        // The muxer becomes the sink and replaces any stream sink set earlier.
        this.callback = muxer;
    }

    public void setRtmpUrl(String url, LiveCallback callback) {
        // An empty or null URL is logged and leaves the current sink in place.
        if (TextUtils.isEmpty(url)) {
            Log.e("EglCore", "setRTMPUrl URL is null");
            return;
        }
        LiveThread rtmp = new LiveThread();
        rtmp.setUrl(url);
        rtmp.setCallback(callback);
        rtmpClient = rtmp;
        // The stream thread becomes the sink and replaces any muxer set earlier.
        this.callback = rtmp;
    }

    @Override
    public void onFormatChanged(short type, MediaFormat format) {
        if (callback != null) {
            callback.onFormatChanged(type, format);
        }
    }

    @Override
    public void onData(short type, ByteBuffer buf, MediaCodec.BufferInfo info) {
        if (callback != null) {
            callback.onData(type, buf, info);
        }
    }

    @Override
    public void onEndOfStream(short type) {
        if (callback != null) {
            callback.onEndOfStream(type);
        }
    }

    public void start() {
        // The stream thread starts before the encoders that feed it.
        if (rtmpClient != null) rtmpClient.start();
        if (videoEncoder != null) videoEncoder.start();
        if (audioEncoder != null) audioEncoder.start();
    }

    public void stop() {
        // Each part is quit and its field nulled, so a second stop does nothing.
        if (renderThread != null) {
            renderThread.quitSafely();
            renderThread = null;
        }
        if (videoEncoder != null) {
            videoEncoder.quitSafely();
            videoEncoder = null;
        }
        if (audioEncoder != null) {
            audioEncoder.quitSafely();
            audioEncoder = null;
        }
    }

    public static String typeName(short type) {
        // Only 2 maps to video; any other value, including the 1 sent by AudioEncoder, reads as
        // audio.
        return type == 2 ? "[Video]" : "[Audio]";
    }
}
