package com.torterex.wsdk.domain.camera.connect;

/**
 * Gives the connection settings a new connection request starts with.
 */
public class ConnectionSettingsFactory {

    public ConnectionSettings getDefaultConnectionSetting() {
        return ConnectionSettings.DEFAULT;
    }
}
