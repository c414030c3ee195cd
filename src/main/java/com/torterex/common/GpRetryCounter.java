package com.torterex.common;

/**
 * Util class for managing success and retries.
 *
 */
public class GpRetryCounter {
    private final int mMaxRetries;
    private int mExecutionCount;
    public boolean mIsSuccess;

    public GpRetryCounter(int maxRetries) {
        mMaxRetries = maxRetries;
        reset();
    }

    public void reset() {
        mExecutionCount = 0;
        mIsSuccess = false;
    }

    public void setSuccess(boolean success) {
        mIsSuccess = success;
    }

    /**
     * Determines if more execution is needed. An initial operation is needed, followed by the
     * total number of given retries.
     *
     * Meaning, if constructed with maxRetries = 0, then the operation will only be attempted
     * once, and then assessed before indicating that no additional operations are necessary.
     *
     * Once success has been set, no more work is reported. Otherwise each call counts one more
     * execution and checks whether executionCount <= "1 (primary operation) plus the total
     * number of subsequent retries".
     *
     * Usage:
     *      while (mRetryCounter.hasMoreWork()) {
     *          boolean isSuccess = ... do some work, return true or false ...;
     *          mRetryCounter.setSuccess(isSuccess);
     *      }
     *
     *
     * @return true if another attempt should be made
     */
    public boolean hasMoreWork() {
        // After success the count stops growing, so getExecutionCount reports the attempt that
        // succeeded.
        if (mIsSuccess) {
            return false;
        }

        mExecutionCount++;
        // Allows one first attempt plus mMaxRetries retries. With maxRetries = 2, calls one to
        // three return true and the fourth returns false.
        return mExecutionCount <= mMaxRetries + 1;
    }

    public int getExecutionCount() {
        return mExecutionCount;
    }

    public int getRetryCount () {
        // This is -1 until hasMoreWork has been called once.
        return mExecutionCount -1;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }
}
