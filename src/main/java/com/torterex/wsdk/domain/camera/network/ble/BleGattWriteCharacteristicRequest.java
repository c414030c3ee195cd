/*
 * Looks up one characteristic on the connected GATT, sets its value to the given bytes and starts
 * a write; the request then ends only through an error path or onCharacteristicWrite. process()
 * fails at once if the characteristic is missing or the write cannot start, and otherwise leaves
 * the request open for the callback. The callback finishes with success, or with an error mapped
 * from the GATT status. The Builder gathers the request type, timeout, UUIDs and bytes before
 * build().
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.UUID;

/**
 * Writes raw bytes to one characteristic and succeeds when the write is confirmed. No response is
 * awaited and the bytes are not framed into BLE packets.
 */
class BleGattWriteCharacteristicRequest extends BleGattRequest<Boolean> {

    /**
     * Both UUIDs are used to find the target, but only the characteristic UUID is compared when
     * the write callback arrives.
     */
    private final UUID mServiceUuid;
    private final UUID mCharacteristicUuid;
    private final byte[] mData;

    private BleGattWriteCharacteristicRequest(String requestType, int timeoutMs, UUID serviceUuid,
                                              UUID characteristicUuid, byte[] data) {
        super(requestType, timeoutMs);
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = characteristicUuid;
        // The array is kept as passed and is only read when process() runs.
        mData = data;
    }

    @Override
    protected void process() {
        BluetoothGattCharacteristic characteristic = BleGattUtils.getServiceCharacteristic(mGatt, mServiceUuid, mCharacteristicUuid);
        // A missing service or characteristic ends the request before anything is written, so no
        // callback is awaited.
        if (BleGattUtils.isNull(characteristic)) {
            String errorMsg = "characteristic " + mCharacteristicUuid + " not found";
            Log.w(mRequestType, mDebugTag + errorMsg);
            finishWithError(-400, errorMsg);
            return;
        }

        // The value goes onto the characteristic object just before the write, and
        // writeCharacteristic sends whatever value that object holds.
        characteristic.setValue(mData);
        // False means the write was not started, so no onCharacteristicWrite callback will come.
        if (!mGatt.writeCharacteristic(characteristic)) {
            String errorMsg = "internal error writing to characteristic " + mCharacteristicUuid;
            Log.w(mRequestType, mDebugTag + errorMsg);
            finishWithError(4000, errorMsg);
        }
    }

    @Override
    public void onCharacteristicWrite(UUID service, UUID characteristic, int status) {
        // Callbacks that arrive after completion, such as after a timeout or an earlier error, are
        // ignored, as are writes to other characteristics, so the request never finishes twice.
        if (isComplete() || !mCharacteristicUuid.equals(characteristic)) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            String errorMsg = "write to characteristic " + mCharacteristicUuid + " returned status " + status;
            Log.w(mRequestType, mDebugTag + errorMsg);
            // A non-success status becomes the request's error code through BleErrorEnum.
            finishWithError(BleErrorEnum.gattWriteAndReadStatusToErrorEnum(status), errorMsg);
            return;
        }
        finishWithSuccess(true);
    }

    public static class Builder {
        private String mRequestType;
        /**
         * Starts at the shared BLE request timeout until setTimeout replaces it.
         */
        private int mTimeoutMs = BleConfig.getRequestTimeoutMs();
        private UUID mServiceUuid;
        private UUID mCharacteristicUuid;
        /**
         * Without setData an empty array is written.
         */
        private byte[] mData = BleConstants.EMPTY_BYTES;

        public Builder setRequestType(String requestType) {
            mRequestType = requestType;
            return this;
        }

        public Builder setTimeout(int timeoutMs) {
            mTimeoutMs = timeoutMs;
            return this;
        }

        public Builder setUUIDs(UUID serviceUuid, UUID characteristicUuid) {
            mServiceUuid = serviceUuid;
            mCharacteristicUuid = characteristicUuid;
            return this;
        }

        public Builder setData(byte[] data) {
            mData = data;
            return this;
        }

        /**
         * Nothing is checked here; every value, including an unset UUID or request type, goes to
         * the request as it stands.
         */
        public BleGattWriteCharacteristicRequest build() {
            return new BleGattWriteCharacteristicRequest(mRequestType, mTimeoutMs, mServiceUuid, mCharacteristicUuid, mData);
        }
    }
}
