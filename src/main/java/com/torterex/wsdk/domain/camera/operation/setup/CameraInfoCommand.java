package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.common.GPByteUtils;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BlePacketParser;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.setup.model.CameraHardwareInfo;

/**
 * Reads the camera's hardware info over BLE: control command 0x3C, answered with a status byte
 * and the fields model number, model name, board type, firmware version, serial number, AP SSID,
 * AP MAC, default-credentials flag, capabilities and lens count, each as length and value.
 */
public class CameraInfoCommand extends CameraCommandBase<CameraHardwareInfo> {

    private static final byte[] GET_CAMERA_INFO_COMMAND_BYTES = new byte[]{60};

    @Override
    public CameraCommandResult<CameraHardwareInfo> execute(BleCommandSender commandSender) {
        final BleCommandResult result = commandSender.sendControlCommand(getCommandKey(), GET_CAMERA_INFO_COMMAND_BYTES);
        if (!result.IsSuccess) {
            return new CameraCommandResult<>(result.ErrorMessage);
        }
        final byte[] value = result.Data.getData();
        if (GPByteUtils.isEmpty(value) || value.length <= 2 || value[1] != 0) {
            return new CameraCommandResult<>("invalid camera info result");
        }

        // Each field is kept both as text and as number; the builder takes the form the field has.
        final BlePacketParser parser = new BlePacketParser(value, 0, false);
        final String[] fields = new String[10];
        final int[] numbers = new int[10];
        for (int i = 0; i < fields.length; i++) {
            if (!parser.parse()) {
                return new CameraCommandResult<>("unable to parse camera info field " + i);
            }
            fields[i] = GPByteUtils.getStringFromBytes(value, parser.getValueOffset(), parser.getValueLength(), "");
            numbers[i] = GPByteUtils.getIntFromUnsignedBytes(value, parser.getValueOffset(), parser.getValueLength(), -1, true);
        }

        final CameraHardwareInfo info = new CameraHardwareInfo.Builder()
                .setModelNumber(numbers[0])
                .setModelName(fields[1])
                .setBoardType(fields[2])
                .setFirmwareVersion(fields[3])
                .setSerialNumber(fields[4])
                .setSsid(fields[5])
                .setWifiMacAddress(fields[6])
                .setDefaultCredentials(numbers[7] == 1)
                .setBluetoothAddress(commandSender.getDevice().getBluetoothAddress())
                .setLensCount(numbers[9])
                .build();
        return new CameraCommandResult<>(true, info);
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_INFO";
    }
}
