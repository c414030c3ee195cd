package com.torterex.wsdk.domain.camera.operation;

/**
 * Outcome of a camera command: whether it succeeded, the data it answered with and, on failure,
 * why.
 *
 * @param <T> the type of the data
 */
public class CameraCommandResult<T> {

    /**
     * Shared failed result without data or message.
     */
    @SuppressWarnings("rawtypes")
    public static final CameraCommandResult FAIL = new CameraCommandResult(false);

    private final boolean mSuccess;
    private final T mData;
    private final String mErrorMessage;

    public CameraCommandResult(boolean success) {
        this(success, null, null);
    }

    public CameraCommandResult(boolean success, T data) {
        this(success, data, null);
    }

    /**
     * A failed result carrying the reason.
     */
    public CameraCommandResult(String errorMessage) {
        this(false, null, errorMessage);
    }

    public CameraCommandResult(boolean success, T data, String errorMessage) {
        mSuccess = success;
        mData = data;
        mErrorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public T getData() {
        return mData;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
