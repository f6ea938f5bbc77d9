/*
 * Wraps an Agora RtcEngine as the OnlineGroupVoice component for audio-only group voice. init
 * creates the engine once. joinChannel registers a packet-processing callback, configures audio,
 * installs a recording-frame observer and fetches the effect manager before joining, and
 * leaveChannel reverses the join. Engine callbacks go to one registered RtcEventListener, and
 * recorded frames go to one AudioFrameListener. Text received through packet processing is posted
 * to a Handler after the latest reported audio delay and is kept for getExpressionBeanString.
 */
package com.miroro.oasis.component.onlinegroupvoice;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.miroro.oasis.R;
import com.miroro.oasis.component.agora.AgoraPacketProcessing;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.zues.utils.LogUtils;

import io.agora.rtc.IAudioEffectManager;
import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;

import tv.miroro.basis.router.facade.component.OnlineGroupVoice;

/**
 * RTC的封装类
 */
public class OnlineGroupVoiceImpl implements OnlineGroupVoice {
    private static final String TAG = "OnlineGroupVoiceImpl";
    private static final int MSG_EXPERSSION_SET = 1;

    private RtcEngine mRtcEngine;
    private ClientRole mClientRole = ClientRole.Audience;
    //本地静音
    private boolean mLocalMute = false;
    /**
     * Holds the latest delay reported by onAudioQuality, which is used as the millisecond delay
     * when posting received expression text.
     */
    private short mDelay;
    private AudioFrameListener mAudioFrameListener;
    private RtcEventListener mRtcEventListener;
    private IAudioEffectManager mAudioEffectManager;
    private String mCurrentChannelName;
    // Guarded by this; true from a joinChannel until the next leaveChannel.
    private boolean mPacketProcessingJoined;
    /**
     * Volatile because it is written when the Handler runs its message and read by callers of
     * getExpressionBeanString.
     */
    private volatile String mStrExperssion;
    /**
     * Built while the object is constructed, so messages run on the Looper of the thread that
     * creates this object, and that thread needs a Looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_EXPERSSION_SET) {
                // Only the newest text is kept, because each message overwrites the previous
                // value.
                mStrExperssion = (String) msg.obj;
                LogUtils.debug(TAG, "onAudioExternalDataReceived mStrExperssion=" + mStrExperssion);
            }
            return false;
        }
    });
    private IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onError(int err) {
            super.onError(err);
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            super.onAudioEffectFinished(soundId);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            LogUtils.debug(TAG, "onJoinChannelSuccess channel=" + channel + ",uid=" + uid + ",elapsed=" + elapsed);
            if (mRtcEventListener != null) {
                mRtcEventListener.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            LogUtils.debug(TAG, "onLeaveChannel");

            // Undoes the registration made on every joinChannel, unless a newer join has already
            // installed its own listener.
            synchronized (OnlineGroupVoiceImpl.this) {
                if (!mPacketProcessingJoined) {
                    AgoraPacketProcessing.unregisterPacketProcessing();
                }
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            if (mRtcEventListener != null) {
                if (speakers != null) {
                    // A new map is built on every callback, keyed by uid; if a uid appears twice,
                    // the later entry's volume wins.
                    LongSparseArray<Integer> speakersList = new LongSparseArray<>();
                    for (int i = 0; i < speakers.length; i++) {
                        AudioVolumeInfo audioVolumeInfo = speakers[i];
                        long uid = audioVolumeInfo.uid;
                        speakersList.put(uid, audioVolumeInfo.volume);

                    }
                    mRtcEventListener.onAudioVolumeIndication(speakersList, totalVolume);
                } else {
                    // A null speakers array is passed on as null rather than as an empty map.
                    mRtcEventListener.onAudioVolumeIndication(null, totalVolume);
                }
            }
        }


        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            if (mRtcEventListener != null){
                mRtcEventListener.onClientRoleChanged(oldRole,newRole);
            }
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            super.onAudioQuality(uid, quality, delay, lost);
            // The next received expression text is posted after this delay, e.g. a delay of 120
            // makes the text appear 120 ms later.
            mDelay = delay;
            LogUtils.debug(TAG, "uid=" + uid + ",delay=" + delay + ",quality" + quality);
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            LogUtils.debug(TAG, "routing=" + routing);
        }

    };

    @Override
    public void init(Application application) {
        // The engine is created only once, and later calls do nothing until destroy clears the
        // reference.
        if (mRtcEngine == null) {
            String appId = application.getString(R.string.agora_app_id);
            // Fails fast when the app id string resource is empty, because the engine cannot be
            // created without it.
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("NEED TO set your agora App ID");
            }
            try {
                mRtcEngine = RtcEngine.create(application, appId, mRtcEventHandler);
            } catch (Exception e) {
                // Creation failures are rethrown unchecked with the original stack trace in the
                // message, so init never returns with a null engine.
                throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
            }
            // When this debug pref is on, SDK logs go to a file on external storage and audio
            // debug recording is switched on.
            if (AppPrefs.getInstance().isDumpPcmOpened()) {
                String logPath = Environment.getExternalStorageDirectory() + File.separator + "/agora-rtc.log";
                LogUtils.debug(TAG, "logPath" + logPath);
                mRtcEngine.setLogFile(logPath);
                mRtcEngine.setLogFilter(15);
                mRtcEngine.setParameters("{\"che.audio.start_debug_recording\":\"NoName\"}");
            }

        }
    }

    @Override
    public void destroy() {
        // Stops any playing effects before the engine goes away, and after this the effect wrapper
        // answers -1.
        if (mAudioEffectManager != null) {
            mAudioEffectManager.stopAllEffects();
            mAudioEffectManager = null;
        }
        if (mRtcEngine != null) {
            mRtcEngine = null;
        }
        // Releases the SDK's shared engine even when this instance never created one, and a later
        // init then creates a fresh engine.
        RtcEngine.destroy();

        mAudioFrameListener = null;
    }

    /**
     * This overload joins with a new AudioConfig whose scenario is set to 4, with its other fields
     * as AudioConfig initializes them.
     */
    public void joinChannel(String channelName, int roomId) {
        AudioConfig audioInputConfig = new AudioConfig();
        audioInputConfig.audioScenario = 4;
        joinChannel(channelName, roomId, audioInputConfig);
    }

