package com.torterex.wsdk.domain.camera.connect;

import com.torterex.wsdk.domain.camera.network.ble.BleConnectionSettings;

/**
 * The settings a connection request carries to the radios it brings up. Immutable.
 */
public class ConnectionSettings {

    public static final ConnectionSettings DEFAULT = new ConnectionSettings(BleConnectionSettings.DEFAULT);

    /**
     * Pairing, connect, reconnect and disconnect parameters of the BLE connection.
     */
    public final BleConnectionSettings BleConnectionSettings_2;

    public ConnectionSettings(BleConnectionSettings bleConnectionSettings) {
        BleConnectionSettings_2 = bleConnectionSettings;
    }
}
