package com.torterex.wsdk.domain.camera;

/**
 * The radio a camera is reached over. UNKNOWN stands for "no network", e.g. a status
 * registration that waits for a connected radio.
 */
public enum GpNetworkType {
    WIFI,
    BLE,
    UNKNOWN
}
