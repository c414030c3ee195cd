package com.torterex.common.result;

/**
 * How a download into a stream ended: the result, the HTTP answer code and any error.
 */
public class StreamResult {
    public enum Result {
        Success,
        Failure,
        Canceled
    }

    private final Result mResult;
    private final int mResponseCode;
    private final Exception mException;

    public StreamResult(Result result, int responseCode) {
        this(result, responseCode, null);
    }

    public StreamResult(Result result, int responseCode, Exception exception) {
        mResult = result;
        mResponseCode = responseCode;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mResult == Result.Success;
    }
}
