/*
 * Copies bundled game sound effects from assets into app storage once per resource version, then
 * preloads, plays and stops them by id through the voice component's effect manager. Each sound
 * path points into the copied directory, so checkSoundResource has to have finished a copy before
 * playback finds the files. A helper reads the manager once at construction and drops it in
 * release.
 */
package com.miroro.oasis.component.onlinegroupvoice;

import android.content.Context;

import com.miroro.oasis.utils.AssetCopier;
import com.miroro.oasis.utils.AppPrefs;

import tv.miroro.basis.router.facade.component.OnlineGroupVoice;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * 音效资源加载和播放
 */

public class SoundPoolHelper {
    /**
     * Raising this value makes the next checkSoundResource copy the assets again, because any
     * stored version that differs triggers a copy.
     */
    private static final int VERSION_SOUND_RESOURCE = 1;
    private static final String DIR_SOUND_EFFECT = "/audioeffect";
    private Context mContext;
    private OnlineGroupVoice.AudioEffectManager mOnlineVoiceAudioEffectManager;

    public static void checkSoundResource(Context context) {

        int currentVersion = AppPrefs.getInstance().getSoundEffectResourceVersion();
        if (currentVersion != VERSION_SOUND_RESOURCE) {
            // Copies on the IO thread. The version is saved only when the copy succeeds, so a
            // failed or interrupted run is retried next time.
            RxExecutor.post(null, EventThread.IO, () -> {
                if (AssetCopier.copyAssets(context, "audioeffect", context.getFilesDir() + DIR_SOUND_EFFECT)) {
                    AppPrefs.getInstance().setSoundEffectResourceVersion(VERSION_SOUND_RESOURCE);
                }
            });
        }
    }

    /**
     * The manager is read only once here. Its effects do nothing while the voice has not joined a
     * channel.
     */
    public SoundPoolHelper(Context context, OnlineGroupVoice rtcEngine) {
        this.mContext = context;
        if (rtcEngine != null) {
            mOnlineVoiceAudioEffectManager = rtcEngine.getAudioEffectManager();
        }
    }

    public void preload(SoundType soundType) {
        if (mContext != null && mOnlineVoiceAudioEffectManager != null) {
            // The path is the files dir plus "/audioeffect" plus the entry path, e.g. GameStart
            // resolves to filesDir/audioeffect/game_start_3.mp3 under sound id 3.
            mOnlineVoiceAudioEffectManager.preloadEffect(soundType.getId(), mContext.getFilesDir() + DIR_SOUND_EFFECT + soundType.getPath());
        }

    }

    public void play(SoundType soundType) {
        // Skipped when the user has turned game effects off.
        if (!AppPrefs.getInstance().isGameAudioEffectOpen()) return;
        if (mContext == null) return;
        if (mOnlineVoiceAudioEffectManager != null) {
            // A loop count of 0 plays the sound once at pitch 1.0, with centered pan and gain 100;
            // publish false keeps the sound local instead of sending it into the channel.
            mOnlineVoiceAudioEffectManager.playEffect(soundType.getId(), mContext.getFilesDir() + DIR_SOUND_EFFECT + soundType.getPath(), 0, 1.0, 0, 100, false);
        }
    }

    public void stop(SoundType soundType) {
        if (mOnlineVoiceAudioEffectManager == null) return;
        mOnlineVoiceAudioEffectManager.stopEffect(soundType.getId());
    }

    public void release() {
        if (mOnlineVoiceAudioEffectManager != null) {
            // Stops every effect through the manager, not only those started here, and nulls the
            // reference so later calls do nothing.
            mOnlineVoiceAudioEffectManager.stopAllEffects();
            mOnlineVoiceAudioEffectManager = null;
        }
    }

    /**
     * Each id is the sound id used for preload, play and stop, so the ids must stay distinct, and
     * each path is appended to the copied effect directory.
     */
    public enum SoundType {
        //音效
        GameCountDown(1, "/game_count_down_1.mp3"),
        GameSelfForestallMic(2, "/game_self_forestall_mic_2.mp3"),
        GameStart(3, "/game_start_3.mp3"),
        GameSelfStartSpeak(4, "/game_self_speak_start_4.mp3"),
        GameAllFailed(5, "/game_all_failed_5.mp3"),
        GameSuccess(6, "/game_success_6.mp3"),
        GameFailed(7, "/game_failed_7.mp3"),
        GameResultShow(8, "/game_result_show_8.mp3"),
        GameStartVote(9, "/game_vote_9.mp3");
        private final int id;
        private final String path;

        private SoundType(int id, String path) {
            this.id = id;
            this.path = path;
        }

        public int getId() {
            return this.id;
        }

        public String getPath() {
            return this.path;
        }


    }

}
