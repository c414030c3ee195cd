package com.torterex.wsdk.domain.camera.discover.contract;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;

/**
 * One way to reach a camera over one network type (a Wi-Fi access point, a BLE device).
 */
public interface IConnectable {

    GpNetworkType getNetworkType();

    /**
     * Connects and works out how to talk to the camera. Blocks until it is done or fails.
     */
    ConnectionResult connect(IConnectionListener listener) throws InterruptedException;

    void cancelConnection();
}
