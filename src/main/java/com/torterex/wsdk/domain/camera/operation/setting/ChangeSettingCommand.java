/*
 * Changes one camera setting over whichever transport carries it. gpControl and legacy senders get
 * the operation path and the value, while BLE gets bytes built from them. Every setting travels
 * under the single key GPCAMERA_CHANGE_SETTING, and each transport turns the sender's boolean into
 * a result with no data.
 */
package com.torterex.wsdk.domain.camera.operation.setting;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.setting.model.SettingOption;

/**
 * Sets one camera setting to a value. The setting is named by its operation path, "/setting/&lt;id&gt;"
 * for gpControl cameras: over gpControl the value is appended to that path
 * (/gp/gpControl/setting/&lt;id&gt;/&lt;value&gt;), over BLE it becomes a set-setting write.
 */
public class ChangeSettingCommand extends CameraCommandBase<Void> {

    private final String mOperation;
    private final int mValue;

    /**
     * Takes the operation path and the value from the option; a null option throws
     * NullPointerException here.
     */
    public ChangeSettingCommand(SettingOption option) {
        this(option.getOperation(), option.getValue());
    }

    public ChangeSettingCommand(String operation, int value) {
        mOperation = operation;
        mValue = value;
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
        // The value is joined after a slash, so operation "/setting/2" with value 9 gives
        // "/setting/2/9".
        return new CameraCommandResult<>(commandSender.sendCommand(mOperation + "/" + mValue));
    }

    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender commandSender) {
        return new CameraCommandResult<>(commandSender.sendCommand(mOperation, mValue));
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender commandSender) {
        final byte[] data = BleCommandSender.getSettingCommandValue(mOperation, mValue);
        // When getSettingCommandValue answers null, nothing is sent and the result fails with the
        // operation and value in its message.
        if (data == null) {
            return new CameraCommandResult<>("Invalid setting " + mOperation + " = " + mValue);
        }
        return new CameraCommandResult<>(commandSender.sendSetSetting(data));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_CHANGE_SETTING";
    }
}
