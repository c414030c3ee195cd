package com.torterex.wsdk.domain.camera;

import com.torterex.wsdk.domain.camera.constants.CameraFields;

import java.util.EnumSet;

/**
 * Receives a camera's model changes; registered with {@link GoProCamera#registerObserver(ICameraObserver)}.
 */
public interface ICameraObserver {

    /**
     * Called on the camera's own handler thread with the groups of fields that changed.
     */
    void onDataChanged(GoProCamera camera, CameraFacade cameraFacade, EnumSet<CameraFields> changedFields);
}
