package tv.miroro.basis.router.facade.component;

import android.util.LongSparseArray;

/**
 * Group voice chat of a game room (RTC channel): join/leave, role, effects, voice change and
 * recording, with listeners for captured frames and channel events.
 */
public interface OnlineGroupVoice extends BaseComponent {
    void joinChannel(String channelName, int roomId, AudioConfig audioInputConfig);

    void leaveChannel();

    void setClientRole(ClientRole clientRole);

    AudioEffectManager getAudioEffectManager();

    void startAudioRecording(String filePath);

    void stopAudioRecording();

    void setVoiceChangeType(VoiceChangeType type);

    void registerAudioFrameListener(AudioFrameListener audioFrameListener);

    void unregisterAudioFrameListener();

    void registerRtcEventListener(RtcEventListener rtcEventListener);

    void unregisterRtcEventListener();

    String getExpressionBeanString();

    void mute(boolean mute);

    void handsfree(boolean enabled);

    enum ClientRole {
        Broadcaster, Audience
    }

    /**
     * How a channel is joined: role, volume reports, and the RTC audio profile and scenario.
     */
    class AudioConfig {
        public ClientRole clientRole = ClientRole.Audience;
        public boolean enableVolumeIndication;
        public int audioProfile;
        public int audioScenario;
    }

    /**
     * Voice changer presets; value is the RTC engine's voice changer number.
     */
    enum VoiceChangeType {
        Off(0), OldMan(1), BabyBoy(2), BabyGirl(3), ZhuBaJie(4), Ethereal(5), Hulk(6);

        private final int value;

        VoiceChangeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The preset of value, Off for an unknown one.
         */
        public static VoiceChangeType fromValue(int value) {
            for (VoiceChangeType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return Off;
        }
    }

    /**
     * Sound effects played into the channel; each call returns the engine's result, -1 without one.
     */
    interface AudioEffectManager {
        double getEffectsVolume();

        int setEffectsVolume(double volume);

        int setVolumeOfEffect(int soundId, double volume);

        int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

        int stopEffect(int soundId);

        int stopAllEffects();

        int preloadEffect(int soundId, String filePath);

        int unloadEffect(int soundId);

        int pauseEffect(int soundId);

        int pauseAllEffects();

        int resumeEffect(int soundId);

        int resumeAllEffects();
    }

    interface AudioFrameListener {
        void onRecordFrame(byte[] bytes, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
    }

    /**
     * Channel events; a listener overrides the ones it needs.
     */
    interface RtcEventListener {
        default void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        }

        /** speakers maps uid to volume; null when the engine reported none. */
        default void onAudioVolumeIndication(LongSparseArray<Integer> speakers, int totalVolume) {
        }

        default void onClientRoleChanged(int oldRole, int newRole) {
        }
    }
}
