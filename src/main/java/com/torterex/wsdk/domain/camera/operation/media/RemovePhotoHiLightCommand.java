/*
 * Removes the tag from a photo, named by its path, with one gpControl command; legacy and BLE
 * senders get the base class's failed "not supported" result.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Removes the HiLight tag from a photo on the camera
 * (/gp/gpControl/command/storage/tag_moment/photo/remove?p=&lt;path&gt;).
 */
public class RemovePhotoHiLightCommand extends CameraCommandBase<Boolean> {

    private final String mFilePathOnCamera;

    public RemovePhotoHiLightCommand(String filePathOnCamera) {
        mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<Boolean> execute(GpControlHttpCommandSender commandSender) {
        final boolean success = commandSender.sendCommand("/command/storage/tag_moment/photo/remove?p=" + mFilePathOnCamera);
        // Success and data both carry the sender's flag, so getData is never null and matches
        // isSuccess, as in the add-photo command.
        return new CameraCommandResult<>(success, success);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_HILIGHT_REMOVE_PHOTO_MOMENT";
    }
}
