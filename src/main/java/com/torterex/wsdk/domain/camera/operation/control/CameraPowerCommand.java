/*
 * Powers the camera on or off over three transports, with the branch chosen by the sender type and
 * the mPowerOn flag. Over GpControl HTTP, power-off sends the sleep endpoint and power-on sends a
 * Wake-on-LAN packet. The legacy sender uses one command, "bacpac/PW", with 1 or 0. Over BLE,
 * power-on means making sure the device link is connected, reconnecting if needed and then sending
 * AppPowerOnStartEventCommand when the camera supports it. BLE power-off goes through
 * CommandUtils.sendCameraControlCommand with a one-byte command and an exact expected reply.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import android.util.Log;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleConnectionStatus;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20Device;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;
import com.torterex.wsdk.domain.camera.operation.setup.AppPowerOnStartEventCommand;

public class CameraPowerCommand extends CameraCommandBase<Void> {

    private static final String TAG = CameraPowerCommand.class.getSimpleName();

    private final boolean mPowerOn;

    /**
     * One shared success instance is returned for every successful Wake-on-LAN send.
     */
    private static final CameraCommandResult POWER_ON_SUCCESS = new CameraCommandResult(true);

    public boolean isPowerOn() {
        return mPowerOn;
    }

    public CameraPowerCommand(boolean powerOn) {
        mPowerOn = powerOn;
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
        Log.d(TAG, "Sending power command on WIFI...");
        if (!mPowerOn) {
            return new CameraCommandResult<>(commandSender.sendCommand(GPCONTROL_OFF));
        }

        try {
            // Success here only means sendWolPacket returned without throwing, not that the camera
            // woke up; any exception becomes a plain failure.
            commandSender.sendWolPacket();
            return POWER_ON_SUCCESS;
        } catch (Exception ex) {
            Log.d(TAG, "exception sending WOL packet", ex);
            return new CameraCommandResult<>(false);
        }
    }

    @Override
    public CameraCommandResult<Void> execute(LegacyCameraCommandSender commandSender) {
        Log.d(TAG, "Sending power command on WIFI...");
        return new CameraCommandResult<>(commandSender.sendCommand("bacpac/PW", mPowerOn ? 1 : 0));
    }

    @Override
    public CameraCommandResult<Void> execute(final BleCommandSender commandSender) {
        Log.d(TAG, "Sending power command on BLE...");
        if (mPowerOn) {
            try {
                final Wireless20Device bleCommandSender = commandSender.getDevice();

                final boolean camConnected = bleCommandSender.isConnected();
                // An already connected device counts as powered on, and nothing is sent to the
                // camera.
                if (camConnected) {
                    return new CameraCommandResult<>(true);
                } else {
                    final BleConnectionStatus status = bleCommandSender.reconnect(true);
                    Log.d(TAG, "BLE PowerOn Result success=" + status.isSuccess() + ", message=" + status.getDebugMessage());

                    if (status.isSuccess()) {
                        AppPowerOnStartEventCommand powerOnStartEventCommand = new AppPowerOnStartEventCommand();
                        // The start event is sent only when the sender supports its key; its
                        // result is logged but never changes the power-on outcome.
                        if (commandSender.isCommandSupported(powerOnStartEventCommand.getCommandKey())) {
                            Log.d(TAG, "sending AppPowerOnStartEventCommand...");
                            CameraCommandResult result = commandSender.process(powerOnStartEventCommand);
                            Log.d(TAG, "AppPowerOnStartEvent result: success=" + result.isSuccess() + ", error=" + result.getErrorMessage());
                        }

                        return new CameraCommandResult<>(true);
                    } else {
                        return new CameraCommandResult<>("Power on reconnect failed");
                    }
                }
            } catch (final InterruptedException ex) {
                return new CameraCommandResult<>("Power on reconnect interrupted");
            }
        } else {
            // Power-off sends command byte 0x05 and needs the reply {5, 0}, meaning the command id
            // is echoed with a zero status; any other reply is reported as a failure.
            final byte[] command = {(byte) 0x05};
            final byte[] expectedResult = {5, 0};
            final String description = getCommandKey() + ": powerOn=" + mPowerOn + " ";

            return CommandUtils.sendCameraControlCommand(commandSender, getCommandKey(), command, expectedResult, description);
        }
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_POWER_ID";
    }

    /**
     * Power-off over HTTP uses the sleep endpoint.
     */
    private static final String GPCONTROL_OFF = "/command/system/sleep"; //sleep will power off
}
