/*
 * Gives every register and unregister overload of ICameraStatusCommand an empty body and leaves
 * getStatusId abstract. A concrete command overrides just the overloads for the updater kinds it
 * hooks a listener into. A call from any other updater kind does nothing, so the command gets no
 * status over that network.
 */
package com.torterex.wsdk.domain.camera.status;

import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.AsyncHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpStatusUpdater;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyHttpStatusUpdater;

/**
 * Base of the status commands: every register/unregister does nothing, so a command overrides
 * only the updaters it works with.
 */
public abstract class StatusCommandBase implements ICameraStatusCommand {

    /**
     * Override these in pairs: a listener hooked in by register should be taken out by the
     * matching unregister.
     */
    @Override
    public void register(BleStatusUpdater bleStatusUpdater) {
    }

    @Override
    public void unregister(BleStatusUpdater bleStatusUpdater) {
    }

    @Override
    public void register(GpControlHttpStatusUpdater gpControlStatusUpdater) {
    }

    @Override
    public void unregister(GpControlHttpStatusUpdater gpControlStatusUpdater) {
    }

    @Override
    public void register(LegacyHttpStatusUpdater legacyStatusUpdater) {
    }

    @Override
    public void unregister(LegacyHttpStatusUpdater legacyStatusUpdater) {
    }

    @Override
    public void register(AsyncHttpStatusUpdater httpStatusUpdater) {
    }

    @Override
    public void unregister(AsyncHttpStatusUpdater httpStatusUpdater) {
    }
}
