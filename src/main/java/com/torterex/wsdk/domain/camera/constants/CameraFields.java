package com.torterex.wsdk.domain.camera.constants;

/**
 * Groups of camera model fields; observers get the set of groups that changed in one update.
 */
public enum CameraFields {
    /** Battery levels and the camera clock. */
    BatteryLevelsAndTime,
    /** Power, attachment, Wi-Fi level and preview support. */
    CameraPower,
    /** Camera, system and BOSS readiness. */
    CameraReady,
    /** The camera mode. */
    Mode,
    /** Busy, shutter, counters, SD card and other general state. */
    General,
    /** Extended general state, reported together with General. */
    GeneralExtended,
    /** The camera cancelled an OTA update. */
    OtaCancelled,
    /** The camera could not be reached again after an OTA update. */
    OtaReconnectFailed,
    /** A camera service state (analytics ready, status 61) changed. */
    ServiceStatusUpdated
}
