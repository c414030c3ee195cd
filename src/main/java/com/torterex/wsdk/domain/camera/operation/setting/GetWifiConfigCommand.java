/*
 * Reads the camera's Wi-Fi access point name and password over BLE as two characteristic reads,
 * issued one after the other through the sender's device. Each read is a ReadCharacteristicRequest
 * that starts the GATT read in process() and completes from the read callback. execute stops at
 * the first read that fails and decodes both values as UTF-8 text.
 */
package com.torterex.wsdk.domain.camera.operation.setting;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleGattRequest;
import com.torterex.wsdk.domain.camera.network.ble.BleGattResult;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.setting.model.WifiConfig;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Reads the camera's Wi-Fi access point SSID and password over BLE, from the SSID and Password
 * characteristics of the camera's access point service.
 */
public class GetWifiConfigCommand extends CameraCommandBase<WifiConfig> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    public CameraCommandResult<WifiConfig> execute(BleCommandSender commandSender) {
        final BleGattResult ssid = commandSender.getDevice().executeRequestAndWait(
                new ReadCharacteristicRequest("GetWifiSsid", BleConstants.GoProAPChars.SSID.getUuid()));
        // The password is read only after the SSID read succeeded, so a failed SSID read returns
        // its error without sending a second request.
        if (!ssid.isSuccess()) {
            return new CameraCommandResult<>("unable to read the Wi-Fi SSID: " + ssid.getErrorMessage());
        }
        final BleGattResult password = commandSender.getDevice().executeRequestAndWait(
                new ReadCharacteristicRequest("GetWifiPassword", BleConstants.GoProAPChars.Password.getUuid()));
        if (!password.isSuccess()) {
            return new CameraCommandResult<>("unable to read the Wi-Fi password: " + password.getErrorMessage());
        }
        // Both values arrive as the raw bytes passed to finishWithSuccess; the casts rely on the
        // request being typed byte[], and each array is decoded as UTF-8.
        return new CameraCommandResult<>(true, new WifiConfig(
                new String((byte[]) ssid.getResultData(), UTF_8),
                new String((byte[]) password.getResultData(), UTF_8)));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_GET_WIFI_CONFIG";
    }

    /**
     * Reads one characteristic of the access point service and answers with its value.
     */
    private static class ReadCharacteristicRequest extends BleGattRequest<byte[]> {

        /**
         * The UUID both to look up within the access point service and to match against read
         * callbacks.
         */
        private final UUID mCharacteristic;

        ReadCharacteristicRequest(String requestType, UUID characteristic) {
            super(requestType);
            mCharacteristic = characteristic;
        }

        @Override
        protected void process() {
            // A missing access point service or characteristic, or a read the GATT refuses to
            // start, finishes the request at once with GATT_FAILURE, since no read callback would
            // follow to finish it.
            final BluetoothGattService service = mGatt.getService(BleConstants.BleServices.GoProAP.getUuid());
            final BluetoothGattCharacteristic characteristic =
                    service == null ? null : service.getCharacteristic(mCharacteristic);
            if (characteristic == null || !mGatt.readCharacteristic(characteristic)) {
                finishWithError(BluetoothGatt.GATT_FAILURE, mDebugTag + "unable to read " + mCharacteristic);
            }
        }

        @Override
        public void onCharacteristicRead(UUID service, UUID characteristic, int status, byte[] readValue) {
            // Callbacks for other characteristics are ignored, so the request finishes only on the
            // read of its own characteristic.
            if (!mCharacteristic.equals(characteristic)) {
                return;
            }
            // A null value counts as a failure even with GATT_SUCCESS, and is reported with the
            // callback's status.
            if (status == BluetoothGatt.GATT_SUCCESS && readValue != null) {
                finishWithSuccess(readValue);
            } else {
                finishWithError(status, mDebugTag + "read of " + mCharacteristic + " failed");
            }
        }
    }
}
