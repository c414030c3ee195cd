/*
 * Resets the Protune settings of the chosen mode group over gpControl HTTP by sending that group's
 * reset path; the same group also picks the command key.
 */
package com.torterex.wsdk.domain.camera.operation.setting;

import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Resets the Protune settings of one mode group (video, photo or multishot) to their defaults.
 */
public class ResetProtuneCommand extends CameraCommandBase<Void> {

    private final CameraModes.ModeGroup mModeGroup;

    /**
     * The group must not be null, since both switches on it would throw NullPointerException.
     */
    public ResetProtuneCommand(CameraModes.ModeGroup modeGroup) {
        mModeGroup = modeGroup;
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
        // Video, Photo and Multishot each map to their own reset path; any other group returns a
        // failed result without sending anything.
        switch (mModeGroup) {
            case Video:
                return new CameraCommandResult<>(commandSender.sendCommand("/command/video/protune/reset"));
            case Photo:
                return new CameraCommandResult<>(commandSender.sendCommand("/command/photo/protune/reset"));
            case Multishot:
                return new CameraCommandResult<>(commandSender.sendCommand("/command/multi_shot/protune/reset"));
            default:
                return new CameraCommandResult<>("No Protune reset for mode group " + mModeGroup);
        }
    }

    @Override
    public String getCommandKey() {
        // Any group other than Photo or Multishot reports the video key, including groups that
        // execute rejects.
        switch (mModeGroup) {
            case Photo:
                return "GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT";
            case Multishot:
                return "GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT";
            default:
                return "GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT";
        }
    }
}
