package com.telteren.myk.event;

public class DownloadCanceledEvent {

    private final int fileId;

    /**
     * Holds the file id of the download to cancel.
     */
    public DownloadCanceledEvent(int fileId) {
        this.fileId = fileId;
    }

    public int getFileId() {
        return fileId;
    }
}
