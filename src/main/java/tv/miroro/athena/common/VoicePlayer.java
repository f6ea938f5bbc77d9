/*
 * Plays cached voice messages through one shared MediaPlayer held by a lazily created singleton. A
 * chat row's click listener stops whatever is playing and toggles off if the same url was tapped.
 * Otherwise it plays the cached file, or downloads it to a .tmp file, renames it and then plays.
 * Progress is kept in each message body's state field, and every change is announced by posting
 * BaseEvent 4 on EventBus through a DelayedHandler, unless the activity is finishing. release()
 * frees the player and drops the singleton so the next getInstance builds a fresh one.
 */
package tv.miroro.athena.common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.miroro.zues.DelayedHandler;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;

import java.io.File;
import java.io.IOException;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.basis.http.callback.DownloadCallback;

/**
 * 语音播放器
 */
public class VoicePlayer {

    private MediaPlayer mediaPlayer;
    /**
     * Created on the first getInstance call and set back to null by release().
     */
    private static VoicePlayer instance;
    /**
     * The message most recently given to play; its state is reset to 0 when a different message
     * takes its place.
     */
    private VoiceMessageBody playingMessage;

    /**
     * Double-checked: the class lock is taken only while no instance exists, and the second null
     * check stops two threads from both creating one.
     */
    public static VoicePlayer getInstance() {
        if (null == instance) {
            synchronized (VoicePlayer.class){
                if (null == instance){
                    instance = new VoicePlayer();
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.releasePlayer();
        }
        instance = null;
    }

    /**
     * 播放
     *
     * @param context        上下文
     * @param message        音频消息体
     * @param playingCallback 播放监听
     * @return 是否播放成功
     */
    private boolean play(final Context context, final VoiceMessageBody message, final VoicePlayCallback playingCallback) {
        // Each early failure reports onPlayError, when a callback is given, and returns false
        // without touching current playback; with a null message the callback receives null.
        if (context == null || message == null) {
            if(playingCallback != null){
                playingCallback.onPlayError(message);
            }
            return false;
        }

        String path = IMUtils.getVoiceCachePath(context, message.url);
        if (AppUtils.isNullOrNullString(path)) {
            LogUtils.error("VoicePlayer", "invalid path param!");
            if(playingCallback != null){
                playingCallback.onPlayError(message);
            }
            return false;
        }

        File f = new File(path);
        // The cache path must name an existing regular file, not a directory.
        if (!f.exists() || f.isDirectory()) {
            LogUtils.error("VoicePlayer", "voice file : " + path + " does not exists");
            if(playingCallback != null){
                playingCallback.onPlayError(message);
            }
            return false;
        }

        // Previous state is cleared only once the new file has passed validation.
        if (playingMessage != null) {
            playingMessage.state = 0;
        }

        playingMessage = message;

        // MediaPlayer accepts setDataSource only in its idle state, which reset returns it to, so
        // reuse of the same player depends on this call.
        resetPlayer();

        // Audio routing (normal mode, speakerphone off, music stream) is set up only when a new
        // player is created, that is, on first use or after release().
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();

            AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(false);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        try {
            // Listeners are set again on every play so completion reports to this call's callback
            // and message.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stop();
                    if(playingCallback != null){
                        playingCallback.onPlayComplete(message);
                    }
                }
            });
            mediaPlayer.setDataSource(path);
            // prepareAsync returns at once and start happens later in onPrepared, so onPlayStart
            // and true are reported before audio actually begins.
            mediaPlayer.prepareAsync();

            if(playingCallback != null){
                playingCallback.onPlayStart(message);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.error("VoicePlayer", "use mediaplayer play voice : " + path + " failed");
        stop();
        if(playingCallback != null){
            playingCallback.onPlayError(message);
        }
        return false;
    }

    public boolean isPlaying(){
        // False when no player exists, and also while preparation is still pending, because
        // isPlaying only turns true after start.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stop(){
        resetPlayer();
    }

    public VoiceMessageBody getPlayingMessage() {
        return playingMessage;
    }

    /**
     * Keeps the player object for reuse; releasePlayer additionally frees it and clears the field.
     */
    private void resetPlayer(){
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    private void releasePlayer(){
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * One listener per voice row, holding that row's message and context; it drives download and
     * playback for that message.
     */
    public static class VoicePlayClickListener implements View.OnClickListener {
        private KasImMessage kasMessage;
        private VoiceMessageBody message;
        private Context context;

        /**
         * Set in onStart and cleared on download success or failure, and while set, clicks are
         * ignored.
         */
        private boolean downloading = false;

        /**
         * Message 1 is the only code handled, and it triggers notifyPlayState.
         */
        private DelayedHandler stateHandler = new DelayedHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 1){
                    notifyPlayState();
                }
                return false;
            }
        });

