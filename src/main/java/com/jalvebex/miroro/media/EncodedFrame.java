/*
 * Holds a detached copy of one encoded buffer and its BufferInfo, so a frame can outlive the codec
 * buffer it came from. A codec may reuse that buffer once it is released.
 */
package com.jalvebex.miroro.media;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * 编码帧数据
 */
public class EncodedFrame {
    private byte[] data;
    public MediaCodec.BufferInfo bufferInfo;

    private EncodedFrame() {
    }

    /**
     * With a null buffer or info nothing is copied, so getBuffer returns null and toString returns
     * "Null".
     */
    private EncodedFrame(ByteBuffer buf, MediaCodec.BufferInfo info) {
        copyFrom(buf, info);
    }

    private void copyFrom(ByteBuffer buf, MediaCodec.BufferInfo info) {
        if (buf == null || info == null) {
            return;
        }
        // Copies only the bytes between position and limit, which moves buf's position to its
        // limit.
        this.data = new byte[buf.remaining()];
        buf.get(data, 0, data.length);
        bufferInfo = new MediaCodec.BufferInfo();
        // The offset is copied as it stands, while data itself always starts at index 0.
        bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
    }

    public ByteBuffer getBuffer() {
        if (data != null) {
            // Each call wraps the same array in a new buffer at position 0, so writes through one
            // buffer show in the others.
            return ByteBuffer.wrap(data);
        }
        return null;
    }

    public static EncodedFrame of(ByteBuffer buf, MediaCodec.BufferInfo info) {
        return new EncodedFrame(buf, info);
    }

    @Override
    public String toString() {
        if (bufferInfo != null) {
            return "presentationTimeUs:" + bufferInfo.presentationTimeUs
                    + ", size:" + bufferInfo.size
                    + ", flags:" + bufferInfo.flags;
        } else {
            return "Null";
        }
    }
}
