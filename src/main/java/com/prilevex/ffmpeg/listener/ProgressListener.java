package com.prilevex.ffmpeg.listener;

import androidx.annotation.Keep;

/**
 * ffmpeg progress info reporter
 */
public interface ProgressListener {

    /**
     * Reports ffmpeg execution progress
     *
     * @param progressSeconds current progress
     */
    @Keep
    void onProgress(int progressSeconds);
}