    @Override
    public void joinChannel(final String channelName, int roomId, AudioConfig audioInputConfig) {
        // Does nothing if init has not created the engine, so no callback is registered in that
        // case.
        if (mRtcEngine == null) return;
        // Set before registering, so that an onLeaveChannel still pending from an earlier leave
        // sees a join in progress and keeps the new callback.
        synchronized (this) {
            mPacketProcessingJoined = true;
        }
        LogUtils.debug(TAG,"AgoraPacketProcessing.registerPacketProcessing");
        // A new callback is registered on every join, and each received string is posted to the
        // Handler after mDelay milliseconds.
        AgoraPacketProcessing.registerPacketProcessing(new AgoraPacketProcessing.CallBack() {
            @Override
            public void onAudioExternalDataReceived(String dataBuff) {
                if (handler != null) {
                    Message msg = handler.obtainMessage(MSG_EXPERSSION_SET);
                    msg.obj = dataBuff;
                    handler.sendMessageDelayed(msg, mDelay);
                }

                LogUtils.debug(TAG, "onAudioExternalDataReceived length=" + dataBuff.length());
                LogUtils.debug(TAG, "onAudioExternalDataReceived content=" + dataBuff);
            }
        });
        //Agora配置
        mRtcEngine.disableVideo();
        // Channel profile 1 is live broadcasting, the profile in which setClientRole can switch
        // between broadcaster and audience.
        mRtcEngine.setChannelProfile(1);
        if (audioInputConfig != null) {
            // When enabled, volume reports arrive every 500 ms with smoothing 3, and an interval
            // of 0 turns them off; role and audio profile are applied only when a config is given.
            mRtcEngine.enableAudioVolumeIndication(audioInputConfig.enableVolumeIndication ? 500 : 0, 3);
            setClientRole(audioInputConfig.clientRole);
            mRtcEngine.setAudioProfile(audioInputConfig.audioProfile, audioInputConfig.audioScenario);
        }

        //音频混音
        mRtcEngine.setRecordingAudioFrameParameters(48000, 1, 2, 960);
        mRtcEngine.registerAudioFrameObserver(new IAudioFrameObserver() {
            @Override
            public boolean onRecordFrame(byte[] bytes, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
                // Muting zeroes the captured buffer in place, so silence is sent while capture
                // keeps running, and the listener below also receives the zeroed bytes.
                if (mLocalMute) {
                    for (int j = 0; j < bytes.length; j++) {
                        bytes[j] = 0;
                    }
                }
                if (mAudioFrameListener != null) {
                    mAudioFrameListener.onRecordFrame(bytes, numOfSamples, bytesPerSample, channels, samplesPerSec);
                }
                // Returning true keeps the frame, including any zeroing done above.
                return true;
            }

            @Override
            public boolean onPlaybackFrame(byte[] bytes, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
                return true;
            }
        });
        //音效
        mAudioEffectManager = mRtcEngine.getAudioEffectManager();
        mRtcEngine.setParameters("{\"che.audio.chorus.mode\":true}");
        mRtcEngine.setParameters("{\"che.audio.specify.codec\":\"OPUSFB\"}");
        //音频
        mRtcEngine.joinChannel(null, channelName, "", roomId);
        mCurrentChannelName = channelName;
    }