        public VoicePlayClickListener(Context context, KasImMessage kasMessage) {
            this.context = context;
            this.kasMessage = kasMessage;
        }

        @Override
        public void onClick(View view) {
            if(kasMessage == null || downloading){
                return;
            }
            // Any tap while audio plays stops it and clears the playing message's state; when the
            // tapped url matches the playing one, the tap only stops playback and notifies.
            if (VoicePlayer.getInstance().isPlaying()) {
                VoiceMessageBody playingMessage = VoicePlayer.getInstance().getPlayingMessage();
                VoiceMessageBody currentMessage = (VoiceMessageBody) kasMessage.body;
                if(playingMessage != null){
                    playingMessage.state = 0;
                }
                VoicePlayer.getInstance().stop();

                if (playingMessage.url.equals(currentMessage.url)) {
                    stateHandler.sendEmptyMessage(1);
                    return;
                }
            }

            message = (VoiceMessageBody) kasMessage.body;

            // With a cache path P, an existing P plays directly; otherwise the audio downloads
            // into P.tmp and is renamed to P on success.
            String path = IMUtils.getVoiceCachePath(context, message.url);
            final File localFile = new File(path);

            if(localFile.exists()){
                playFile(path);
            }else {
                // Any leftover temp file is removed and an empty one created before the download
                // writes into it.
                File tmpFile = new File(path+".tmp");
                if(tmpFile.exists()){
                    tmpFile.delete();
                }
                try {
                    tmpFile.createNewFile();
                }catch (IOException e){
                    e.printStackTrace();
                }
                try {
                    ImApi.downloadFile(message.url, tmpFile, new DownloadCallback() {
                        @Override
                        public void onStart() {
                            LogUtils.debug("VoicePlayClickListener", "donwload start");
                            downloading = true;
                            message.state = 1;
                            stateHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onProgress(int current) {

                        }

                        @Override
                        public void onSuccess(File data) {
                            if(isActivityGone()){
                                return;
                            }
                            LogUtils.debug("VoicePlayClickListener", "donwload success");
                            // The rename result is ignored; the file then plays only if nothing
                            // else is playing, otherwise the row is just notified.
                            data.renameTo(localFile);

                            downloading = false;
                            message.state = 3;
                            if(!VoicePlayer.getInstance().isPlaying()){
                                playFile(localFile.getAbsolutePath());
                            }else {
                                stateHandler.sendEmptyMessage(1);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg, Throwable exception) {
                            if(isActivityGone()){
                                return;
                            }
                            LogUtils.debug("VoicePlayClickListener", "donwload fail");
                            downloading = false;
                            message.state = 2;
                            stateHandler.sendEmptyMessage(1);
                        }
                    });
                }catch (Exception e){
                    // An exception thrown by downloadFile itself is treated like a failed
                    // download, setting state 2.
                    e.printStackTrace();
                    downloading = false;
                    message.state = 2;
                    stateHandler.sendEmptyMessage(1);
                    LogUtils.error("VoicePlayClickListener", "download " + message.url + " fail: " + e.toString());
                }
            }

        }

        private void playFile(String path){
            // Plays the message stored by onClick, so onClick must have set it first.
            VoicePlayer.getInstance().play(context, message, new VoicePlayCallback() {
                @Override
                public void onPlayStart(VoiceMessageBody voiceMessageBody) {
                    // On start the message is marked selfOwned and handed to ChatSessionManager,
                    // and its state becomes 4.
                    kasMessage.selfOwned = true;
                    ChatSessionManager.getInstance().addMessage(kasMessage);
                    message.state = 4;
                    stateHandler.sendEmptyMessage(1);
                }

                @Override
                public void onPlayComplete(VoiceMessageBody voiceMessageBody) {
                    message.state = 0;
                    stateHandler.sendEmptyMessage(1);
                }

                @Override
                public void onPlayError(VoiceMessageBody voiceMessageBody) {
                    message.state = 0;
                    stateHandler.sendEmptyMessage(1);
                }
            });
        }

        private boolean isActivityGone(){
            // The context is cast to Activity, so this listener must be built with an Activity
            // context, or a ClassCastException follows.
            return context == null || ((Activity)context).isFinishing();
        }

        private void notifyPlayState() {
            if (isActivityGone()) {
                return;
            }
            EventBus.post(new BaseEvent(4, null));
        }
    }

    /**
     * play reports onPlayStart or onPlayError before returning, and onPlayComplete arrives later
     * from the player's completion listener.
     */
    interface VoicePlayCallback{
        void onPlayStart(VoiceMessageBody voiceMessageBody);
        void onPlayComplete(VoiceMessageBody voiceMessageBody);
        void onPlayError(VoiceMessageBody voiceMessageBody);
    }
}
