// Stand-in for Agora RTC's IRtcEngineEventHandler (io.agora.rtc 2.x/3.x API, not served).
package io.agora.rtc;

/**
 * The events of an RtcEngine; every method does nothing until overridden.
 */
public abstract class IRtcEngineEventHandler {

    /** Statistics of a call. */
    public static class RtcStats {
    }

    /** The volume (0 to 255) of one speaker; uid 0 is the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onError(int err) {
    }

    public void onAudioEffectFinished(int soundId) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onAudioRouteChanged(int routing) {
    }
}
