/*
 * Writes encoded video and audio received through CodecCallback into an MP4 file with MediaMuxer.
 * Format changes add tracks while state is IDLE; once the OR of reported types equals
 * targetTracks, the muxer starts and state becomes START. Frames that arrive earlier are cached,
 * then flushed (video before audio) ahead of the first frame received after the start. When every
 * reported type has ended, a started muxer is stopped and onFinished gets the path. Otherwise the
 * muxer is released and the file deleted. Either way state ends as STOP.
 */
package com.jalvebex.miroro.media.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.Log;

import com.miroro.zues.utils.LogUtils;
import com.jalvebex.miroro.media.CodecCallback;
import com.jalvebex.miroro.media.EncodedFrame;
import com.jalvebex.miroro.media.LiveRecorder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MuxerWriter implements CodecCallback {

    private static final String TAG = "EglCore";
    /**
     * Moves from IDLE to START when the muxer starts, and to STOP when all tracks have ended; read
     * and written under lock.
     */
    private CodecState state = CodecState.IDLE;
    private final Object lock = new Object();
    private MediaMuxer muxer;
    private MuxerCallback callback;
    /**
     * The trackMask value that starts the muxer: 3 needs both video 2 and audio 1, 2 needs video
     * only.
     */
    private int targetTracks = 3;
    private int trackMask = 0;
    /**
     * -1 means no track was added or its stream has ended; writeSample skips samples for that
     * type.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    /**
     * Filled only while state is IDLE and emptied on the first onData after the start.
     */
    private volatile List<EncodedFrame> cachedVideo = new CopyOnWriteArrayList<EncodedFrame>();
    private volatile List<EncodedFrame> cachedAudio = new CopyOnWriteArrayList<EncodedFrame>();
    private File outputFile;
    /**
     * Presentation time of the last video sample written; later video must not be earlier than it.
     */
    private long lastVideoTimestamp = 0;


    public MuxerWriter(int inTargetTracks, File inFile) {
        targetTracks = inTargetTracks;
        outputFile = inFile;
        if (outputFile == null) {
            // With no file given, a timestamped MP4 in external storage is used.
            outputFile = new File(Environment.getExternalStorageDirectory(), "MuxerThread_" + System.currentTimeMillis() + ".mp4");
            Log.e(TAG, "File is null, use default path : " + outputFile.getAbsolutePath());
        }
        try {
            // If creation throws, muxer stays null; addTrack then throws NullPointerException,
            // which onFormatChanged catches, so the muxer never starts and onEndOfStream deletes
            // the file.
            muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "MediaMuxer create failure", e);
        }
        trackMask = 0;
    }

    public void setCallback(MuxerCallback inCallback) {
        this.callback = inCallback;
    }

    @Override
    public void onFormatChanged(short inType, MediaFormat inFormat) {
        synchronized (lock) {
            // MediaMuxer accepts tracks only before start, so formats after IDLE are ignored.
            if (state != CodecState.IDLE) {
                Log.e(TAG, LiveRecorder.typeName(inType) + "onFormat is called, state is not idle :" + state);
                return;
            }
            trackMask = (trackMask | inType);
            LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "onFormat is called, current/target:" + trackMask + "/" + targetTracks);
            try {
                if (inType == 2) {
                    videoTrackIndex = muxer.addTrack(inFormat);
                } else if (inType == 1) {
                    audioTrackIndex = muxer.addTrack(inFormat);
                }
                // Example with targetTracks 3: a format of type 2 gives mask 2 and no start; a
                // later type 1 gives 3 and starts the muxer.
                if (trackMask == targetTracks) {
                    LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "onFormat is finish, start");
                    // With a null muxer, state stays IDLE and frames keep being cached, although
                    // onStarted is still called.
                    if (muxer != null) {
                        muxer.start();
                        state = CodecState.START;
                    }
                    if (callback != null) {
                        try {
                            callback.onStarted();
                        } catch (Exception e) {
                            Log.e(TAG, "muxer start", e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, LiveRecorder.typeName(inType) + "onFormat", e);
            }
        }

    }

    @Override
    public void onData(short inType, ByteBuffer inByteBuffer,
                       MediaCodec.BufferInfo inBufferInfo) {
        synchronized (lock) {
            if (state == CodecState.IDLE) {
                EncodedFrame frame = EncodedFrame.of(inByteBuffer, inBufferInfo);
                LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "onDrain is called, cache it : " + frame);
                // Type 2 is cached as video; every other type goes to the audio cache.
                if (inType == 2) {
                    cachedVideo.add(frame);
                } else {
                    cachedAudio.add(frame);
                }
                return;
            }
            // After STOP, frames are logged and dropped.
            if (state != CodecState.START) {
                Log.e(TAG, LiveRecorder.typeName(inType) + "onDrain is called, state is not start : " + state);
                return;
            }
            // All cached video is written before any cached audio, then the current frame follows.
            if (cachedVideo.size() > 0 || cachedAudio.size() > 0) {
                for (EncodedFrame f : cachedVideo) {
                    writeSample((short) 2, f.getBuffer(), f.bufferInfo);
                    LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "writeSampleData cache " + f);
                }
                cachedVideo.clear();

                for (EncodedFrame f : cachedAudio) {
                    writeSample((short) 1, f.getBuffer(), f.bufferInfo);
                    LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "writeSampleData cache:" + f.bufferInfo.presentationTimeUs + ", size:" + f.bufferInfo.size + ", flags:" + f.bufferInfo.flags);
                }
                cachedAudio.clear();
            }
            writeSample(inType, inByteBuffer, inBufferInfo);
        }
    }

    private void writeSample(short inType, ByteBuffer inByteBuffer, MediaCodec.BufferInfo inBufferInfo) {
        // Empty or missing buffers, unknown types, ended tracks and a null muxer are skipped
        // silently.
        if (inBufferInfo.size <= 0 || inByteBuffer == null) {
            return;
        }
        LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "writeSampleData timestamp= " + inBufferInfo.presentationTimeUs);
        int trackIndex = -1;
        if (inType == 2) {
            trackIndex = videoTrackIndex;
        } else if (inType == 1) {
            trackIndex = audioTrackIndex;
        }
        if (trackIndex < 0 || muxer == null) {
            return;
        }
        // Codec config buffers are never written as samples.
        if ((inBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        if (inType == 2) {
            // Example: with last 66000 us, a frame at 33000 us or at 0 is dropped, while one at
            // 66000 us is written.
            if (lastVideoTimestamp > inBufferInfo.presentationTimeUs || inBufferInfo.presentationTimeUs == 0) {
                Log.e(TAG, LiveRecorder.typeName(inType) + "onDrain drop frame LastTimestampUs=" + lastVideoTimestamp + ",presentationTimeUs=" + inBufferInfo.presentationTimeUs);
                return;
            }
        }
        try {
            muxer.writeSampleData(trackIndex, inByteBuffer, inBufferInfo);
            if (inType == 2) {
                // Updated only after a successful write, so a failed write does not move the
                // ordering check.
                lastVideoTimestamp = inBufferInfo.presentationTimeUs;
            }
        } catch (Exception e) {
            Log.e(TAG, LiveRecorder.typeName(inType) + "onDrain", e);
        }


    }

    @Override
    public void onEndOfStream(short inType) {
        // Clearing the bit and the track index makes later samples of this type be skipped even
        // before all streams end.
        trackMask = trackMask & (~inType);
        LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "onEndOfStream is called, current:" + trackMask);
        if (inType == 2) {
            videoTrackIndex = -1;
        } else if (inType == 1) {
            audioTrackIndex = -1;
        }
        // Example: mask 3 with type 2 ending gives 1, and type 1 ending then gives 0 and finalises
        // the file.
        if (trackMask == 0) {
            synchronized (lock) {
                if (state == CodecState.START) {
                    LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "onEndOfStream is finish, stop");
                    if (muxer != null) {
                        try {
                            muxer.stop();
                        } catch (Exception e) {
                            Log.e(TAG, "onEndOfStream", e);
                        } finally {
                            muxer.release();
                            muxer = null;
                        }
                    }
                    if (callback != null) {
                        try {
                            callback.onFinished(outputFile.getAbsolutePath());
                        } catch (Exception e) {
                            Log.e(TAG, "muxer stop", e);
                        }
                    }
                } else {
                    // The muxer never started, so nothing usable was written and the file is
                    // removed.
                    if (muxer != null) {
                        muxer.release();
                        muxer = null;
                    }
                    if (outputFile != null && outputFile.exists()) {
                        outputFile.delete();
                    }
                    Log.e(TAG, LiveRecorder.typeName(inType) + "onEndOfStream is finish, is not start:" + state + ", file exists : " + (outputFile != null && outputFile.exists()));
                }
                // STOP makes later onData calls drop frames and onFormatChanged calls return
                // early.
                state = CodecState.STOP;
            }

        }
    }

}
