/*
 * Base for one feature of a GoProCamera. Status updates enter through processStatusChanged, which
 * passes a name on only if the subclass's supportsStatus accepts it. The subclass then handles the
 * update in onStatusChanged.
 */
package com.torterex.wsdk.domain.camera.features.contract;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;

import java.util.EnumSet;

public abstract class CameraFeature {
    protected final GoProCamera mCamera;

    public CameraFeature(GoProCamera camera) {
        this.mCamera = camera;
    }

    /**
     * This method is final, so the supportsStatus check always runs before onStatusChanged. An
     * unsupported name returns false without calling the subclass.
     */
    public final boolean processStatusChanged(String name, int value, EnumSet<CameraFields> changedFields) {

        if (!supportsStatus(name)) {
            return false;
        }
        return onStatusChanged(name, value, changedFields);
    }

    protected abstract boolean onStatusChanged(String name, int value, EnumSet<CameraFields> changedFields);

    protected abstract boolean supportsStatus(String name);

    public abstract boolean isFeatureSupported();

    public boolean observesStatusChanges() {
        return true;
    }

    public void notifyStatusObservers() {
        // optional method to signal all status observers about current status.
    }

    public String getFeatureName() {
        return getClass().getSimpleName();
    }
}
