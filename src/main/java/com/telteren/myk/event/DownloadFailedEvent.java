package com.telteren.myk.event;

public class DownloadFailedEvent {

    private final int fileId;

    /**
     * Carries the file id of the download that failed.
     */
    public DownloadFailedEvent(int fileId) {
        this.fileId = fileId;
    }

    public int getFileId() {
        return fileId;
    }
}
