package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * A command the camera can be sent. The sender that carries it calls back the execute overload
 * for its own transport; the command key decides which senders may carry it.
 *
 * @param <T> the type of the data the command answers with
 */
public interface ICameraCommand<T> {

    CameraCommandResult<T> execute(GpControlHttpCommandSender commandSender);

    CameraCommandResult<T> execute(LegacyCameraCommandSender commandSender);

    CameraCommandResult<T> execute(BleCommandSender commandSender);

    /**
     * @return the key (e.g. "GPCAMERA_SHUTTER") the camera lists the command under
     */
    String getCommandKey();
}
