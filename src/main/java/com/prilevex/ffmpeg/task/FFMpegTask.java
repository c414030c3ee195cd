package com.prilevex.ffmpeg.task;

import androidx.annotation.CheckResult;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilevex.ffmpeg.NativeWrapper;
import com.prilevex.ffmpeg.listener.ProgressListener;
import com.prilevex.ffmpeg.listener.StatusListener;

import java.util.concurrent.Executor;

/**
 * {@link FFMpegTask} class to execute ffmpeg command
 * in a background thread or whichever executor it was being supplied.
 */
public class FFMpegTask {

    /**
     * Used as a regex by String.split. For example, "-i a.mp4 b.mp4" gives three arguments, and a
     * path containing a space is split too.
     */
    private static final String DEFAULT_SPLIT_REGEX = " ";

    private static final String TAG = FFMpegTask.class.getSimpleName();

    static {
        System.loadLibrary("ffmpeg");
    }

    @Nullable
    private String mCommand = null;

    @Nullable
    private String mSplitRegex = null;

    @Nullable
    private StartListener mStartListener = null;
    private Executor mStartListenerExecutor;

    @Nullable
    private ErrorListener mErrorListener = null;
    private Executor mErrorListenerExecutor;

    @Nullable
    private SuccessListener mSuccessListener = null;
    private Executor mSuccessListenerExecutor;

    @Nullable
    private ProgressListener mProgressListener = null;
    private Executor mProgressListenerExecutor;
    /**
     * The wrapper handed to native code. It stays null unless onProgress was called, and native
     * then receives null.
     */
    private ProgressListener mProgress = null;

    public interface SuccessListener {
        @Keep
        void onSuccess();
    }

    public interface ErrorListener {
        @Keep
        void onError(int errorCode, String errorMessage);
    }

    public interface StartListener {
        @Keep
        void onStart();
    }

