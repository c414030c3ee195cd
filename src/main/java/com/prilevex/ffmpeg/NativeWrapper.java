package com.prilevex.ffmpeg;

import com.prilevex.ffmpeg.listener.ProgressListener;
import com.prilevex.ffmpeg.listener.StatusListener;

/**
 *@hide
 *
 */
public final class NativeWrapper {

    static {
        // Loaded in the static initializer, so the library is in place before executeFFmpegCommand
        // can be called. A missing library fails class initialization.
        System.loadLibrary("ffmpeg");
    }

    private NativeWrapper() {
        //hide;
    }

    /**
     * Runs an ffmpeg command in native code.
     *
     * @param taskId           id of the task, used for cancellation
     * @param command          command arguments
     * @param statusListener   receives start, success and error callbacks
     * @param progressListener receives progress callbacks, may be null
     */
    public static native void executeFFmpegCommand(int taskId, String[] command, StatusListener statusListener, ProgressListener progressListener);
}
