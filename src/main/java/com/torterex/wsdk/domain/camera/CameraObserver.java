package com.torterex.wsdk.domain.camera;

import com.torterex.wsdk.domain.camera.constants.CameraFields;

import java.util.EnumSet;

/**
 * The older, class-based form of {@link ICameraObserver}. GoProCamera wraps it in a
 * {@link CameraObserverAdapter}.
 */
@Deprecated
public abstract class CameraObserver {

    public abstract void onDataChanged(GoProCamera camera, CameraFacade cameraFacade, EnumSet<CameraFields> changedFields);
}
