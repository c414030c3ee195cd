/*
 * Holds the outcome of one GATT request. setResult, isComplete, hasError and build synchronize on
 * the builder, so one thread can complete it while another checks it and builds. The built result
 * is immutable and keeps only the success flag, code, message and data.
 */
package com.torterex.wsdk.domain.camera.network.ble;

/**
 * Outcome of one BleGattRequest: success with the request's result data, or an error code and
 * message.
 */
public class BleGattResult<T> {
    private final boolean mIsSuccess;
    private final int mErrorCode;
    private final String mErrorMessage;
    private final T mResultData;

    private BleGattResult(Builder<T> builder) {
        mIsSuccess = builder.mIsSuccess;
        mErrorCode = builder.mErrorCode;
        mErrorMessage = builder.mErrorMessage;
        mResultData = builder.mResultData;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public T getResultData() {
        return mResultData;
    }

    /**
     * Collects a request's result. It counts as complete once setResult or setError was called;
     * until then build() gives a failure with code -1.
     */
    public static class Builder<T> {
        /**
         * The request id and type are not copied into the built result, and their setters are not
         * synchronized.
         */
        private String mRequestId;
        private String mRequestType;
        private boolean mIsComplete;
        private boolean mIsSuccess;
        private int mErrorCode = -1;
        private String mErrorMessage = "";
        private T mResultData;

        public Builder<T> setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder<T> setRequestType(String requestType) {
            mRequestType = requestType;
            return this;
        }

        /**
         * Later calls overwrite earlier ones, so the last result given is the one built.
         */
        public synchronized Builder<T> setResult(boolean success, int errorCode, String errorMessage, T resultData) {
            mIsComplete = true;
            mIsSuccess = success;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            mResultData = resultData;
            return this;
        }

        public Builder<T> setError(int errorCode, String errorMessage) {
            return setResult(false, errorCode, errorMessage, null);
        }

        public synchronized boolean isComplete() {
            return mIsComplete;
        }

        /**
         * An incomplete builder gives false here even though build() would give a failure with
         * code -1. Check isComplete first to tell "still waiting" from "failed".
         */
        public synchronized boolean hasError() {
            return mIsComplete && !mIsSuccess;
        }

        public synchronized BleGattResult<T> build() {
            return new BleGattResult<>(this);
        }
    }
}
