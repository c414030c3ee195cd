package com.torterex.wsdk.domain.camera.discover.contract;

/**
 * Handed to IConnectionListener#onWifiPairingNeeded; the listener answers the camera's PIN request
 * through it.
 */
public interface IWifiPairingHelper {

    void enterPairingCode(String pairingCode);

    void cancelPair();
}
