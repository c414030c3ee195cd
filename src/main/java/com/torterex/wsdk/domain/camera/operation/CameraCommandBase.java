package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * Base of the camera commands. Every transport a command does not override answers with a failed
 * result that names the command and the transport.
 *
 * @param <T> the type of the data the command answers with
 */
public abstract class CameraCommandBase<T> implements ICameraCommand<T> {

    @Override
    public CameraCommandResult<T> execute(GpControlHttpCommandSender commandSender) {
        return notSupported("gpControl");
    }

    @Override
    public CameraCommandResult<T> execute(LegacyCameraCommandSender commandSender) {
        return notSupported("legacy");
    }

    @Override
    public CameraCommandResult<T> execute(BleCommandSender commandSender) {
        return notSupported("BLE");
    }

    private CameraCommandResult<T> notSupported(String transport) {
        return new CameraCommandResult<>(getCommandKey() + " is not supported over " + transport);
    }
}
