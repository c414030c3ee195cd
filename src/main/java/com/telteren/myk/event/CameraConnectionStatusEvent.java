package com.telteren.myk.event;

import com.torterex.wsdk.domain.camera.GpNetworkType;

/**
 * A camera connection status (GpConnectionStateEnum value, e.g. 1 connecting, 2 connected) on the
 * given network type.
 */
public class CameraConnectionStatusEvent {

    private final int status;
    private final GpNetworkType networkType;

    /**
     * The message that may come with the status is not kept; BaseConnection passes none.
     */
    public CameraConnectionStatusEvent(int status, String message, GpNetworkType networkType) {
        this.status = status;
        this.networkType = networkType;
    }

    public int getStatus() {
        return status;
    }

    public GpNetworkType getNetworkType() {
        return networkType;
    }
}
