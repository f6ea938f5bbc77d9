// Stand-in for Agora RTC's RtcEngine (io.agora.rtc 2.x/3.x API, not served).
package io.agora.rtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * A voice engine without Agora's servers: a joined channel holds only the local user, so no
 * remote audio is heard and nothing is sent. What the device can do is done here: while joined
 * as broadcaster (role 1) the microphone is recorded in the frame size set by
 * setRecordingAudioFrameParameters and handed to the audio frame observer, the local volume is
 * reported (uid 0) when volume indication is on, a recording of the call (what the microphone takes while
 * broadcasting) is encoded to AAC by the device's encoder, and audio mixing and effects play on the device.
 * Events arrive on the main thread, recorded frames on the recording thread.
 */
public class RtcEngine {
    private static final int ROLE_BROADCASTER = 1;
    private static final int ROLE_AUDIENCE = 2;
    private static final int ERR_FAILED = -1;
    private static final int ERR_ADM_START_RECORDING = 1012;
    private static RtcEngine instance;

    private final Context context;
    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EffectManager effectManager = new EffectManager();
    private volatile IAudioFrameObserver audioFrameObserver;
    private volatile int volumeInterval;
    private int sampleRate = 48000;
    private int channels = 1;
    private int samplesPerCall = 1024;
    private int role = ROLE_AUDIENCE;
    private String channel;
    private volatile Thread captureThread;
    private MediaPlayer mixingPlayer;
    private volatile Recording recording;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    /**
     * The appId is ignored here and no Agora server is ever contacted with it.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (instance == null) {
            instance = new RtcEngine(context, handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stopAudioRecording();
            instance.leaveChannel();
            instance.stopAudioMixing();
            instance.effectManager.stopAllEffects();
            instance = null;
        }
    }

    /**
     * Log settings and setParameters are accepted and ignored here; no log file is written.
     */
    public int setLogFile(String filePath) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    /**
     * Voice changer preset of the local voice (0 off, 1 old man, 2 baby boy, 3 baby girl,
     * 4 Zhu Bajie, 5 ethereal, 6 Hulk); the stand-in sends no audio, so nothing changes.
     */
    public int setLocalVoiceChanger(int voiceChanger) {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    /**
     * The profile is ignored here, so capture depends only on the client role, which starts as
     * audience, whereas with Agora's communication profile every user sends audio.
     */
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    /** interval in ms between volume reports, 0 for none. */
    public int enableAudioVolumeIndication(int interval, int smooth) {
        // The smooth factor is ignored here, and only the local speaker is ever reported, never
        // remote users as in Agora's engine.
        volumeInterval = interval;
        return 0;
    }

    /**
     * The mode is ignored here, and nothing the observer changes in a frame is sent anywhere,
     * since this stub sends no audio.
     */
    public synchronized int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        this.sampleRate = sampleRate;
        this.channels = channel;
        this.samplesPerCall = samplesPerCall;
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        audioFrameObserver = observer;
        return 0;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return effectManager;
    }

