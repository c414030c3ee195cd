package com.torterex.wsdk.domain.camera;

/**
 * Features a camera model offers beyond its commands and settings, as worked out from its
 * definition when it connects.
 */
public enum CameraCapability {
    CAMERA_ROLL,
    OTA_UPDATABLE,
    PAIRABLE,
    HAS_LTP,
    HAS_HLS,
    HI_LIGHT,
    CLIPPING,
    VARIABLE_LENGTH_LTP
}
