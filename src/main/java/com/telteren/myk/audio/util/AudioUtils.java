/*
 * Picks a sample rate, either a fixed 16000 Hz or the device's reported output rate, and turns a
 * PCM byte count into milliseconds.
 */
package com.telteren.myk.audio.util;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

public final class AudioUtils {

    public static int getSampleRate(Context context, boolean preferOptimal) {
        if (preferOptimal) {
            return 16000;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String property = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        // Missing or non-numeric values fall back to 44100.
        return TextUtils.isEmpty(property) || !TextUtils.isDigitsOnly(property) ? 44100 : Integer.parseInt(property);
    }

    public static long getDurationMs(int byteArraySize, int sampleRate, int channelCount) {
        // Example: 32000 bytes, 1 channel and 16000 Hz give 32000 × 0.0625 = 2000 ms.
        return (long) ((long) (byteArraySize / channelCount) * (1000f / sampleRate));
    }
}
