package com.prilevex.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executors that run ffmpeg tasks and fire their callbacks.
 */
public final class FFMpegExecutors {
    /**
     * A pool of background threads; the default for tasks and their callbacks.
     */
    public static final Executor BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Runs each command at once on the calling thread.
     */
    public static final Executor CURRENT_EXECUTOR = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            command.run();
        }
    };

    /**
     * Posts each command to the main (UI) thread.
     */
    public static final Executor UI_EXECUTOR = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    };

    private FFMpegExecutors() {
    }
}
