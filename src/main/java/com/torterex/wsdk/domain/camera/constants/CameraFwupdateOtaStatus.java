package com.torterex.wsdk.domain.camera.constants;

/**
 * Values of the camera's firmware-update (OTA) status, status 41.
 */
public enum CameraFwupdateOtaStatus {
    /** The phone app is downloading an update onto the camera. */
    SMARTY_DOWNLOADING(6);

    private final int mValue;

    CameraFwupdateOtaStatus(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
