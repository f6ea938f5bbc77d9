/*
 * Wraps an Android MediaCodec video encoder that takes its frames through an input Surface, and
 * does all output draining on its own HandlerThread. Call prepare, then start. onLooperPrepared
 * starts the codec and creates the CodecHandler. After that, requestDrain and requestRelease queue
 * messages that run drainEncoder and releaseCodec on the encoder thread. Format changes, encoded
 * buffers and end of stream are forwarded to the CodecCallback.
 */
package com.jalvebex.miroro.media.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.miroro.zues.utils.LogUtils;
import com.jalvebex.miroro.media.CodecCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VideoEncoder extends HandlerThread implements CodecCallback
{
    private CodecCallback callback;

    private MediaCodec mediaCodec;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private Surface inputSurface;
    /**
     * Written on the encoder thread in onLooperPrepared and read from other threads. Until it is
     * set, requestDrain and requestRelease do nothing.
     */
    private volatile CodecHandler handler;

    private VideoProfile profile;

    public VideoEncoder()
    {
        this("VideoCodec");
    }

    private VideoEncoder(String name)
    {
        super(name);
    }

    @Override
    protected void onLooperPrepared()
    {
        // Runs once the new thread's looper exists, so prepare must come before start for the
        // codec to be started here.
        if (null != mediaCodec)
            mediaCodec.start();
        handler = new CodecHandler(getLooper(), this);
    }

    /**
     * Builds the encoder format from the profile and creates the Surface that frames are rendered
     * into. If creating the encoder throws IOException, the error is logged and mediaCodec and
     * profile keep their previous values.
     */
    public void prepare(VideoProfile profile)
    {
        try
        {
            MediaFormat format = MediaFormat.createVideoFormat(profile.getMimeType(), profile.getWidth(), profile.getHeight());
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, profile.getColorFormat());
            format.setInteger(MediaFormat.KEY_BIT_RATE, profile.getBitrate());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, profile.getFrameRate());
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, profile.getIFrameInterval());

            mediaCodec = MediaCodec.createEncoderByType(profile.getMimeType());
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // MediaCodec only allows createInputSurface between configure and start, which is why
            // it sits here and not after the codec starts.
            inputSurface = mediaCodec.createInputSurface();

            this.profile = profile;
        }
        catch (IOException e)
        {
            Log.e("EglCore", "prepareCodec", e);
        }
    }

    protected void releaseAsync()
    {
        requestRelease();
    }

    public boolean quit()
    {
        return quitSafely();
    }

    @Override
    public boolean quitSafely()
    {
        // The release message is queued before quitting. quitSafely still handles messages that
        // are already due, so the final drain and release run before the looper stops.
        releaseAsync();
        return super.quitSafely();
    }

    public Surface getSurface()
    {
        return inputSurface;
    }

    public void setCallback(CodecCallback callback)
    {
        this.callback = callback;
    }

    public void requestRelease()
    {
        if (handler != null)
            handler.sendRelease();
    }

    /**
     * Stops, then releases, the codec and nulls it, so a later call skips the codec. The Surface
     * is released after the codec that created it.
     */
    private void releaseCodec()
    {
        if (null != mediaCodec)
        {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
        if (null != inputSurface)
        {
            inputSurface.release();
        }
    }

    public void requestDrain(boolean endOfStream)
    {

        if (handler != null)
            handler.sendDrain(endOfStream);
    }

    public void drain()
    {
        requestDrain(false);
    }

    /**
     * Polls the codec without blocking (timeout 0) and returns the last buffer's presentation time
     * in nanoseconds, or 0 if no buffer came out. With endOfStream true, it first signals end of
     * input, then polls until a buffer carries the end-of-stream flag, and finally reports
     * onEndOfStream.
     */
    public long drainEncoder(boolean endOfStream)
    {
        if (endOfStream)
        {
            mediaCodec.signalEndOfInputStream();
        }

        int bufferIndex;
        ByteBuffer buffer;
        long dts = 0;
        while (true)
        {

            bufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            ByteBuffer[] encoderOutputBuffers = mediaCodec.getOutputBuffers();
            if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                encoderOutputBuffers = mediaCodec.getOutputBuffers();
                continue;
            }


            if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                // Every callback from this encoder passes type 2. The output format comes before
                // the first data buffer.
                onFormatChanged((short) 2, mediaCodec.getOutputFormat());
                continue;
            }

            // No output is ready. A normal drain ends here, while an end-of-stream drain sleeps 10
            // ms and polls again until the flagged buffer appears.
            if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
                if (!endOfStream)
                {
                    break;      // out of while
                }
                else
                {
                    LogUtils.debug("EglCore", "VideoEncoderCore.drainEncoder : wait for eos");
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    continue;
                }
            if (bufferIndex < 0)
            {
                LogUtils.warn("EglCore", "VideoEncoderCore.drainEncoder : bufferIndex < 0");
                continue;
            }
            else
                buffer = encoderOutputBuffers[bufferIndex];
            if (buffer != null)
            {
                // Narrows the buffer to the encoded bytes. offset is then zeroed because the
                // position already includes it, so a consumer adding bufferInfo.offset does not
                // skip bytes twice.
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
                bufferInfo.offset = 0;
            }
            // Converts microseconds to nanoseconds, e.g. 40000 becomes 40000000.
            dts = bufferInfo.presentationTimeUs * 1000;
            // The buffer goes back to the codec right after this call, so a callback must copy any
            // bytes it keeps before returning.
            onData((short) 2, buffer, bufferInfo);
            mediaCodec.releaseOutputBuffer(bufferIndex, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
            {
                if (!endOfStream)
                    LogUtils.warn("EglCore", "Video drainEncoder : reached end of stream unexpectedly");
                else
                    LogUtils.debug("EglCore", "Video drainEncoder : end of stream reached");
                break;      // out of while
            }
        }

        if (endOfStream)
            onEndOfStream((short) 2);
        return dts;
    }

    /**
     * Each of the three callbacks logs listener exceptions instead of rethrowing them, so a
     * failing listener cannot leave drainEncoder before the output buffer is released.
     */
    @Override
    public void onFormatChanged(short type, MediaFormat format)
    {
        if (callback != null)
            try
            {
                callback.onFormatChanged(type, format);
            }
            catch (Exception e)
            {
                Log.e("EglCore", "Video Callback onFormat", e);
            }
    }

    @Override
    public void onData(short type, ByteBuffer outByteBuffer, MediaCodec.BufferInfo outBufferInfo)
    {
        if (callback != null)
            try
            {
                callback.onData(type, outByteBuffer, outBufferInfo);
            }
            catch (Exception e)
            {
                Log.e("EglCore", "Video Callback onDrain", e);
            }
    }

    @Override
    public void onEndOfStream(short type)
    {
        if (callback != null)
            try
            {
                callback.onEndOfStream(type);
            }
            catch (Exception e)
            {
                Log.e("EglCore", "Video Callback onEndOfStream", e);
            }
    }


    /**
     * Runs on the encoder thread's looper and holds the encoder only weakly, so a queued message
     * does not keep it reachable. If the encoder is gone, the message is dropped with a warning.
     */
    private static class CodecHandler extends Handler
    {
        private final static int MSG_RELEASE = 0;
        private final static int MSG_DRAIN_ENCODER = 1;


        private WeakReference<VideoEncoder> ownerRef;

        public CodecHandler(Looper looper, VideoEncoder encoder)
        {
            super(looper);
            ownerRef = new WeakReference<VideoEncoder>(encoder);
        }

        @Override
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            VideoEncoder encoder = ownerRef.get();
            if (null == encoder)
            {
                LogUtils.warn("EglCore", "VideoCodecHandler: VideoCodec null");
                return;
            }
            switch (what)
            {
                // Drains to end of stream before stopping the codec, so the last frames reach the
                // callback. An exception in either step is logged.
                case MSG_RELEASE:
                    try
                    {
                        encoder.drainEncoder(true);
                        encoder.releaseCodec();
                    }
                    catch (Exception e)
                    {
                        Log.e("EglCore", "MSG_RELEASE", e);
                    }
                    break;
                case MSG_DRAIN_ENCODER:
                    try
                    {
                        encoder.drainEncoder(Boolean.TRUE.equals(msg.obj));
                    }
                    catch (Exception e)
                    {
                        Log.e("EglCore", "MSG_DRAIN_ENCODER", e);
                    }
                    break;
            }
        }

        /**
         * Clears every pending message first, so queued drains never run after the codec is
         * released.
         */
        public void sendRelease()
        {
            removeCallbacksAndMessages(null);
            sendMessage(obtainMessage(MSG_RELEASE));
        }

        public void sendDrain(boolean endofStream)
        {
            sendMessage(obtainMessage(MSG_DRAIN_ENCODER, endofStream));
        }
    }
}
