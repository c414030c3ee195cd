package com.torterex.wsdk.domain.camera.discover.contract;

/**
 * Hears the progress of a connect: the connection status (1 connecting, 2 connected, other values
 * failures, see GpConnectionStateEnum) and requests for a Wi-Fi pairing PIN.
 */
public interface IConnectionListener {

    void onConnectionStatusChanged(int status);

    /**
     * The camera waits for a PIN. The listener answers through the helper: enterPairingCode or
     * cancelPair. attempt counts the PIN prompts of this connection, starting at 1.
     */
    void onWifiPairingNeeded(IWifiPairingHelper pairingHelper, int attempt);
}
