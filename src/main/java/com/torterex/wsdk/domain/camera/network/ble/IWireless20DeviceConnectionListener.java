package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Told when a Wireless20Device connects, disconnects, or lost its link and tries to reconnect.
 */
public interface IWireless20DeviceConnectionListener {
    void onDeviceConnected(Wireless20Device device);

    void onDeviceDisconnected(Wireless20Device device, int disconnectReason);

    void onDeviceDisconnectedRetrying(Wireless20Device device, int disconnectReason);
}
