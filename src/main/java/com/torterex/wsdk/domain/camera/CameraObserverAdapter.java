package com.torterex.wsdk.domain.camera;

import com.torterex.wsdk.domain.camera.constants.CameraFields;

import java.util.EnumSet;

/**
 * Lets a {@link CameraObserver} be registered as an {@link ICameraObserver}. Equality follows the
 * wrapped observer, so a new adapter around the same observer finds and removes the registered one.
 */
@SuppressWarnings("deprecation")
class CameraObserverAdapter implements ICameraObserver {

    private final CameraObserver mObserver;

    CameraObserverAdapter(CameraObserver observer) {
        mObserver = observer;
    }

    @Override
    public void onDataChanged(GoProCamera camera, CameraFacade cameraFacade, EnumSet<CameraFields> changedFields) {
        mObserver.onDataChanged(camera, cameraFacade, changedFields);
    }

    @Override
    public int hashCode() {
        return mObserver == null ? 0 : mObserver.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CameraObserverAdapter other = (CameraObserverAdapter) obj;
        return mObserver == null ? other.mObserver == null : mObserver.equals(other.mObserver);
    }
}
