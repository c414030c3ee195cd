package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;

/**
 * The SDK's BLE error codes, as carried by BleGattResult, BleConnectionStatus and
 * BleCommandResult, with helpers that turn GATT statuses into them.
 */
public enum BleErrorEnum {
    UNKNOWN_ERROR(-1),
    CONNECT_FAILED(20),
    ALREADY_FINISHED(21),
    NOT_CONNECTED(-200),
    NO_RESPONSE(-202),
    INVALID_RESPONSE(-203),
    CHARACTERISTIC_NOT_FOUND(-400),
    UNEXPECTED_ERROR(-500),
    CONNECTION_CHANGE_PENDING(-503),
    TIMEOUT(-504),
    CANCELLED(-800),
    DEVICE_NOT_FOUND(-900),
    DEVICE_NOT_READY(-901),
    BLUETOOTH_UNAVAILABLE(-902),
    DEVICE_FINISHED(-903),
    SERVICE_DISCOVERY_FAILED(-1100),
    GATT_CONNECT_FAILED(-1101),
    PAIRING_FAILED(-1102),
    WRITE_FAILED(4000),
    WRITE_NOT_AUTHENTICATED(4002),
    NOTIFICATION_FAILED(5000),
    NOTIFICATION_NOT_AUTHENTICATED(5002);

    private final int mCode;

    BleErrorEnum(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * E.g. -504 gives "TIMEOUT(-504)", an unlisted 7 gives "UNKNOWN_ERROR(7)".
     */
    public static String getErrorString(int errorCode) {
        for (BleErrorEnum value : values()) {
            if (value.mCode == errorCode) {
                return value.name() + "(" + errorCode + ")";
            }
        }
        return UNKNOWN_ERROR.name() + "(" + errorCode + ")";
    }

    /**
     * Error code for a failed characteristic write or read with the given GATT status.
     */
    public static int gattWriteAndReadStatusToErrorEnum(int gattStatus) {
        return isAuthenticationStatus(gattStatus) ? WRITE_NOT_AUTHENTICATED.mCode : WRITE_FAILED.mCode;
    }

    /**
     * Error code for a failed notification descriptor write with the given GATT status.
     */
    public static int gattWriteDescriptorStatusToErrorEnum(int gattStatus) {
        return isAuthenticationStatus(gattStatus) ? NOTIFICATION_NOT_AUTHENTICATED.mCode : NOTIFICATION_FAILED.mCode;
    }

    /**
     * True for the GATT statuses after which only restarting Bluetooth helps: the stack's internal
     * error, GATT_ERROR (133) and GATT_FAILURE.
     */
    public static boolean isFatalStackError(int systemErrorCode) {
        return systemErrorCode == BleGattStatusCodeEnum.GATT_INTERNAL_ERROR.getCode()
                || systemErrorCode == BleGattStatusCodeEnum.GATT_ERROR.getCode()
                || systemErrorCode == BleGattStatusCodeEnum.GATT_FAILURE.getCode();
    }

    /**
     * The link lacks pairing or encryption.
     */
    private static boolean isAuthenticationStatus(int gattStatus) {
        return gattStatus == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION
                || gattStatus == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION;
    }
}
