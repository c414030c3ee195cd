/*
 * Listener interface through which native code reports a run's start, success, or error.
 */
package com.prilevex.ffmpeg.listener;

import androidx.annotation.Keep;

/**
 *@hide
 *
 */
@SuppressWarnings("UnusedDocumentation")
public interface StatusListener {

    @Keep
    void onStart();

    @Keep
    void onSuccess();

    @Keep
    void onError(int errorCode, String message);
}
