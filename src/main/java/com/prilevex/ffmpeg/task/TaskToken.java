package com.prilevex.ffmpeg.task;

/**
 * A {@link TaskToken} is returned immediately when a new ffmpeg task
 * starts to execute asynchronously
 *
 * @see FFMpegTask
 */
public class TaskToken {
    private int id;

    public static TaskToken create() {
        // The id comes from native code. The same id goes to executeFFmpegCommand, so _cancel can
        // address that run.
        return new TaskToken(_create_id());
    }

    private TaskToken(int id) {
        this.id = id;
    }

    int getId() {
        return id;
    }

    private static native int _create_id();

    private static native void _cancel(int id);

    /**
     * Stops the execution of ffmpeg
     */
    public void cancel() {
        _cancel(id);
    }
}