    /** Joins alone; uid 0 gets a random uid. */
    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        // The token and optionalInfo are ignored here, whereas Agora's engine checks the token
        // with its servers.
        if (channel != null) {
            return -17;
        }
        final long start = SystemClock.elapsedRealtime();
        final int uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE) + 1;
        channel = channelName;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(channelName, uid, (int) (SystemClock.elapsedRealtime() - start));
            }
        });
        updateCapture();
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        channel = null;
        updateCapture();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
        return 0;
    }

    /** 1 broadcaster, 2 audience; in a channel a change is reported. */
    public synchronized int setClientRole(final int newRole) {
        final int oldRole = role;
        role = newRole;
        if (channel != null && oldRole != newRole) {
            updateCapture();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onClientRoleChanged(oldRole, newRole);
                }
            });
        }
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(enabled);
        return 0;
    }

    /** Plays the file on the device, cycle times (-1 for ever). */
    public synchronized int startAudioMixing(String filePath, boolean loopback, boolean replace, final int cycle) {
        // loopback and replace are ignored here: the file only plays on the device and is never
        // mixed into sent audio, and no mixing-finished event is raised as Agora's engine does.
        stopAudioMixing();
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.setLooping(cycle < 0);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                private int played = 1;

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (played++ < cycle) {
                        mp.start();
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
            return ERR_FAILED;
        }
        mixingPlayer = player;
        return 0;
    }

    public synchronized int stopAudioMixing() {
        if (mixingPlayer != null) {
            mixingPlayer.release();
            mixingPlayer = null;
        }
        return 0;
    }

    /** Records the call to the file (AAC in ADTS frames); the channel holds only the local user's voice. */
    public synchronized int startAudioRecording(String filePath, int quality) {
        // quality is ignored here, and the file is always AAC in ADTS frames whatever its
        // extension, whereas Agora's engine picks WAV or AAC by the file's extension.
        stopAudioRecording();
        try {
            recording = new Recording(filePath, sampleRate, channels);
        } catch (IOException | RuntimeException e) {
            return ERR_FAILED;
        }
        return 0;
    }

    public synchronized int stopAudioRecording() {
        Recording done = recording;
        recording = null;
        if (done != null) {
            done.finish();
        }
        return 0;
    }

    private void updateCapture() {
        boolean wanted = channel != null && role == ROLE_BROADCASTER;
        if (wanted && captureThread == null) {
            final int rate = sampleRate;
            final int channelCount = channels;
            final int samples = samplesPerCall;
            captureThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    capture(rate, channelCount, samples);
                }
            }, "RtcEngine-capture");
            captureThread.start();
        } else if (!wanted) {
            captureThread = null;
        }
    }

    private void capture(int rate, int channelCount, int samples) {
        Thread self = Thread.currentThread();
        int frameBytes = samples * channelCount * 2;
        int channelMask = channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        AudioRecord record = null;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(rate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, rate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, frameBytes * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            record.startRecording();
            long start = now();
            long frames = 0;
            long nextReport = start;
            int peak = 0;
            while (captureThread == self) {
                byte[] frame = new byte[frameBytes];
                int read = 0;
                while (read < frameBytes) {
                    int n = record.read(frame, read, frameBytes - read);
                    if (n <= 0) {
                        return;
                    }
                    read += n;
                }
                // Keeps to the audio clock (real time) when a read returns at once (no real microphone).
                long wait = start + ++frames * samples * 1000L / rate - now();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (captureThread != self) {
                    return;
                }
                Recording file = recording;
                if (file != null) {
                    file.write(frame);
                }
                IAudioFrameObserver observer = audioFrameObserver;
                if (observer != null) {
                    observer.onRecordFrame(frame, samples, 2, channelCount, rate);
                }
                for (int i = 0; i + 1 < frameBytes; i += 2) {
                    peak = Math.max(peak, Math.abs((short) ((frame[i] & 0xff) | (frame[i + 1] << 8))));
                }
                int interval = volumeInterval;
                if (interval > 0 && now() >= nextReport) {
                    reportVolume(peak * 255 / 32768);
                    peak = 0;
                    nextReport = now() + interval;
                }
            }
        } catch (RuntimeException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onError(ERR_ADM_START_RECORDING);
                }
            });
        } finally {
            if (record != null) {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record.stop();
                }
                record.release();
            }
        }
    }

    private static long now() {
        return System.nanoTime() / 1000000;
    }

    private void reportVolume(final int volume) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
                local.uid = 0;
                local.volume = volume;
                handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{local}, volume);
            }
        });
    }

    /** A recording to a file: PCM frames through the device's AAC encoder, each frame written with its ADTS header. */
    private static final class Recording {
        private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        private final MediaCodec codec;
        private final OutputStream out;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        private final int rate;
        private final int channels;
        private long samples;
        private boolean done;

        Recording(String path, int rate, int channels) throws IOException {
            this.rate = rate;
            this.channels = channels;
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            out = new BufferedOutputStream(new FileOutputStream(path));
        }

        synchronized void write(byte[] pcm) {
            for (int offset = 0; !done && offset < pcm.length; ) {
                int index = codec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    ByteBuffer in = codec.getInputBuffer(index);
                    in.clear();
                    int n = Math.min(in.remaining(), pcm.length - offset);
                    in.put(pcm, offset, n);
                    codec.queueInputBuffer(index, 0, n, samples * 1000000L / rate, 0);
                    samples += n / (2 * channels);
                    offset += n;
                }
                drain(false);
            }
        }

        /** Ends the stream and closes the file. */
        synchronized void finish() {
            if (done) {
                return;
            }
            done = true;
            try {
                int index = codec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    codec.queueInputBuffer(index, 0, 0, samples * 1000000L / rate, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                drain(true);
                codec.stop();
            } finally {
                codec.release();
                try {
                    out.close();
                } catch (IOException ignored) {
                    // what was written stays
                }
            }
        }

        /** Writes what the encoder has done; at the end, until its end of stream. */
        private void drain(boolean end) {
            for (int tries = 0; tries < 100; tries++) {
                int index = codec.dequeueOutputBuffer(info, end ? 10000 : 0);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER && !end) {
                    return;
                }
                if (index < 0) {
                    continue;
                }
                ByteBuffer buffer = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    byte[] frame = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(frame);
                    try {
                        out.write(adts(frame.length));
                        out.write(frame);
                    } catch (IOException e) {
                        done = true;
                    }
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }

        /** The ADTS header of an AAC-LC frame of size bytes. */
        private byte[] adts(int size) {
            int length = size + 7;
            int rateIndex = 0;
            while (rateIndex < RATES.length - 1 && RATES[rateIndex] > rate) {
                rateIndex++;
            }
            return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (rateIndex << 2) | (channels >> 2)),
                    (byte) (((channels & 3) << 6) | (length >> 11)), (byte) ((length & 0x7FF) >> 3),
                    (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC};
        }
    }

    /** Sound effects played on the device, one MediaPlayer per sound id. */
    private final class EffectManager implements IAudioEffectManager {
        private final SparseArray<MediaPlayer> players = new SparseArray<>();
        private double effectsVolume = 100;

        @Override
        public double getEffectsVolume() {
            return effectsVolume;
        }

        @Override
        public synchronized int setEffectsVolume(double volume) {
            effectsVolume = volume;
            for (int i = 0; i < players.size(); i++) {
                players.valueAt(i).setVolume((float) volume / 100, (float) volume / 100);
            }
            return 0;
        }

        @Override
        public synchronized int setVolumeOfEffect(int soundId, double volume) {
            MediaPlayer player = players.get(soundId);
            if (player == null) {
                return ERR_FAILED;
            }
            player.setVolume((float) volume / 100, (float) volume / 100);
            return 0;
        }

        /** loopCount -1 plays for ever, n plays n + 1 times; gain is 0 to 100. */
        @Override
        public synchronized int playEffect(final int soundId, String filePath, final int loopCount, double pitch,
                                           double pan, double gain, boolean publish) {
            // pitch, pan and publish are ignored here: effects play only on the device, unshifted
            // and centred, and are never sent into the channel as Agora's engine does when publish
            // is true.
            stopEffect(soundId);
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(filePath);
                player.setLooping(loopCount < 0);
                float volume = (float) (gain * effectsVolume / 10000);
                player.setVolume(volume, volume);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    private int played = 1;

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (played++ <= loopCount) {
                            mp.start();
                        } else {
                            stopEffect(soundId);
                            handler.onAudioEffectFinished(soundId);
                        }
                    }
                });
                player.prepare();
                player.start();
            } catch (IOException | RuntimeException e) {
                player.release();
                return ERR_FAILED;
            }
            players.put(soundId, player);
            return 0;
        }

        @Override
        public synchronized int stopEffect(int soundId) {
            MediaPlayer player = players.get(soundId);
            if (player != null) {
                players.remove(soundId);
                player.release();
            }
            return 0;
        }

        @Override
        public synchronized int stopAllEffects() {
            for (int i = 0; i < players.size(); i++) {
                players.valueAt(i).release();
            }
            players.clear();
            return 0;
        }

        /** Effects are read when played. */
        @Override
        public int preloadEffect(int soundId, String filePath) {
            return 0;
        }

        @Override
        public int unloadEffect(int soundId) {
            return stopEffect(soundId);
        }

        @Override
        public synchronized int pauseEffect(int soundId) {
            MediaPlayer player = players.get(soundId);
            if (player == null) {
                return ERR_FAILED;
            }
            player.pause();
            return 0;
        }

        @Override
        public synchronized int pauseAllEffects() {
            for (int i = 0; i < players.size(); i++) {
                players.valueAt(i).pause();
            }
            return 0;
        }

        @Override
        public synchronized int resumeEffect(int soundId) {
            MediaPlayer player = players.get(soundId);
            if (player == null) {
                return ERR_FAILED;
            }
            player.start();
            return 0;
        }

        @Override
        public synchronized int resumeAllEffects() {
            for (int i = 0; i < players.size(); i++) {
                players.valueAt(i).start();
            }
            return 0;
        }
    }
}
