/*
 * Pairs a CameraMediaProxy with a path string, both fixed at construction, so a receiver gets the
 * media item and its path in one object.
 */
package com.telteren.myk.event;

import com.telteren.myk.model.CameraMediaProxy;

public class DownloadCompletedEvent {

    private final CameraMediaProxy media;
    private final String path;

    public DownloadCompletedEvent(CameraMediaProxy media, String path) {
        this.media = media;
        this.path = path;
    }

    public CameraMediaProxy getMedia() {
        return media;
    }

    public String getPath() {
        return path;
    }
}
