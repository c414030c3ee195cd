package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Outcome of a BLE connect or disconnect: success, or an SDK error code (see BleErrorEnum) with
 * the GATT status the Bluetooth stack reported (the system error code, -1 when there was none)
 * and a debug message.
 */
public class BleConnectionStatus {
    public static final BleConnectionStatus SUCCESS = new Builder().setSuccess().build();
    public static final BleConnectionStatus UNKNOWN_ERROR = Builder.createError(BleErrorEnum.UNKNOWN_ERROR.getCode(), "unknown error");

    private static final int NO_SYSTEM_ERROR = -1;

    private final boolean mIsSuccess;
    private final int mErrorCode;
    private final int mSystemErrorCode;
    private final String mDebugMessage;

    private BleConnectionStatus(boolean isSuccess, int errorCode, int systemErrorCode, String debugMessage) {
        mIsSuccess = isSuccess;
        mErrorCode = errorCode;
        mSystemErrorCode = systemErrorCode;
        mDebugMessage = debugMessage;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorCodeString() {
        return BleErrorEnum.getErrorString(mErrorCode);
    }

    public int getSystemErrorCode() {
        return mSystemErrorCode;
    }

    public String getSystemErrorCodeString() {
        return BleGattStatusCodeEnum.getConnectedStatusString(mSystemErrorCode);
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    /**
     * Collects a connect result. The GATT handle set during a connect is kept here for the
     * connecting session; it is not part of the built status. Until setSuccess or setError is
     * called, build() gives an unknown error.
     */
    public static class Builder {
        private boolean mIsSuccess = false;
        private int mErrorCode = BleErrorEnum.UNKNOWN_ERROR.getCode();
        private int mSystemErrorCode = NO_SYSTEM_ERROR;
        private String mDebugMessage = "unknown error";
        private BluetoothGatt mGatt;

        public static BleConnectionStatus createError(int errorCode, String debugMessage) {
            return new Builder().setError(errorCode, debugMessage).build();
        }

        public static BleConnectionStatus createError(int errorCode, int systemErrorCode, String debugMessage) {
            return new Builder().setError(errorCode, systemErrorCode, debugMessage).build();
        }

        public synchronized Builder setGatt(BluetoothGatt gatt) {
            mGatt = gatt;
            return this;
        }

        public synchronized BluetoothGatt getGatt() {
            return mGatt;
        }

        public synchronized Builder setSuccess() {
            mIsSuccess = true;
            mErrorCode = 0;
            mSystemErrorCode = BleGattStatusCodeEnum.GATT_SUCCESS.getCode();
            mDebugMessage = "";
            return this;
        }

        public Builder setError(int errorCode, String debugMessage) {
            return setError(errorCode, NO_SYSTEM_ERROR, debugMessage);
        }

        public synchronized Builder setError(int errorCode, int systemErrorCode, String debugMessage) {
            mIsSuccess = false;
            mErrorCode = errorCode;
            mSystemErrorCode = systemErrorCode;
            mDebugMessage = debugMessage;
            return this;
        }

        public synchronized BleConnectionStatus build() {
            return new BleConnectionStatus(mIsSuccess, mErrorCode, mSystemErrorCode, mDebugMessage);
        }
    }
}
