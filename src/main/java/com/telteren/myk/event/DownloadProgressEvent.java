package com.telteren.myk.event;

/**
 * Download progress of one camera file: its file id, the percentage done, and whether the
 * download has finished.
 */
public class DownloadProgressEvent {

    private final int fileId;
    private final int percentage;
    private final boolean finished;

    public DownloadProgressEvent(int fileId, int percentage, boolean finished) {
        this.fileId = fileId;
        this.percentage = percentage;
        this.finished = finished;
    }

    public int getFileId() {
        return fileId;
    }

    public int getPercentage() {
        return percentage;
    }

    public boolean isFinished() {
        return finished;
    }
}