    /**
     * Bridges the native callbacks to the user listeners, each on its own executor. A listener
     * that was never set is skipped.
     */
    private StatusListener mStatusListener = new StatusListener() {
        @Override
        public void onStart() {
            if (mStartListener != null) {
                // The executor is always set together with the listener, so it is present whenever
                // the listener is.
                mStartListenerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mStartListener.onStart();
                    }
                });
            }
        }

        @Override
        public void onSuccess() {
            if (mSuccessListener != null) {
                mSuccessListenerExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        mSuccessListener.onSuccess();
                    }
                });
            }
        }

        @Override
        public void onError(final int errorCode, final String message) {
            if (mErrorListener != null) {
                mErrorListenerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mErrorListener.onError(errorCode, message);
                    }
                });
            }
        }
    };

    public FFMpegTask() {
    }

    /**
     * Build the command to execute
     *
     * @param command - ffmpeg instructions separated by space by default
     * @return {@link FFMpegTask}
     */
    @NonNull
    public FFMpegTask command(@NonNull final String command) {
        return command(command, DEFAULT_SPLIT_REGEX);
    }

    /**
     * Build the ffmpeg command to execute with the specified splitRegex
     *
     * @param command    - ffmpeg instructions
     * @param splitRegex - splitter of ffmpeg instruction
     * @return {@link FFMpegTask}
     */
    @NonNull
    public FFMpegTask command(@NonNull final String command, @NonNull String splitRegex) {
        mCommand = command;
        mSplitRegex = splitRegex;
        return this;
    }

    /**
     * Configures the success listener which will be invoked on the provided executor
     * after successfully completion of ffmpeg execution
     *
     * @param successListener success callback
     * @return {@link FFMpegTask}
     */
    @NonNull
    public FFMpegTask onSuccess(@NonNull final SuccessListener successListener) {
        return onSuccess(successListener, FFMpegExecutors.BACKGROUND_EXECUTOR);
    }

    /**
     * Configures the success listener which will be invoked on the provided executor
     * after successfully completion of ffmpeg execution
     *
     * @param successListener success callback
     * @param executor        executor which will fire success callback
     * @return {@link FFMpegTask}
     */
    @NonNull
    public FFMpegTask onSuccess(@NonNull final SuccessListener successListener, @NonNull Executor executor) {
        mSuccessListener = successListener;
        mSuccessListenerExecutor = executor;
        return this;
    }

    /**
     * Set the start listener which will be invoked on the provided executor
     * before ffmpeg execution start
     *
     * @param startListener to start the execution
     * @return {@link FFMpegTask}
     */
    @NonNull
    public FFMpegTask onStart(@NonNull final StartListener startListener) {
        return onStart(startListener, FFMpegExecutors.BACKGROUND_EXECUTOR);
    }

    /**
     * Set the start listener which will be invoked on the provided executor
     * before ffmpeg execution start
     *
     * @param startListener to start the execution
     * @param executor      executor which will fire start callback
     * @return {@link FFMpegTask}
     */
    @NonNull
    public FFMpegTask onStart(@NonNull final StartListener startListener, @NonNull Executor executor) {
        mStartListener = startListener;
        mStartListenerExecutor = executor;
        return this;
    }

    /**
     * Configures error listener which will be invoked on the provided executor
     * after ffmpeg execution failure
     *
     * @param errorListener on error callback
     * @return {@link FFMpegTask}
     */
    @NonNull
    public FFMpegTask onError(@NonNull final ErrorListener errorListener) {
        return onError(errorListener, FFMpegExecutors.BACKGROUND_EXECUTOR);
    }

    /**
     * Configures error listener which will be invoked on the provided executor
     * after ffmpeg execution failure
     *
     * @param errorListener on error callback
     * @param executor      executor which will fire error callback
     * @return {@link FFMpegTask}
     */
    @NonNull
    public FFMpegTask onError(@NonNull final ErrorListener errorListener, @NonNull Executor executor) {
        mErrorListener = errorListener;
        mErrorListenerExecutor = executor;
        return this;
    }

    /**
     * Configures progress listener which will be invoked on the provided executor
     * during ffmpeg execution
     *
     * @param progressListener progress callback
     * @return {@link FFMpegTask}
     */
    @NonNull
    public FFMpegTask onProgress(@NonNull final ProgressListener progressListener) {
        return onProgress(progressListener, FFMpegExecutors.BACKGROUND_EXECUTOR);
    }

    /**
     * Configures progress listener which will be invoked on the provided executor
     * during ffmpeg execution
     *
     * @param progressListener progress callback
     * @param executor         executor which will fire progress callback
     * @return {@link FFMpegTask}
     */
    @NonNull
    public FFMpegTask onProgress(@NonNull final ProgressListener progressListener, @NonNull Executor executor) {
        mProgressListener = progressListener;
        mProgressListenerExecutor = executor;

        if (mProgressListener != null) {
            // The wrapper reads the listener and executor fields at call time. Later onProgress or
            // executeBlocking changes apply without rebuilding it.
            mProgress = new ProgressListener() {
                @Override
                public void onProgress(final int progressSeconds) {
                    mProgressListenerExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            mProgressListener.onProgress(progressSeconds);
                        }
                    });
                }
            };
        }
        return this;
    }

    /**
     * Start the execution of ffmpeg command
     * on default executor {@link FFMpegExecutors#BACKGROUND_EXECUTOR}
     *
     * @return token to which can be used to cancel
     * execution
     */
    @CheckResult
    @NonNull
    public TaskToken execute() {
        return execute(FFMpegExecutors.BACKGROUND_EXECUTOR);
    }

    /**
     * Start the execution of ffmpeg command on
     * provided executor
     *
     * @param executor executor to run the task
     * @return token to which can be used to cancel
     * @see Executor#execute(Runnable)
     */
    @CheckResult
    @NonNull
    public TaskToken execute(@NonNull Executor executor) {
        // Only the command is required, and it is checked before a native id is allocated. A task
        // with no listeners still runs.
        if (mCommand == null) {
            throw new IllegalStateException("Command can't be null!!");
        }
        // The token is created on the calling thread, so the caller can cancel before the executor
        // starts the task.
        final TaskToken token = TaskToken.create();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeNativeCommand(token);
            }
        });

        return token;
    }

    /**
     * Start the execution of ffmpeg command on the
     * thread where it was called
     */
    public void executeBlocking() {
        // The success, error and progress executors are replaced, but the start executor is not.
        // The replacements persist for later execute calls, and no token is returned.
        mSuccessListenerExecutor = FFMpegExecutors.CURRENT_EXECUTOR;
        mErrorListenerExecutor = FFMpegExecutors.CURRENT_EXECUTOR;
        mProgressListenerExecutor = FFMpegExecutors.CURRENT_EXECUTOR;

        execute(FFMpegExecutors.CURRENT_EXECUTOR);
    }


    private void executeNativeCommand(TaskToken token) {
        // The command and regex are read when the task runs, not when execute is called. Changing
        // them in between alters what runs.
        String[] tokens = mCommand.split(mSplitRegex);

        System.currentTimeMillis();
        NativeWrapper.executeFFmpegCommand(token.getId(), tokens, mStatusListener, mProgress);
    }
}
