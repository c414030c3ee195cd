/*
 * Exposes a rendered waveform bitmap with its density, duration and width.
 */
package com.telteren.myk.audio.waveform;

import android.graphics.Bitmap;

public interface WaveformImage {
    Bitmap getBitmap();
    float getDensity();
    int getDuration();
    int getWidth();
}
