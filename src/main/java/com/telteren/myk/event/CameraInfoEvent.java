/*
 * A wrapper with a final field that hands a CameraInfo object from sender to receivers.
 */
package com.telteren.myk.event;

import com.telteren.myk.model.CameraInfo;

public class CameraInfoEvent {

    private final CameraInfo cameraInfo;

    public CameraInfoEvent(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
