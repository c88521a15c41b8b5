package com.aliyun.iotx.linkvisual.media.audio;

/**
 * Stand-in for the LinkVisual talk audio format (SDK not served by any registry): sample rate,
 * channels, bits and codec.
 */
public class AudioParams {
    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams(8000, 1, 16, "g711a");
    public static final AudioParams AUDIOPARAM_MONO_8K_G711U = new AudioParams(8000, 1, 16, "g711u");
    public static final AudioParams AUDIOPARAM_MONO_8K_AAC_LC = new AudioParams(8000, 1, 16, "aac_lc");
    public static final AudioParams AUDIOPARAM_MONO_8K_PCM = new AudioParams(8000, 1, 16, "pcm");

    public final int sampleRate;
    public final int channels;
    public final int bits;
    public final String codec;

    public AudioParams(int sampleRate, int channels, int bits, String codec) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
        this.codec = codec;
    }
}
