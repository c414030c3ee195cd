package com.telteren.myk.event;

public class DownloadCanceledEvent {

    private final int progress;

    /**
     * Holds the progress value at the moment the download was canceled.
     */
    public DownloadCanceledEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
