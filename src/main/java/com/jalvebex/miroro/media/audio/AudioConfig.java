/*
 * Holds the audio capture and encode settings: 44.1 kHz mono 16-bit PCM, encoded to AAC
 * (audio/mp4a-latm) at 64 kbps. The constructor is package-private, so code outside this package
 * uses the shared DEFAULT. The only mutable value is chunkSize, which AudioEncoder.prepareCodec
 * writes back, and that changes DEFAULT itself when DEFAULT is used.
 */
package com.jalvebex.miroro.media.audio;

import android.media.AudioFormat;

/**
 * 音频配置文件
 */
public class AudioConfig {
    public static final AudioConfig DEFAULT;

    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private int bufferSize = 1024 * 2;
    /**
     * Starts at 2048 because field initializers run in order and bufferSize is already set.
     */
    private int chunkSize = bufferSize;
    private String mimeType = "audio/mp4a-latm";
    private int bitRate = 64000;//64kb

    static {
        DEFAULT = new AudioConfig();
    }

    AudioConfig() {
    }

    /**
     * 获取记录的AudioFormat(即单声道还是双声道)。
     */
    public int getChannelConfig() {
        return channelConfig;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getAudioEncoding() {
        return audioEncoding;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getBitRate() {
        return bitRate;
    }

    /**
     * 返回通道数量
     */
    public int getChannelsForConfig() {
        // Any channel mask other than mono or stereo counts as one channel.
        if (channelConfig == AudioFormat.CHANNEL_IN_MONO) {
            return 1;
        } else if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 返回样本的大小，以字节为单位。
     */
    public int getBytesPerSample() {
        // Any encoding other than 16-bit or 8-bit counts as one byte; the default 16-bit gives 2.
        if (audioEncoding == AudioFormat.ENCODING_PCM_16BIT) {
            return 2;
        } else if (audioEncoding == AudioFormat.ENCODING_PCM_8BIT) {
            return 1;
        } else {
            return 1;
        }
    }

    public AudioConfig setChunkSize(int size) {
        chunkSize = size;
        return this;
    }
}
