package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

/**
 * BLE requests are submitted to the BleGattRequestQueue for handling. A BLE GATT request must only ever be executed in its single executor thread.
 * @see BleGattRequestQueue
 */
public abstract class BleGattRequest<T> implements IBleDeviceCharacteristicListener, Callable<BleGattResult<T>> {
    private static final boolean DEBUG_LOG_REQUEST_V = false;

    protected final String mRequestType;       // type of request (for debug)
    protected final String mRequestId;         // request id (for debug and to match up request/result)
    protected final String mDebugTag;          // tag for debug messages

    protected final int mTimeoutMs;
    private Handler mTimeoutHandler;           // used to time out request

    private Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    // caller waits here for a request to complete or timeout
    protected CountDownLatch mRequestLatch;

    protected BluetoothGatt mGatt;
    protected BleGattResult.Builder<T> mResultData;
    protected IBleDeviceCharacteristicObservable mCharacteristicObserverable;

    // the gatt request queue dispatches the request to the executor service to execute the call then blocks the calling thread on the Future
    protected BleGattRequestQueue mGattRequestQueue;
    protected Future<BleGattResult<T>> mFuture;

    /**
     * Null type or id become "" in the debug tag, but the result builder receives the values as
     * given.
     */
    BleGattRequest(String requestType, String requestId, int timeoutMs) {
        mRequestType = (requestType == null) ? "" : requestType;
        mRequestId = (requestId == null) ? "" : requestId;
        mDebugTag =  "[" + mRequestId + ":" + mRequestType + "] ";
        mTimeoutMs = timeoutMs;

        mResultData = new BleGattResult.Builder<>();
        mResultData.setRequestId(requestId);
        mResultData.setRequestType(requestType);

        // Count of one: the first finish releases the waiting thread, and later finishes cannot
        // block or release it again.
        mRequestLatch = new CountDownLatch(1);
    }

    /**
     * launches a BleGattRequest, which can be executed in a serial fashion
     * BLE requests must know how to prepare and parse the data from the specific call.
     */
    public BleGattRequest(String requestType) {
        this(requestType, BleConfig.getRequestTimeoutMs());
    }

    public BleGattRequest(String requestType, int timeoutMs) {
        // The id is the creating thread's id and the current milliseconds, so two requests created
        // on one thread in the same millisecond share an id.
        this(requestType, "" + Thread.currentThread().getId() + "-" + System.currentTimeMillis(), timeoutMs);
    }

    /**
     * this is the meat of the BLE request.
     * the API handlers should prepare this data.
     */
    protected abstract void process();

    @Override
    public BleGattResult call() {
        // The listener is registered before process() so callbacks triggered by process() are not
        // missed. The timer is armed first so a process() that never finishes still ends.
        // prepare() must have run, or the observable and handler are null here.
        mCharacteristicObserverable.addCharacteristicListener(this);
        startTimeoutTimer();
        process();
        waitForResult();

        return mResultData.build();
    }

    String getRequestType() {
        return mRequestType;
    }

    String getRequestId() {
        return mRequestId;
    }

    void prepare(Handler timeoutHandler, BluetoothGatt gatt, IBleDeviceCharacteristicObservable bleCharacteristicObservable) {
        mGatt = gatt;
        mTimeoutHandler = timeoutHandler;
        mCharacteristicObserverable = bleCharacteristicObservable;
    }

    void setFuture(Future future) {
        mFuture = future;
    }

    Future getFuture() {
        return mFuture;
    }

    BleGattResult<T> getResult() throws InterruptedException, TimeoutException {
        try {
            // Has no wait limit of its own and relies on the request timeout to release it. Only
            // ExecutionException is mapped to a -500 result; interruption, timeout and
            // cancellation go to the caller.
            return mFuture.get();
        } catch (ExecutionException x) {
            Log.w(mRequestType, mDebugTag + "getResult: error ", x);
            return new BleGattResult.Builder<T>().setResult(false, -500, "Unexpected error:" + x.getMessage(), null).build();
        }
    }

