/*
 * Signals a disconnect and records which GpNetworkType it concerns, fixed at construction.
 */
package com.telteren.myk.event;

import com.torterex.wsdk.domain.camera.GpNetworkType;

public class NetworkDisconnectedEvent {

    private final GpNetworkType networkType;

    public NetworkDisconnectedEvent(GpNetworkType networkType) {
        this.networkType = networkType;
    }

    public GpNetworkType getNetworkType() {
        return networkType;
    }
}
