/*
 * Records a video through UnityBridge into a timestamped mp4 under external storage, and one
 * second later asks for a camera snapshot keyed by the same start time. stopRecord stores whether
 * the clip should be sent and its length in whole seconds. When the muxer reports it has finished,
 * completion moves to the main thread. There it either hands the paths, duration and file size to
 * the RecordListener or deletes both files. startRecord must run first, because it sets the
 * callback and startTime that stopRecord and the completion path rely on.
 */
package tv.miroro.athena.common;

import android.content.Context;
import android.os.Environment;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.miroro.media.muxer.MuxerCallback;

import java.io.File;
import java.util.concurrent.TimeUnit;

import tv.miroro.athena.widget.keyboardpanel.VoiceRecorderView;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

public class UnityRecorder {
    /**
     * Starts at -100 and is changed, to -1, only when the output directory cannot be created;
     * nothing shown reads it.
     */
    private int errorCode = -100;
    private Context context;
    private VoiceRecorderView.RecordListener callback;
    private volatile boolean recording = false;
    /**
     * sendFlag and videoDuration are written by whichever thread calls stopRecord and read later
     * inside the main-thread completion task, which is why they are volatile.
     */
    private volatile boolean sendFlag;
    private String videoPath;
    private String thumbnailPath;//截图路径
    private long startTime;
    private volatile int videoDuration;


    /**
     * 开始录制
     */
    public void startRecord(Context context, VoiceRecorderView.RecordListener callback) {
        LogUtils.debug("UnityRecorder", "startRecord()<----");
        this.context = context;
        this.callback = callback;
        // A second start while recording stops the running clip with sendFlag false before a new
        // path and start time are chosen.
        if (recording) {
            stopRecord(false);
        }
        recording = true;
        startTime = System.currentTimeMillis();
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/flyto/im/video";
        File directory = new File(path);
        // On failure the method returns with recording already true and startTime set, but
        // StartRecord is never called and videoPath still holds the previous clip's path.
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                errorCode = -1;
                LogUtils.error("UnityRecorder", "record voice, creating file directory failed");
                return;
            }
        }
        // Both names come from one timestamp, so startTime 123456 gives video_123456.mp4 and
        // 123456.jpg in the same directory.
        String filename = "video" + "_" + startTime + ".mp4";
        videoPath = path + File.separator + filename;
        // Captured copies let the completion callback act on this clip's files even if a later
        // startRecord overwrites videoPath.
        final String recVideoPath = videoPath;
        final String recThumbnailPath = path + File.separator + startTime + ".jpg";
        UnityBridge.Ins().StartRecord(videoPath, 720, 1280, 2 * 1024 * 1024, 30, new MuxerCallback() {
            @Override
            public void onStarted() {

            }

            private void notifyComplete() {
                onRecordComplete(sendFlag, videoDuration, recVideoPath, recThumbnailPath);
            }

            @Override
            public void onFinished(String s) {
                // Completion is handled on the main thread and reads sendFlag and videoDuration
                // then, so it sees the values from the latest stopRecord call.
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
                    notifyComplete();
                });
            }
        }, (outputPath) -> {
            logStartRecord(outputPath);
        });
        // The snapshot is requested on the main thread one second after start, with the same
        // directory and startTime that recThumbnailPath is built from.
        RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 1000, TimeUnit.MILLISECONDS, () -> {
            takeCameraShotcut(path);
        });
        // Stored for deleteFiles(), which therefore always targets the most recently started clip.
        thumbnailPath = recThumbnailPath;
        LogUtils.debug("UnityRecorder", "startRecord()---->");
    }

    private static void logStartRecord(String path) {
        LogUtils.debug("UnityRecorder", "StartRecord" + path);
    }

    private void takeCameraShotcut(String path) {
        UnityBridge.Ins().CameraShotcut(path, startTime + "", (fullPath) -> {
            logCameraShotcut(fullPath);
        });
    }

    private static void logCameraShotcut(String fullPath) {
        LogUtils.debug("UnityRecorder", "CameraShotcut" + fullPath);
    }

    /**
     * 停止录制
     *
     * @param bSend true：发送消息 false：不发送消息
     * @return 返回录制时长（秒）
     */
    public int stopRecord(boolean bSend) {
        LogUtils.debug("UnityRecorder", "stopRecord() bSend=" + bSend + "<----");
        // Both values are set before StopRecord so that the completion task, which reads them
        // later, sees this call's choice.
        sendFlag = bSend;
        // Whole seconds, truncated: 2999 ms gives 2, which onRecordComplete then discards as
        // shorter than 3.
        videoDuration = (int) ((System.currentTimeMillis() - startTime) / 1000);
        UnityBridge.Ins().StopRecord((path) -> {
            logStopRecord(path);
        });
        recording = false;
        LogUtils.debug("UnityRecorder", "stopRecord()---->");
        // The caller gets the truncated duration even when it is below 3 and the clip will be
        // discarded on completion.
        return videoDuration;
    }

    private static void logStopRecord(String s) {
        LogUtils.debug("UnityRecorder", "StopRecord=" + s);
    }

    private void onRecordComplete(boolean bSend, int videoDuration, String videoPath, String thumbnailPath) {
        LogUtils.debug("UnityRecorder", "onRecordComplete()---->bSend=" + bSend
                + ",videoDuration=" + videoDuration);
        // Delivery needs bSend true and at least 3 whole seconds; for example, bSend true with 3
        // seconds calls onRecordFinished with the file size narrowed to int, and anything else
        // deletes both files.
        if (!bSend || videoDuration < 3) {
            deleteFiles(videoPath, thumbnailPath);
        } else {
            callback.onRecordFinished(videoPath, thumbnailPath, videoDuration, (int) AppUtils.getFileSize(new File(videoPath)));
        }
    }

    public void cancelRecord() {
        LogUtils.debug("UnityRecorder", "cancelRecord()<----");
        stopRecord(false);
        LogUtils.debug("UnityRecorder", "cancelRecord()---->");
    }

    /**
     * Uses the fields, not the per-clip captured paths, so it removes the latest clip's video and
     * thumbnail.
     */
    public void deleteFiles() {
        deleteFiles(videoPath, thumbnailPath);
    }

    /**
     * Null paths and missing files are skipped, and the result of each delete is ignored.
     */
    private static void deleteFiles(String videoPath, String thumbnailPath) {
        if (videoPath != null) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (thumbnailPath != null) {
            File file = new File(thumbnailPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

}
