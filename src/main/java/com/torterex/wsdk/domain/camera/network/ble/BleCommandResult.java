/*
 * Builds immutable command outcomes: the Builder collects either a success or an error, and
 * build() copies its four fields into public final fields.
 */
package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Outcome of a command sent by BleCommandSender: success with the camera's reply packet, or an
 * error code and message.
 */
public class BleCommandResult {
    public final boolean IsSuccess;
    public final int ErrorCode;
    public final String ErrorMessage;
    public final BlePacket Data;

    private BleCommandResult(Builder builder) {
        IsSuccess = builder.mIsSuccess;
        ErrorCode = builder.mErrorCode;
        ErrorMessage = builder.mErrorMessage;
        Data = builder.mData;
    }

    /**
     * Each setter overwrites all four fields, so the last of setSuccess and setError wins. An
     * untouched builder builds IsSuccess false with ErrorCode 0.
     */
    public static class Builder {
        private boolean mIsSuccess;
        private int mErrorCode;
        private String mErrorMessage = "";
        private BlePacket mData;

        public Builder setSuccess(BlePacket data) {
            mIsSuccess = true;
            mErrorCode = 0;
            mErrorMessage = "";
            mData = data;
            return this;
        }

        public Builder setError(int errorCode, String errorMessage) {
            mIsSuccess = false;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            // The packet is cleared so an error built after a success carries no reply data.
            mData = null;
            return this;
        }

        public BleCommandResult build() {
            return new BleCommandResult(this);
        }
    }
}
