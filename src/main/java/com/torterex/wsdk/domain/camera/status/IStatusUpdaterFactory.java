package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;

/**
 * Builds the status updater of one network once the camera's definition is known.
 */
public interface IStatusUpdaterFactory {

    IStatusUpdater createStatusUpdater(CameraDefinition cameraDefinition);
}
