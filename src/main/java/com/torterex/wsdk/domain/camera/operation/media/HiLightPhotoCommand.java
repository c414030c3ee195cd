/*
 * Tags a photo on the camera, named by its path, with one gpControl command; legacy and BLE
 * senders get the base class's failed "not supported" result.
 */
package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Adds a HiLight tag to a photo on the camera
 * (/gp/gpControl/command/storage/tag_moment/photo?p=&lt;path&gt;).
 */
public class HiLightPhotoCommand extends CameraCommandBase<Boolean> {

    private final String mFilePathOnCamera;

    public HiLightPhotoCommand(String filePathOnCamera) {
        mFilePathOnCamera = filePathOnCamera;
    }

    @Override
    public CameraCommandResult<Boolean> execute(GpControlHttpCommandSender commandSender) {
        final boolean success = commandSender.sendCommand("/command/storage/tag_moment/photo?p=" + mFilePathOnCamera);
        // The same flag fills both success and data, so getData is Boolean.TRUE or Boolean.FALSE,
        // never null, and it always equals isSuccess.
        return new CameraCommandResult<>(success, success);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_HILIGHT_ADD_PHOTO_MOMENT";
    }
}
