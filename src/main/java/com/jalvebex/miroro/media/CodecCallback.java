/*
 * Sink for encoder output; type tells the streams apart, with 1 used by the audio encoder and 2
 * read as video by LiveRecorder.typeName.
 */
package com.jalvebex.miroro.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface CodecCallback {
    enum CodecState {
        IDLE(0),
        START(1),
        STOP(2);

        int code;

        CodecState(int code) {
            this.code = code;
        }
    }

    /**
     * 数据输出格式变化/回调 第一次执行的时候用来传递 CSD数据
     */
    void onFormatChanged(short type, MediaFormat format);

    /**
     * 数据编码输出回调
     */
    void onData(short type, ByteBuffer buf, MediaCodec.BufferInfo info);

    /**
     * 输出结束的时候回调
     */
    void onEndOfStream(short type);
}