    @Override
    public void leaveChannel() {
        synchronized (this) {
            // Cleared before leaving so that the onLeaveChannel callback unregisters packet
            // processing, unless a join sets the flag again first.
            mPacketProcessingJoined = false;
        }
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        // Local mute and the channel name are reset on every leave, so a later join starts
        // unmuted.
        mLocalMute = false;
        mCurrentChannelName = null;
    }

    /**
     * 设置角色
     */
    @Override
    public void setClientRole(ClientRole clientRole) {
        // The role is stored before the null check, so it is kept even when no engine exists yet.
        this.mClientRole = clientRole;

        if (mRtcEngine == null) return;
        switch (clientRole) {
            case Audience:
                // In the engine's role constants, 2 is audience and 1 is broadcaster.
                mRtcEngine.setClientRole(2);
                break;
            case Broadcaster:
                mRtcEngine.setClientRole(1);
                break;
            default:
                break;
        }
    }

    /**
     * 播放音频
     *
     * @param filePath  音频路径
     * @param cycleTime 循环次数
     */
    public void startPlayAudio(String filePath, int cycleTime) {
        mRtcEngine.startAudioMixing(filePath, false, false, cycleTime);
    }

    public void stopPlayAudio() {
        mRtcEngine.stopAudioMixing();
    }

    @Override
    public AudioEffectManager getAudioEffectManager() {
        return mOnlineVoiceAudioEffectManager;
    }

    @Override
    public void startAudioRecording(String filePath) {
        // Recording and voice-change calls are ignored while no engine exists.
        if (mRtcEngine != null) {
            mRtcEngine.startAudioRecording(filePath, 1);
        }
    }

    @Override
    public void stopAudioRecording() {
        if (mRtcEngine != null) {
            mRtcEngine.stopAudioRecording();
        }
    }

    @Override
    public void setVoiceChangeType(VoiceChangeType type) {
        if (mRtcEngine != null) {
            // The voice-change type is reduced to its numeric value for SoundEffectUtil.
            SoundEffectUtil.changeEffect(mRtcEngine, type.getValue());
        }
    }

    @Override
    public void registerAudioFrameListener(AudioFrameListener audioFrameListener) {
        // Only one listener is held, so registering replaces the previous one; the same holds for
        // the RTC event listener.
        this.mAudioFrameListener = audioFrameListener;
    }

    @Override
    public void unregisterAudioFrameListener() {
        this.mAudioFrameListener = null;
    }

    @Override
    public void registerRtcEventListener(RtcEventListener rtcEventListener) {
        this.mRtcEventListener = rtcEventListener;
    }

    @Override
    public void unregisterRtcEventListener() {
        this.mRtcEventListener = null;
    }

    private synchronized void setExpressionBean(String strExperssion) {
        this.mStrExperssion = strExperssion;
    }

    @Override
    public synchronized String getExpressionBeanString() {
        return mStrExperssion;
    }

    /**
     * 静音
     */
    @Override
    public void mute(boolean mute) {
        // Takes effect on the next recorded frame through the observer installed in joinChannel.
        mLocalMute = mute;
    }

    /**
     * 免提
     */
    @Override
    public void handsfree(boolean enabled) {
        mRtcEngine.setEnableSpeakerphone(enabled);
    }

    /**
     * Each method returns -1 while no effect manager is held, which is before the first join and
     * after destroy; otherwise it forwards the call unchanged.
     */
    private AudioEffectManager mOnlineVoiceAudioEffectManager = new AudioEffectManager() {
        public double getEffectsVolume() {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.getEffectsVolume();
        }

        public int setEffectsVolume(double volume) {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.setEffectsVolume(volume);
        }

        public int setVolumeOfEffect(int soundId, double volume) {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.setVolumeOfEffect(soundId, volume);
        }

        @Override
        public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.playEffect(soundId, filePath, loopCount, pitch, pan, gain, publish);
        }

        @Override
        public int stopEffect(int soundId) {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.stopEffect(soundId);
        }

        @Override
        public int stopAllEffects() {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.stopAllEffects();
        }

        @Override
        public int preloadEffect(int soundId, String filePath) {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.preloadEffect(soundId, filePath);
        }

        public int unloadEffect(int soundId) {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.unloadEffect(soundId);
        }

        public int pauseEffect(int soundId) {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.pauseEffect(soundId);
        }

        public int pauseAllEffects() {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.pauseAllEffects();
        }

        public int resumeEffect(int soundId) {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.resumeEffect(soundId);
        }

        public int resumeAllEffects() {
            return mAudioEffectManager == null ? -1 : mAudioEffectManager.resumeAllEffects();
        }
    };

}
