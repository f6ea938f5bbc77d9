/*
 * Captures microphone PCM and encodes it with MediaCodec on this HandlerThread, passing output to
 * a CodecCallback as stream type 1. prepareCodec must run first to create the recorder and codec.
 * start() then runs the looper, and onLooperPrepared creates the EncodeHandler, starts capture and
 * codec, and posts the first step. Each step feeds one input buffer and drains the ready output,
 * then posts the next step, until a stop is posted. quitSafely posts that stop: it clears pending
 * steps, queues a final end-of-stream buffer, drains, and releases codec and recorder before the
 * looper ends.
 */
package com.jalvebex.miroro.media.audio;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.miroro.zues.utils.LogUtils;
import com.jalvebex.miroro.media.CodecCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 音频编码器
 * <p><p>
 * 将压缩数据，包括压缩速率和方式，封装到{@link MediaFormat}中。
 */
public class AudioEncoder extends HandlerThread implements CodecCallback {
    private AudioRecord audioRecord;

    /**
     * Null when creation failed or when codec.start threw in startRecord.
     */
    private MediaCodec codec;

    private AudioConfig config;

    private EncodeHandler handler;

    /**
     * Set while stopping when the end-of-stream flag could not be queued.
     * drainOutput then stops waiting for an end-of-stream output.
     */
    private boolean endOfStream = false;

    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Timestamps are made up rather than read from a clock: they start at 0 and grow by
     * frameDurationUs for each queued buffer.
     */
    private long presentationTimeUs = 0;
    private int frameDurationUs = 0;
    private int bytesPerSecond = 0;

    private CodecCallback callback;

    /**
     * This single BufferInfo is reused by every dequeueOutputBuffer call, so sinks see it change
     * on each output.
     */
    private AudioEncoder(String name) {
        super(name);
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public AudioEncoder() {
        this("AudioCodec");
    }

    public void prepareCodec(AudioConfig config) {
        if (config == null) {
            Log.e("EglCore", "prepareCodec config is null, use DEFAULT");
            config = AudioConfig.DEFAULT;
        }
        this.config = config;
        final int sampleRate = this.config.getSampleRate();
        final int channelConfig = this.config.getChannelConfig();
        final int audioEncoding = this.config.getAudioEncoding();
        final int bufferSize = this.config.getBufferSize();
        final String mimeType = this.config.getMimeType();
        final int channelsForConfig = this.config.getChannelsForConfig();
        final int bitRate = this.config.getBitRate();

        // With the defaults this is 44100 × 1 × 2 = 88200 bytes per second.
        this.bytesPerSecond = sampleRate * channelsForConfig * config.getBytesPerSample();

        // Rounds the recorder's minimum buffer up to a multiple of bufferSize. For example, a
        // minimum of 3528 with bufferSize 2048 gives ceil(1.72) = 2, so the buffer is 4096.
        int chunkSize = (int) Math.ceil((float) AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding) / bufferSize) * bufferSize;
        // create the audio recording object
        try {
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioEncoding, chunkSize);
        } catch (IllegalArgumentException e) {
            Log.e("EglCore", "AudioRecord", e);
            // With no recorder, startRecord logs and never schedules the encode loop.
            this.audioRecord = null;
        }

        // The rounded size is written back into the config, which may be the shared DEFAULT.
        this.config.setChunkSize(chunkSize);

