package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;

import java.util.concurrent.Callable;

/**
 * Poll task of legacy (pre-gpControl) cameras: each run has the legacy updater fetch the bacpac
 * status and camera settings into the camera.
 */
class UpdateStatusLegacy implements Callable<Void> {

    private final GoProCamera mCamera;
    private LegacyHttpStatusUpdater mUpdater;

    UpdateStatusLegacy(GoProCamera camera) {
        mCamera = camera;
    }

    public void setUpdater(LegacyHttpStatusUpdater updater) {
        mUpdater = updater;
    }

    @Override
    public Void call() throws Exception {
        mUpdater.fetchState(mCamera);
        return null;
    }
}
