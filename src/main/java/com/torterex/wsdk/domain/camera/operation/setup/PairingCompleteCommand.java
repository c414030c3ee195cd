package com.torterex.wsdk.domain.camera.operation.setup;

import android.net.Uri;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumPairingFinishState;
import com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.RequestPairingFinish;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

/**
 * Tells the camera that pairing with this phone has finished, and whether it succeeded, naming
 * the phone. Over Wi-Fi it is a gpControl URL, over BLE a wireless management message.
 */
public class PairingCompleteCommand extends CameraCommandBase<Void> {

    private static final String GPCONTROL_PAIRING_COMPLETE = "/command/wireless/pair/complete?success=";

    /**
     * Command ids of the pairing finish request and of its answer in the wireless management
     * feature.
     */
    private static final int REQUEST_PAIRING_FINISH_ID = 1;
    private static final int RESPONSE_PAIRING_FINISH_ID = 2;

    private final boolean mSuccess;
    private final String mDeviceName;

    public PairingCompleteCommand(boolean success, String deviceName) {
        mSuccess = success;
        mDeviceName = deviceName;
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
        // e.g. /command/wireless/pair/complete?success=1&deviceName=Pixel%203
        return new CameraCommandResult<>(commandSender.sendCommand(GPCONTROL_PAIRING_COMPLETE + (mSuccess ? 1 : 0)
                + "&deviceName=" + Uri.encode(mDeviceName)));
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender commandSender) {
        final RequestPairingFinish request = new RequestPairingFinish(
                mSuccess ? EnumPairingFinishState.SUCCESS : EnumPairingFinishState.FAILED, mDeviceName);
        final BleCommandResult result = commandSender.sendWirelessManagementCommand("PairingComplete",
                REQUEST_PAIRING_FINISH_ID, request.encode(), RESPONSE_PAIRING_FINISH_ID);
        return CommandUtils.parseBleResultForResponseGeneric(result, "PairingComplete");
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_WIRELESS_PAIRING_COMPLETE";
    }
}