        final MediaFormat audioFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, channelsForConfig);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        try {
            this.codec = MediaCodec.createEncoderByType(mimeType);
            this.codec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            Log.e("EglCore", "createEncoder", e);
            this.codec = null;
        }
    }

    @Override
    protected void onLooperPrepared() {
        // The handler exists only from here on, so a stop requested before the looper is ready
        // finds it null and is dropped.
        handler = new EncodeHandler(getLooper(),this);
        startRecord();
    }

    protected void requestStop() {
        sendStopMessage();
    }

    @Override
    public boolean quit() {
        // quit is routed to quitSafely, so both paths post the stop message first.
        return quitSafely();
    }

    @Override
    public boolean quitSafely() {
        // The stop message is queued before super.quitSafely, so the looper still handles it
        // before exiting.
        requestStop();
        return super.quitSafely();
    }

    private void startRecord() {
        LogUtils.debug("EglCore","audio record startRecord");
        if (null != codec && null != audioRecord) {
            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                Log.e("EglCore", "startRecording", e);
                audioRecord.release();
                audioRecord = null;
            }

            try {
                codec.start();
            } catch (Exception e) {
                Log.e("EglCore", "startEncoder", e);
                codec.release();
                codec = null;
            }

            // Posts the first step; each step then posts the next.
            scheduleEncodeLoop();
        } else {
            Log.e("EglCore", "Record/Codec is null,"+ audioRecord +"/"+ codec);
        }
    }

    private void scheduleEncodeLoop() {
        if (handler != null) {
            handler.requestEncodeStep();
        }
    }

    private void encodeStep(boolean endOfStream) {
        offerInput(endOfStream);
        drainOutput(endOfStream);
    }

    private void offerInput(boolean endOfStream) {
        try {
            // A timeout of 0 does not wait, so when no input buffer is free this step feeds
            // nothing.
            int bufferIndex = codec.dequeueInputBuffer(0);
            if (bufferIndex >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffers()[bufferIndex];
                int audioSize = audioRecord.read(inputBuffer, inputBuffer.remaining());
                if (audioSize != AudioRecord.ERROR_INVALID_OPERATION && audioSize != AudioRecord.ERROR_BAD_VALUE) {
                    // Note: 结束编码的时候发送BUFFER_FLAG_END_OF_STREAM表示结束编码
                    int flags = endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
                    // The end-of-stream flag rides on the last real chunk of audio rather than on
                    // an empty buffer.
                    codec.queueInputBuffer(bufferIndex, 0, audioSize, presentationTimeUs, flags);
                    // 根据首帧音频数据计算每帧时长
                    if (frameDurationUs == 0) {
                        // Set once from the first accepted read. For example, 4096 bytes / 88200
                        // bytes per second gives about 46439 µs, which is then added for every
                        // later buffer, whatever its size.
                        frameDurationUs = (int) ((audioSize / (float) bytesPerSecond) * 1000000.0f);
                    }
                    presentationTimeUs += frameDurationUs;
                } else {
                    LogUtils.warn("EglCore", "offerEncoder : error audioSize = " + audioSize);
                    // A failed final read means end-of-stream was never queued, so the flag tells
                    // drainOutput not to wait for it.
                    if (endOfStream) this.endOfStream = true;
                }
            } else if (endOfStream) {
                // 告知结束
                this.endOfStream = true;
            }
        } catch (Exception e) {
            Log.e("EglCore", "_offerEncoder", e);
            if (endOfStream) this.endOfStream = true;
        }
    }

    private void drainOutput(boolean endOfStream) {
        while (true) {
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A format change is forwarded, and the loop keeps polling for data.
                this.onFormatChanged((short) 1, codec.getOutputFormat());
            } else {
                if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The array is fetched again on every pass anyway; continue just moves on to
                    // the next dequeue.
                    outputBuffers = codec.getOutputBuffers();
                    continue;
                }

                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // In normal steps an empty output ends the drain. During stop it keeps polling
                    // until the end-of-stream output arrives, unless offerInput found that it
                    // could not be queued.
                    if (!endOfStream || this.endOfStream) {
                        break;
                    }
                    continue;
                }
                if (outputIndex < 0) {
                    LogUtils.warn("EglCore", "AudioEncoderCore.drainEncoder : bufferIndex < 0 ");
                    continue;
                }

                ByteBuffer outputBuffer = outputBuffers[outputIndex];
                if (null != outputBuffer) {
                    // Narrows the buffer to the valid bytes; offset is then set to 0 because
                    // position now marks the start of the data.
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    bufferInfo.offset = 0;
                }
                // The sink must use or copy the bytes before the next line hands the buffer back
                // to the codec, which is why EncodedFrame copies.
                onData((short) 1, outputBuffer, bufferInfo);

                codec.releaseOutputBuffer(outputIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        LogUtils.warn("EglCore", "Audio drainEncoder : reached end of stream unexpectedly");
                    } else {
                        LogUtils.debug("EglCore", "Audio drainEncoder : end of stream reached");
                    }
                    break;      // out of while
                }
            }
        }
        // During stop this fires once after the loop, even if no end-of-stream output ever came.
        if (endOfStream) onEndOfStream((short) 1);
    }

    /**
     * stop record
     */
    private void sendStopMessage() {
        if (handler != null) {
            handler.requestStop();
        }
    }

    /**
     * 释放编码器
     */
    private void releaseCodec() {
        // The codec is stopped and released before the recorder, and both fields are nulled.
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    public void setCallback(CodecCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFormatChanged(short type, MediaFormat format) {
        // Exceptions from the sink are logged and swallowed here and in the two methods below, so
        // a failing sink does not end message handling on this thread.
        if (callback != null) {
            try {
                callback.onFormatChanged(type, format);
            } catch (Exception e) {
                Log.e("EglCore", "Audio Callback onFormat", e);
            }
        }
    }

    @Override
    public void onData(short type, ByteBuffer buf, MediaCodec.BufferInfo info) {
        if (callback != null) {
            try {
                callback.onData(type, buf, info);
            } catch (Exception e) {
                Log.e("EglCore", "Audio Callback onDrain", e);
            }
        }
    }

    @Override
    public void onEndOfStream(short type) {
        if (callback != null) {
            try {
                callback.onEndOfStream(type);
            } catch (Exception e) {
                Log.e("EglCore", "Audio Callback onEndOfStream", e);
            }
        }
    }


    /**
     * Holds the encoder through a WeakReference; once the encoder is collected, each message is
     * logged and dropped.
     */
    private static class EncodeHandler extends Handler {
        private final int MSG_ENCODE_STEP = 0x01;
        private final int MSG_DRAIN = 0x02;
        private final int MSG_STOP = 0x03;
        private final int MSG_OFFER = 0x04;
        /**
         * Guarded by this handler's lock; once true, no further steps can be queued.
         */
        private boolean stopPosted = false;
        private WeakReference<AudioEncoder> encoderRef;

        public EncodeHandler(Looper looper, AudioEncoder encoder) {
            super(looper);
            this.encoderRef = new WeakReference<AudioEncoder>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            AudioEncoder audioCodec = encoderRef.get();

            if (audioCodec == null) {
                Log.e("EglCore", "AudioCodec is null");
                return;
            }

            switch (what) {
                case MSG_ENCODE_STEP:
                    // Each step posts the next one, so the loop runs back to back and is paced
                    // only by the message queue.
                    audioCodec.encodeStep(false);
                    audioCodec.scheduleEncodeLoop();
                    break;
                case MSG_DRAIN:
                    audioCodec.drainOutput(false);
                    break;
                case MSG_STOP:
                    // The final step runs with end-of-stream only when a codec exists, then codec
                    // and recorder are released.
                    if (audioCodec.codec != null) audioCodec.encodeStep(true);
                    audioCodec.releaseCodec();
                    break;
                case MSG_OFFER:
                    audioCodec.offerInput(false);
                    break;
            }

        }


        public void requestStop() {
            // Sets the flag, removes every pending step and posts the stop under the same lock
            // that requestEncodeStep checks. Stop is then the last message handled, and a second
            // request does nothing.
            synchronized (this) {
                if (stopPosted) return;
                stopPosted = true;
                removeCallbacksAndMessages(null);
                sendMessage(this.obtainMessage(MSG_STOP));
            }
        }

        public void requestEncodeStep() {
            synchronized (this) {
                if (stopPosted) return;
                sendMessage(this.obtainMessage(MSG_ENCODE_STEP));
            }
        }
    }
}
