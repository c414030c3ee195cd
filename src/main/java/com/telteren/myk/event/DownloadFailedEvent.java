package com.telteren.myk.event;

public class DownloadFailedEvent {

    private final int index;

    /**
     * Carries the index of the item whose download failed.
     */
    public DownloadFailedEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
