/*
 * Delivers a list of CameraMediaProxy items. The list reference is stored as passed, not copied.
 */
package com.telteren.myk.event;

import com.telteren.myk.model.CameraMediaProxy;

import java.util.List;

public class MediaListEvent {

    private final List<CameraMediaProxy> mediaList;

    public MediaListEvent(List<CameraMediaProxy> mediaList) {
        this.mediaList = mediaList;

    }

    public List<CameraMediaProxy> getMediaList() {
        return mediaList;
    }
}
