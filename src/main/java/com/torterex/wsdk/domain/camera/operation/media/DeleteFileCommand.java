/*
 * Deletes one file, named by its path on the camera, with one gpControl command. The sender's
 * boolean becomes the success of a result with no data, and the other transports get the base
 * class's failed result.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Deletes one file from the camera's SD card (/gp/gpControl/command/storage/delete?p=&lt;path&gt;).
 */
public class DeleteFileCommand extends CameraCommandBase<Void> {

    private final String mFilePathOnCamera;

    public DeleteFileCommand(String filePathOnCamera) {
        mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
        // The path is appended as given, so "100GOPRO/GOPR0001.MP4" gives
        // "/command/storage/delete?p=100GOPRO/GOPR0001.MP4".
        return new CameraCommandResult<>(commandSender.sendCommand("/command/storage/delete?p=" + mFilePathOnCamera));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_DELETE_FILE_ID";
    }
}
