package com.torterex.wsdk.domain.camera.status;

/**
 * Keeps registered status commands fed with camera status over one network (or, for the
 * manager, over the best connected one).
 */
public interface IStatusUpdater {

    void registerStatus(ICameraStatusCommand statusCommand);

    /**
     * @param allowDisconnect whether the link may be dropped when no status is left registered
     */
    void unregisterStatus(ICameraStatusCommand statusCommand, boolean allowDisconnect);

    boolean supportsStatus(int statusId);

    void connect();

    void disconnect();

    void finish();

    /**
     * @return the identifier of the network this updater uses (SSID or Bluetooth address)
     */
    String getNetworkId();
}