    public boolean cancelRequest() {
        Log.w(mRequestType, mDebugTag + ": cancelRequest");
        // Interrupting the executor thread makes the latch wait throw, which finishes the request
        // with -800.
        boolean cancelled = mFuture.cancel(true);
        mResultData.setError(-800, "request cancelled");
        return cancelled;
    }

    // waitForResult will block the caller thread (expected to be in the FutureTask) until an expected ble-callback occurs to indicate success.
    // An external thread should call stopTimeoutTimer() when the callback occurs.
    // finishWithSuccess can be used to indicate success and resume the caller thread.
    private void waitForResult() {
        try {
            mRequestLatch.await();
        }
        catch (Throwable x) {
            String errorMsg = mDebugTag + "waitForResult: interrupted";
            Log.w(mRequestType, mDebugTag + errorMsg);
            finishWithError(-800, errorMsg);
            return;
        }

        // A fallback for a latch released without a complete result, reported as a timeout.
        if (!mResultData.isComplete()) {
            String errorMsg = mDebugTag + "waitForResult: timed out";
            Log.w(mRequestType, mDebugTag + errorMsg);
            finishWithError(-504, errorMsg);
        }
    }

    // May not be the BleGattRequest execution thread.
    // Generally called by implementer of the BleGattRequest as a result of a ble gatt callback.
    protected void finishWithSuccess() {
        finishWithSuccess(null);
    }

    // May not be the BleGattRequest execution thread
    // Generally called by implementer of the BleGattRequest as a result of a ble gatt callback.
    protected void finishWithSuccess(T returnValue) {
        finish(true, -1, null, returnValue);
    }

    // May not be the BleGattRequest execution thread
    // Generally called by implementer of the BleGattRequest as a result of a ble gatt callback.
    protected void finishWithError(int errorEnum, String errorMsg) {
        finish(false, errorEnum, errorMsg, null);
    }

    // May not be the BleGattRequest execution thread
    // Generally called by implementer of the BleGattRequest as a result of a ble gatt callback.
    private void finish(boolean success, int errorEnum, String errorMsg, T returnValue) {
        // stop timeout timer to prevent additional finished callbacks
        stopTimeoutTimer();

        // set result data, unless an earlier finish already set it
        synchronized (this) {
            if (!mResultData.isComplete()) {
                mResultData.setResult(success, errorEnum, errorMsg, returnValue);
            }
        }

        // we are no longer listening for ble notifications
        mCharacteristicObserverable.removeCharacteristicListener(this);

        // ensure count down latch last since this will trigger the blocking thread in the GATT request to wake up.
        mRequestLatch.countDown();
    }

    // Generally executed once by the step in a request execution.
    protected void startTimeoutTimer() {
        // Must be armed only once per request. The timeout runs on the queue's handler thread and
        // unregisters the listener, so callbacks arriving later are no longer delivered here.
        mTimeoutHandler.postDelayed(mTimeout, mTimeoutMs);
    }

    // May not be the BleGattRequest execution thread.
    protected void stopTimeoutTimer() {
        mTimeoutHandler.removeCallbacks(mTimeout);
    }

    // May not be the BleGattRequest execution thread
    // Called by TimeoutHandler's thread..
    protected void onTimeout() {
        String errorMsg = mDebugTag + "timed out";
        Log.w(mRequestType, "onTimeout: " + errorMsg);
        finishWithError(-504, errorMsg);
    }

    protected boolean isComplete() {
        return mResultData.isComplete();
    }

    protected boolean hasError() {
        return mResultData.hasError();
    }

    /**
     * Defaults are no-ops. Subclasses override only the callbacks they wait for.
     */
    @Override
    public void onCharacteristicChanged(UUID service, UUID characteristic, byte[] value) {}
    @Override
    public void onCharacteristicRead(UUID service, UUID characteristic, int status, byte[] readValue) {}
    @Override
    public void onCharacteristicWrite(UUID service, UUID characteristic, int status) {}
    @Override
    public void onDescriptorWrite(UUID service, UUID characteristic, UUID descriptor, int status) {}
}
