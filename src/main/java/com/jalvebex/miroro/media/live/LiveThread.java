/*
 * Streams encoded audio and video to an RTMP server from its own looper thread, taking codec
 * output through CodecCallback and passing it to RTMPDump. Two LiveHandler instances share one set
 * of message codes. The one on this thread's looper connects, sends headers and data, and closes.
 * The one on the main looper delivers onStart, onFrame, onError and onStop to the LiveCallback.
 * Codec config buffers are kept as headers so a reconnect can resend them, and sendData reconnects
 * after three seconds without send progress.
 */
package com.jalvebex.miroro.media.live;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.miroro.zues.utils.LogUtils;
import com.jalvebex.miroro.media.CodecCallback;
import com.jalvebex.miroro.media.LiveRecorder;
import com.jalvebex.miroro.rtmpdump.RTMPDump;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class LiveThread extends HandlerThread implements CodecCallback{
    private static final String TAG = "EglCore";
    private LiveHandler handler;
    private LiveHandler mainHandler;
    private String url;
    private LiveCallback callback;
    /**
     * Codec config buffers, kept so reconnect can resend them: type 1 is stored as videoHeader and
     * type 2 as audioHeader.
     */
    private byte[] videoHeader,audioHeader;
    /**
     * Bitwise OR of the types that reported a format; each end of stream clears its bit, and the
     * stream closes when the mask reaches 0.
     */
    private int trackMask = 0;
    private int connectCount = 0;//记录connect成功的次数，断开时逐次调用disconnect
    private long lastFeedback = 0;//记录sent的值上一次获取的值
    private long stallStartMs = 0;//发送卡顿开始的系统时间
    private final long stallTimeoutMs = 3 * 1000;//卡顿超过此时间点采取重连策略
    private int reconnectCount = 0; //执行重连的次数，超过3次则告诉java层网络异常

    public LiveThread() {
        super("LiveThread");
    }


    @Override
    protected void onLooperPrepared() {
        // Every RTMP connect and send runs on this looper, so it gets foreground priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        // handler needs this thread's looper, so it is created here; until then onData and
        // onEndOfStream skip sending because handler is null.
        handler = new LiveHandler(this.getLooper(), this);
        // The url is read when this message is handled, so setUrl must have been called by then.
        handler.requestConnect();
    }

    protected void shutdown() {
        sendCloseRequest();
    }

    private void sendCloseRequest() {
        if (handler != null) {
            handler.requestClose();
        }
    }

    @Override
    public boolean quit() {
        // Routes through quitSafely so the close request is queued before the looper stops.
        return quitSafely();
    }

    @Override
    public boolean quitSafely() {
        shutdown();
        // quitSafely still delivers messages that are already due, so the close queued by shutdown
        // runs release before the looper ends.
        return super.quitSafely();
    }

    public void setUrl(String inUrl) {
        this.url = inUrl;
    }

    public void setCallback(LiveCallback inCallback) {
        this.callback = inCallback;
    }

    @Override
    public void onFormatChanged(short inType, MediaFormat inFormat) {
        trackMask = (trackMask | inType);
    }

    @Override
    public void onData(short inType, ByteBuffer inByteBuffer,
                       MediaCodec.BufferInfo inBufferInfo) {
        // mainHandler is read once into a local because notifyStop on the main looper can set the
        // field to null. Frames are reported only after startConnection has created it.
        LiveHandler frameHandler = mainHandler;
        if (frameHandler != null) {
            frameHandler.sendFrame(inType);
        }
        // Type 1 goes out as track index 1 and every other type as 0; reconnect uses the same
        // numbering when it resends the cached headers.
        int trackIndex = (inType == 1) ? 1 : 0;
        // The bytes are copied so the queued message owns its own array after this callback
        // returns; reading also advances the buffer's position.
        byte[] outData = new byte[inByteBuffer.remaining()];
        inByteBuffer.get(outData, 0, outData.length);
        if ((inBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            if (inType == 1) {
                videoHeader = outData;
            } else if (inType == 2) {
                audioHeader = outData;
            }
            LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "get Header, buffer length:" + outData.length + ", size=" + inBufferInfo.size);
            if (handler != null) {
                // The length sent is inBufferInfo.size, not the array length.
                handler.sendHeader(outData, trackIndex, inBufferInfo.size);
            }
        } else {
            // Microseconds to milliseconds, truncated: 33366 us becomes 33 ms.
            long pts = inBufferInfo.presentationTimeUs / 1000;
            if (handler != null) {
                handler.sendData(outData, trackIndex, inBufferInfo.size, pts);
            }
        }
    }

    @Override
    public void onEndOfStream(short inType) {
        // Example: mask 3 and end of type 1 gives 2; a later end of type 2 gives 0 and the stream
        // closes.
        trackMask = trackMask & (~inType);
        LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "onEndOfStream is called, current:" + trackMask);
        if (trackMask == 0) {
            LogUtils.debug(TAG, LiveRecorder.typeName(inType) + "onEndOfStream is finish, stop");
            if (handler != null) {
                handler.requestClose();
            }
        }
    }

    private void startConnection() {
        // With an empty url nothing connects and mainHandler is never created, so onStart never
        // fires and frames are not reported.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is null");
            return;
        }
        // The connect result is not checked, so onStart is posted whether or not the server
        // accepted the connection.
        connect(url);
        mainHandler = new LiveHandler(Looper.getMainLooper(), this);
        mainHandler.requestStart();
    }

    /**
     * Runs on the looper for the close message: it disconnects, drops the cached headers, and
     * posts stop to the main looper, where notifyStop detaches mainHandler.
     */
    private void release() {
        disconnectAll();
        videoHeader = null;
        audioHeader = null;
        if (mainHandler != null) {
            mainHandler.requestStop();
        }
    }

    private synchronized boolean isConnected()
    {
        return connectCount > 0;
    }

    /**
     * Every earlier connection is dropped first, so after this returns connectCount is 0 or 1.
     */
    private synchronized boolean connect(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        //如果已经连接过了，先断开之前的连接
        disconnectAll();
        //try to connect
        boolean ret = RTMPDump.getInstance().jConnectServer(host);
        if(ret)
        {
            connectCount++;
        }
        LogUtils.debug(TAG, "connect... ret = " + ret + ", count=" + connectCount);
        return ret;
    }

    private synchronized void disconnectAll() {
        while (connectCount > 0)
        {
            RTMPDump.getInstance().disconnect();
            connectCount --;
            LogUtils.debug(TAG, "disconnect...");
        }

    }
    //超时重连，并重新发送已缓存的header
    private synchronized boolean reconnect() {
        //disconnect
        disconnectAll();
        // reconnect runs inside the synchronized sendData and takes the same monitor again, which
        // Java allows.
        reconnectCount ++;
        //重置卡顿起始时间
        stallStartMs = 0;
        // With lastFeedback at 0, the next delta in sendData is measured from zero.
        lastFeedback = 0;
        //try to connect
        boolean ret = connect(url);
        if(ret)
        {
            if (videoHeader != null) {
                // Headers go out video first (track 1), then audio (track 0); a nonzero native
                // result from either marks the reconnect as failed.
                ret = (sendHeader(videoHeader, 1, videoHeader.length) == 0);
            }
            if(ret && audioHeader != null)
            {
                ret = (sendHeader(audioHeader, 0, audioHeader.length) == 0);
            }
        }

        return ret;
    }

    /**
     * Returns -1 without calling native code when no connection is open.
     */
    private synchronized int sendHeader(byte[] buffer, int type, int size) {
        int ret = -1;
        if(isConnected()) {
            ret = RTMPDump.getInstance().sendHeader(buffer, type, size);
        }
        return ret;
    }

    private synchronized int sendData(byte[] data, int type, int size, long pts) {
        int ret = -1;
        if(isConnected())
        {
            ret = RTMPDump.getInstance().sendData(data, type, size, pts);
        }
        //get feedback
        long[] feedback = RTMPDump.getInstance().nativeGetSendFeedback();
        long sent = 0;
        if(feedback != null) {
            long total = feedback[0];
            sent = total - lastFeedback;
            if (sent < 0) sent = 0;
            lastFeedback = total;
        }
        //if not sending, should about to reconnect
        if(sent == 0)
        {
            long current = System.currentTimeMillis();
            // Example: the first zero delta at 10000 ms sets the start, and a data call at 13000
            // ms reaches the 3000 ms timeout and reconnects.
            if(stallStartMs == 0)
                stallStartMs = current;
            if(current - stallStartMs >= stallTimeoutMs)
            {
                boolean success = reconnect();
                //重连失败且已重连3次以上，告诉java层失败，停止推流
                if(!success && reconnectCount >= 3)
                {
                    // Clearing both values starts a new cycle, so continued stalls keep triggering
                    // reconnects and further errors.
                    reconnectCount = 0;
                    stallStartMs = 0;
                    //通知java层，停止推流
                    if (mainHandler != null) {
                        mainHandler.sendError(-1);
                    }
                }
            }
        }
        else
        {
            // Any progress ends the stall and clears the reconnect count.
            reconnectCount = 0;
            stallStartMs = 0;
        }
        return ret;
    }

    /**
     * Runs on the main looper through errorMsg; exceptions from the callback are logged so they do
     * not reach the looper.
     */
    private void notifyError(int error) {
        if (callback != null) {
            try {
                callback.onError(error);
            } catch (Exception e) {
                Log.e(TAG, "callback onStart", e);
            }
        }
    }

    private void notifyStart() {
        if (callback != null) {
            try {
                callback.onStart();
            } catch (Exception e) {
                Log.e(TAG, "callback onStart", e);
            }
        }
    }

    /**
     * Besides reporting onStop, it detaches mainHandler, so any later message still queued for it
     * is ignored in handleMessage.
     */
    private void notifyStop() {
        if (callback != null) {
            try {
                callback.onStop();
            } catch (Exception e) {
                Log.e(TAG, "callback onStop", e);
            }
        }
        if (mainHandler != null) {
            mainHandler.release();
            mainHandler = null;
        }
    }

    private void notifyFrame(short inType) {
        if (callback != null) {
            try {
                callback.onFrame(inType);
            } catch (Exception e) {
                Log.e(TAG, "callback onFrame", e);
            }
        }
    }

    /**
     * Serves both the worker looper and the main looper; what a message does depends only on its
     * what code, not on which instance sent it.
     */
    private static class LiveHandler extends Handler {
        private final int connectMsg, closeMsg, headerMsg, dataMsg, startMsg, stopMsg, frameMsg, errorMsg;
        /**
         * Weak, so queued messages do not keep the LiveThread alive; a cleared reference makes
         * handleMessage ignore the message.
         */
        private WeakReference<LiveThread> liveThreadRef = null;

        private LiveHandler(Looper looper, LiveThread liveThread) {
            super(looper);
            connectMsg = 1;
            closeMsg = 2;
            headerMsg = 3;
            dataMsg = 4;
            startMsg = 5;
            stopMsg = 6;
            frameMsg = 7;
            errorMsg = 8;
            liveThreadRef = new WeakReference<LiveThread>(liveThread);
        }

        public void release() {
            liveThreadRef.clear();
        }


        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            LiveThread liveThread = liveThreadRef.get();
            if (liveThread == null) {
                LogUtils.debug(TAG, "liveThread is null");
                return;
            }
            // case values match the message fields above
            switch (what) {
                case 1:
                    liveThread.startConnection();
                    break;
                case 2:
                    liveThread.release();
                    break;
                case 3:
                    // arg1 carries the track index and arg2 the byte count.
                    int type = inputMessage.arg1;
                    int length = inputMessage.arg2;
                    byte[] data = (byte[]) inputMessage.obj;
                    liveThread.sendHeader(data, type, length);
                    break;
                case 4:
                    type = inputMessage.arg1;
                    length = inputMessage.arg2;
                    // pts is a long and does not fit the int arguments of Message, so the buffer
                    // and pts travel in a map.
                    Map param = (Map) inputMessage.obj;
                    data = (byte[]) param.get("buffer");
                    long pts = (long) param.get("pts");
                    liveThread.sendData(data, type, length, pts);
                    break;
                case 5:
                    liveThread.notifyStart();
                    break;
                case 6:
                    liveThread.notifyStop();
                    break;
                case 7:
                    // The short sent by sendFrame arrives boxed as a Short and is unboxed here.
                    Short inType = (Short) inputMessage.obj;
                    liveThread.notifyFrame(inType);
                    break;
                case 8:
                    Integer error = (Integer) inputMessage.obj;
                    liveThread.notifyError(error);
                default:
                    break;

            }
        }

        public void requestClose() {
            // Pending header and data messages are discarded, so closing does not wait for queued
            // frames.
            removeCallbacksAndMessages(null);
            sendMessage(obtainMessage(closeMsg));
        }

        public void requestConnect() {
            sendMessage(obtainMessage(connectMsg));
        }

        public void sendHeader(byte[] buffer, int type, int byteSize) {
            sendMessage(obtainMessage(headerMsg, type, byteSize, buffer));
        }

        public void sendData(byte[] buffer, int type, int byteSize, long pts) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("buffer", buffer);
            param.put("pts", pts);
            sendMessage(obtainMessage(dataMsg, type, byteSize, param));
        }

        public void requestStop() {
            sendMessage(obtainMessage(stopMsg));
        }

        public void requestStart() {
            sendMessage(obtainMessage(startMsg));
        }

        public void sendFrame(short inType) {
            // The short is boxed to a Short and sent as the message object.
            sendMessage(obtainMessage(frameMsg, inType));
        }

        public void sendError(int error) {
            sendMessage(obtainMessage(errorMsg, error));
        }

    }
}
