/*
 * Feeds raw frames, one call at a time, to a MediaCodec AVC encoder and appends each encoded
 * output buffer to a file. The constructor creates the file and configures and starts the codec,
 * encodeFrame queues one frame and writes whatever output is ready at once, and close sends end of
 * stream and drains the rest. All three share the codec and output stream fields, so calls must
 * follow that order on one instance.
 */
package com.jalvebex.unity3d.camera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;

import com.jalvebex.unity3d.unity.UnityBridgeTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes raw YUV frames to H.264 with MediaCodec. The encoder's output bytes are written straight,
 * without a muxing step, to a raw H.264 stream: a .h264 file in Download.
 */
public class Mp4Encoder {
    /**
     * These defaults are always overwritten by the constructor.
     */
    private int width = 320;
    private int height = 240;

    private BufferedOutputStream outputStream;

    private MediaCodec mediaCodec;

    public Mp4Encoder(int width, int height) {

        Log.i("Mp4Encoder", "initialized: " + width + " " + height);
        this.width = width;
        this.height = height;
        // The file is placed in the Download folder of external storage and named by the string
        // from UnityBridgeTool.GetMillStampNowAnd2String().
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + UnityBridgeTool.GetMillStampNowAnd2String() + ".h264");

        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(f));
            Log.i("Mp4Encoder", "outputStream initialized");
            mediaCodec = MediaCodec.createEncoderByType("video/avc");
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    this.width, this.height);
            // At 125000 bits per second and 15 frames per second, the average budget is about 8333
            // bits, roughly 1 KB, per frame; the key-frame interval is given in seconds, so a key
            // frame comes every 5 seconds.
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 125000);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            // encodeFrame copies frame bytes unchanged, so callers must pass frames whose size and
            // layout the codec accepts for this width and height.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            Log.i("Mp4Encoder", "mediaCodec.start()");
        } catch (Exception e) {
            // A failure here is only logged; fields left null then make later calls throw, and
            // those exceptions are caught and logged as well.
            e.printStackTrace();
            Log.e("Mp4Encoder", "e: " + e.getMessage());
        }
    }


    /**
     * Signals end of stream and drains the remaining output, stops and releases the codec, then
     * flushes and closes the file. The file is closed even if a codec step fails.
     */
    public void close() {
        try {
            try {
                // A timeout of -1 blocks until an input buffer is free; the empty buffer carries
                // only the end-of-stream flag.
                int eosIndex = mediaCodec.dequeueInputBuffer(-1);
                if (eosIndex >= 0) {
                    mediaCodec.queueInputBuffer(eosIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    while (true) {
                        // Each dequeue blocks with no timeout, and the loop ends only when a
                        // buffer flagged end of stream has been written; other status codes loop
                        // again.
                        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, -1);
                        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = mediaCodec.getOutputBuffers();
                        } else if (outputBufferIndex >= 0) {
                            // Exactly bufferInfo.size bytes are copied out of the codec buffer and
                            // written to the file.
                            byte[] outData = new byte[bufferInfo.size];
                            outputBuffers[outputBufferIndex].get(outData);
                            outputStream.write(outData, 0, outData.length);
                            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                break;
                            }
                        }
                    }
                }
                mediaCodec.stop();
                mediaCodec.release();
            } finally {
                outputStream.close();
            }
            Log.i("Mp4Encoder", "mediaCodec.close()");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Mp4Encoder", "e: " + e.getMessage());
        }
    }


    public void encodeFrame(byte[] data) {
        try {
            Log.i("Mp4Encoder", "input：" + data.length);
            // The older buffer-array API is used; the arrays are indexed by the values that
            // dequeueInputBuffer and dequeueOutputBuffer return.
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            // Blocks until an input buffer is free; a frame larger than that buffer makes put
            // throw, which the catch below logs.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(data);
                // Every frame is queued with a presentation time of 0.
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, data.length, 0, 0);
            } else {
                Log.e("Mp4Encoder: ", "inputBufferIndex < 0");
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            byte[] outData;
            // A timeout of 0 makes this non-blocking: only output that is ready now is written,
            // and later output is written on the next call or by close.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            if (outputBufferIndex < 0) {
                Log.e("Mp4Encoder: ", "outputBufferIndex < 0");
            }

            // Any negative status, such as no output yet or a format change, ends the loop.
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);
                outputStream.write(outData, 0, outData.length);
                Log.e("AvcEncoder", outData.length + " bytes written");
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Mp4Encoder", "e: " + e.getMessage());
        }
    }
}
