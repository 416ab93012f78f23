/*
 * Holds the output audio format, with defaults that stay in place when the fields are not filled
 * in.
 */
package com.tutk.VALI;

import android.media.AudioFormat;

/**
 * Output format of a session's audio, filled by VALIAPIs.GetAudioInfo.
 */
public class AudioInfo {
    /**
     * The defaults are 8000 Hz, mono, 16-bit PCM.
     */
    int outputSampleRate = 8000;
    int outputChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    int outputAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    public int getOutputSampleRate() {
        return outputSampleRate;
    }

    public int getOutputChannelConfig() {
        return outputChannelConfig;
    }

    public int getOutputAudioFormat() {
        return outputAudioFormat;
    }
}
