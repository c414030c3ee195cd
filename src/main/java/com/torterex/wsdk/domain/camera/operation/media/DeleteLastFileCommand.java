/*
 * Deletes the newest file on the SD card with one gpControl command. Its boolean answer becomes
 * the result's success, with no data, and legacy or BLE senders get the base class's failed "not
 * supported" result.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Deletes the newest file from the camera's SD card (/gp/gpControl/command/storage/delete/last).
 */
public class DeleteLastFileCommand extends CameraCommandBase<Void> {

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
        return new CameraCommandResult<>(commandSender.sendCommand("/command/storage/delete/last"));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_DELETE_LAST_FILE_ID";
    }
}
