package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.AsyncHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;

/**
 * A status the camera model is kept up to date with. Each kind of status updater registers the
 * command with itself through the matching register method, so the command can hook its own
 * per-network listener in.
 */
public interface ICameraStatusCommand {

    /**
     * @return the id updaters route and de-duplicate registrations by
     */
    int getStatusId();

    void register(BleStatusUpdater bleStatusUpdater);

    void unregister(BleStatusUpdater bleStatusUpdater);

    void register(GpControlHttpStatusUpdater gpControlStatusUpdater);

    void unregister(GpControlHttpStatusUpdater gpControlStatusUpdater);

    void register(LegacyHttpStatusUpdater legacyStatusUpdater);

    void unregister(LegacyHttpStatusUpdater legacyStatusUpdater);

    void register(AsyncHttpStatusUpdater httpStatusUpdater);

    void unregister(AsyncHttpStatusUpdater httpStatusUpdater);
}
