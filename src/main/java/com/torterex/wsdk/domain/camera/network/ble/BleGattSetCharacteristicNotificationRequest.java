/*
 * Turns notifications or indications on or off for one characteristic. process() finds the
 * characteristic and writes the configuration value to its descriptor. The request then stays open
 * until onDescriptorWrite reports that write, and then changes the local notification setting to
 * match. setNotificationState must be called before the request is submitted, because process()
 * reads those fields on the executor thread. Each failure finishes the request with an error; if
 * the callback never comes, the base-class timeout ends the request.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.util.UUID;

class BleGattSetCharacteristicNotificationRequest extends BleGattRequest<Boolean> implements IBleDeviceCharacteristicListener {

    private static final boolean DEBUG_LOG_REQUEST_V = false;
    private static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private UUID mServiceUuid;
    private UUID mCharacteristicUuid;
    private byte[] mConfigValue;

    private BluetoothGattCharacteristic mCharacteristic;

    public BleGattSetCharacteristicNotificationRequest() {
        this(BleConfig.getRequestTimeoutMs());
    }

    public BleGattSetCharacteristicNotificationRequest(int timeoutMs) {
        super("BleGattSetCharacteristicNotificationRequest",  timeoutMs);
    }

    public void setNotificationState(UUID serviceUuid, UUID characteristicUuid, byte[] configValue) {
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = characteristicUuid;
        mConfigValue = configValue;
    }

    @Override
    protected void process() {
        mCharacteristic = BleGattUtils.getServiceCharacteristic(mGatt, mServiceUuid, mCharacteristicUuid);
        String errorMsg = null;
        // The lookup returns a shared sentinel instead of null when the characteristic is not
        // found, so it is compared by identity; such a request ends with -400.
        if (mCharacteristic == BleGattUtils.EMPTY_CHARACTERISTIC) {
            errorMsg = "characteristic " + mCharacteristicUuid + " not found";
            Log.w(mRequestType, mDebugTag + errorMsg);
            finishWithError(-400, errorMsg);
            return;
        }

        // write the config value to the client characteristic configuration descriptor
        BluetoothGattDescriptor descr = mCharacteristic.getDescriptor(CONFIG_DESCRIPTOR_UUID);
        if (descr == null) {
            Log.w(mRequestType, mDebugTag + " descriptor " + CONFIG_DESCRIPTOR_UUID + " not found");
            finishWithError(-400," descriptor " + CONFIG_DESCRIPTOR_UUID + " not found");
            return;
        }
        descr.setValue(mConfigValue);
        // A false return means the write did not start, so no callback will follow; finishing now
        // avoids waiting out the whole timeout.
        if (!mGatt.writeDescriptor(descr)) {
            errorMsg = "writing descriptor " + mCharacteristicUuid + " failed ";
            Log.w(mRequestType, mDebugTag + errorMsg);
            finishWithError(5000, errorMsg);
            return;
        }

        // We must now wait for onDescriptorWrite....
    }

    @Override
    public void onDescriptorWrite(UUID service, UUID characteristic, UUID descriptor, int status) {
        Log.d(mRequestType, mDebugTag + "onDescriptorWrite: status = " + status);

        // Writes to any other descriptor are ignored and leave the request waiting.
        if (!CONFIG_DESCRIPTOR_UUID.equals(descriptor)) {
            return;
        }

        if (status != 0) {
            String errorMsg = "write descriptor returned error status " + status;
            Log.w(mRequestType, mDebugTag + errorMsg);
            finishWithError(BleErrorEnum.gattWriteDescriptorStatusToErrorEnum(status), errorMsg);
            return;
        }

        boolean success = false;
        // The value is compared by reference, so only the platform's own constant arrays count. An
        // equal copy matches neither branch, success stays false, and the request ends with 5000.
        if (mConfigValue == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE || mConfigValue == BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) {
            success = mGatt.setCharacteristicNotification(mCharacteristic, true);
        }
        else if (mConfigValue == BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) {
            success = mGatt.setCharacteristicNotification(mCharacteristic, false);
        }

        if (success) {
            finishWithSuccess(true);
        } else {
            finishWithError(5000, "BLE set notification error: internal error occurred");
        }
    }
}
