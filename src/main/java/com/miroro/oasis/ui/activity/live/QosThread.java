/*
 * Reports push-stream quality to the server in three stages: a start report, a process report
 * every five seconds on this thread's own looper, and an end report. Shared static params go with
 * every report: the app key, device model, and live values copied by setLiveParams, so
 * setLiveParams needs to run before reportStart. reportStart resets the sequence and starts the
 * thread. Once the looper is ready, a QosHandler sends the first process report and keeps
 * rescheduling it. reportEnd sends the end report, removes queued messages, clears the handler's
 * reference and quits the looper.
 */
package com.miroro.oasis.ui.activity.live;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class QosThread extends HandlerThread {

    /**
     * Numbers the process reports; reportStart resets it, so the first report gets 1, the next 2,
     * and so on.
     */
    private AtomicInteger sequence = new AtomicInteger(1);

    /**
     * Static, so every instance sends the same values, and setLiveParams changes them for all
     * later reports.
     */
    private static final Map<String, String> params = new HashMap<>();

    private QosHandler handler;

    static {
        params.put("appkey", "CSRecAndroid");
        params.put("modelName", Build.MODEL);

    }


    public QosThread() {
        super("LiveQos");
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // The handler exists only once the looper is ready, so handler is null before then;
        // reportEnd checks for that.
        handler = new QosHandler(getLooper(), this);
        handler.startReporting();
    }

    public static void setLiveParams(JSONObject liveInfo) {
        // optString gives "" for missing keys, so absent fields are sent as empty strings.
        params.put("sourceId", liveInfo.optString("liveSourceId"));
        params.put("stream", liveInfo.optString("stream"));
        // 转ip
        String pushUrl = liveInfo.optString("pushUrl");
        Uri uri = Uri.parse(pushUrl);
        String host = uri.getHost();

        if (!TextUtils.isEmpty(host)) {
            try {
                // InetAddress.getByName runs a blocking DNS lookup; if it fails, targetIp keeps
                // whatever it held before.
                InetAddress inetAddr = InetAddress.getByName(host);
                String ip = inetAddr.getHostAddress();
                params.put("targetIp", ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject room = liveInfo.optJSONObject("room");
        // Expects liveInfo to contain room.creator.uid.
        String creatorId = room.optJSONObject("creator").optString("uid");

        params.put("uid", creatorId);
        params.put("roomId", liveInfo.optString("roomId"));
    }

    public void reportStart(int type, String message, int frames, long connectionTime, long createRoomTime) {
        Log.d("LiveQos", "qos start : type = " + type + ", message = " + message + ", connectionCost = " + connectionTime + ", roomCost = " + createRoomTime);
        // Reset before the thread starts, so the first process report of this live is numbered 1.
        sequence.set(1);
        MyHttpManager.getInstance().reportPushStart(type, message, frames, connectionTime, createRoomTime, params, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject baseResult) {

            }

            @Override
            public void onError(int returnCode, String responseDesc) {
                Log.d("LiveQos", "Qos Start onFailure");
            }

            @Override
            public void onFinish() {

            }
        });
        // A thread can only be started once, so each live needs a new QosThread.
        start();
    }

    public void reportProcess(int type, long timestamp, long pushFrameCount, long dropFrameCount, long vCapacity,
                              long aCapacity, long vTotalBacklog, long aTotalBacklog, long vPackNum, long aPackNum, float vPackLoss,
                              float aPackLoss, float audioQulity, float videoQuility) {
        // The long counters are cast to int, and two float arguments are always 0.
        MyHttpManager.getInstance().reportPushProcess(type, sequence.getAndIncrement(), timestamp, (int) pushFrameCount, (int) dropFrameCount, (int) vCapacity,
                (int) aCapacity, 0.0F, 0.0F, (int) vTotalBacklog, (int) aTotalBacklog, (int) vPackNum, (int) aPackNum, vPackLoss,
                aPackLoss, audioQulity, videoQuility, params, new HttpCallback() {

                    @Override
                    public void onSuccess(String response, JSONObject baseResult) {
                        Log.d("LiveQos", "Qos Proces onSuccess");
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError(int returnCode, String responseDesc) {
                        Log.d("LiveQos", "Qos Proces onFailure");
                    }
                });
    }

    public void reportEnd(int type, String message, int duration, int vTotalBacklog, int aTotalBacklog) {
        Log.d("LiveQos", "qos end : type = " + type + ", message = " + message + ", vTotalBacklog = " + vTotalBacklog + ", aTotalBacklog = " + aTotalBacklog);
        MyHttpManager.getInstance().reportPushEnd(type, message, duration, 0.0F, 0.0F, vTotalBacklog, aTotalBacklog, params, new HttpCallback() {
            @Override
            public void onSuccess(String response, JSONObject baseResult) {
                Log.d("LiveQos", "Qos End onSuccess");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int returnCode, String responseDesc) {
                Log.d("LiveQos", "Qos End onFailure");
            }
        });
        if (handler != null) {
            // Removes the queued process reports and clears the weak reference, so any message
            // still handled returns early.
            handler.removeCallbacksAndMessages(null);
            handler.owner.clear();
        }
        // quitSafely lets messages already due run, then stops the looper.
        quitSafely();
    }


    private static class QosHandler extends Handler {

        private final int MSG_START = 0x01;
        private final int MSG_REPORT = 0x02;
        private final int MSG_STOP = 0x03;

        /**
         * A weak reference, so the handler does not keep the thread object alive.
         */
        private WeakReference<QosThread> owner;

        public QosHandler(Looper looper, QosThread owner) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            QosThread qosThread = owner.get();
            if (qosThread == null) return;
            if (what == MSG_REPORT) {
                // Sends a process report with every metric set to 1, then queues the next one 5000
                // ms later, so reports repeat until reportEnd removes the queued message.
                qosThread.reportProcess(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
                sendEmptyMessageDelayed(MSG_REPORT, 5000);
            }
        }

        public void startReporting() {
            // The first report is sent right away, with no delay.
            sendMessage(obtainMessage(MSG_REPORT));
        }
    }


}
