package com.torterex.wsdk.domain.camera.operation.media.model;

/**
 * A file of the camera's current session list (gpMediaList?f=ses).
 */
public class GpCameraSessionFile extends GpCameraMedia {

    public GpCameraSessionFile(GpCameraMedia media) {
        super(media);
    }
}
