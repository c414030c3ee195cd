package com.torterex.wsdk.domain.camera.operation.setting;

import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

/**
 * Gateway class responsible for setting camera settings.
 */
public class GpSettingGateway {

    private final ICameraCommandSender mSender;

    public GpSettingGateway(ICameraCommandSender sender) {
        mSender = sender;
    }

    /**
     * Sets a camera setting.
     *
     * @param settingOption the camera setting to set.
     *
     * @return true if the command succeeded.
     */
    public boolean setSetting(SettingOption settingOption) {
        // Only the success flag is kept, so any error message in the result is dropped.
        return setSettingWithResponse(settingOption).isSuccess();
    }

    /**
     * Sets a camera setting.
     *
     * @param settingOption the camera setting to set.
     *
     * @return a CameraCommandResult indicating if the command succeeded.
     */
    public CameraCommandResult setSettingWithResponse(SettingOption settingOption) {
        ChangeSettingCommand command = new ChangeSettingCommand(settingOption);
        return mSender.process(command);
    }

    /**
     * Sets a camera setting.
     *
     * @param setting the setting type to set.
     * @param value   value of setting to set.
     *
     * @return a CameraCommandResult indicating if the command succeeded.
     */
    public CameraCommandResult setSettingWithResponse(String setting, int value) {
        // The setting name is appended to "/setting/" without escaping or checks, so setting "3"
        // with value 1 targets the path "/setting/3".
        String path = "/setting/" + setting;
        ChangeSettingCommand command = new ChangeSettingCommand(path, value);
        return mSender.process(command);
    }

    /**
     * Resets to default values for the settings associated with the specified modeGroup.
     *
     * @param modeGroup the mode group whose associated settings you want to reset to default
     *                  values.
     *
     * @return the result of the operation.
     */
    public boolean resetProtuneToDefault(CameraModes.ModeGroup modeGroup) {
        ResetProtuneCommand command = new ResetProtuneCommand(modeGroup);

        // Only success is returned, so the caller cannot tell a rejected reset from a failed send.
        return mSender.process(command).isSuccess();
    }
}
