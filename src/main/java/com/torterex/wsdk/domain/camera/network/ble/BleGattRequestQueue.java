/*
 * Runs BLE GATT requests one at a time on a single-thread executor, and gives each request a
 * handler on its own thread for its timeout timer. start() must run before any request is
 * submitted, because the handler and the executor are both created there; calling start() again
 * first tears down the old pair through finish(). Each submitted request keeps its own Future, and
 * executeRequestAndWait blocks on it and turns any exception into a -500 result.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class BleGattRequestQueue {

    private static final boolean DEBUG_LOG_REQUEST = false;
    private static final boolean DEBUG_DUMP_BUSY_QUEUE = true;
    private static final String TAG = BleGattRequestQueue.class.getSimpleName();

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private ExecutorService mRequestExecutor;

    public void executeRequest(BleGattRequest request, BluetoothGatt bleGatt, IBleDeviceCharacteristicObservable bleCharacteristicObservable) {
        // Submit the request to the executor which will run the request in its own thread.
        // The resulting Future is kept by the request so callers can block on it.
        request.prepare(mHandler, bleGatt, bleCharacteristicObservable);
        // Prepare must come before submit, because call() on the executor thread at once uses the
        // handler, gatt and observable set here.
        request.setFuture(mRequestExecutor.submit(request));
    }

    public BleGattResult executeRequestAndWait(BleGattRequest request, BluetoothGatt bleGatt, IBleDeviceCharacteristicObservable bleCharacteristicObservable) {
        // Timeouts fire on this handler thread, so blocking it here would stop a request's timeout
        // from ever ending the wait; the check only logs this and does not prevent it.
        if (Thread.currentThread() == mHandlerThread) {
            Log.w(TAG, "******executeRequestAndWait: ERROR!!!!calling from queue's handler thread....", new Exception());
        }

        executeRequest(request, bleGatt, bleCharacteristicObservable);
        try {
            return request.getResult();
        } catch (Exception x) {
            Log.e(TAG, "executeRequestAndWait: error", x);
            return new BleGattResult.Builder<>().setError(-500, x.getMessage()).build();
        }
    }

    public BleGattRequestQueue() {
    }

    synchronized public void start() {
        finish();

        mHandlerThread = new HandlerThread("BleGattRequestQueueHandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        Log.d(TAG, "Started handler thread " + mHandlerThread);

        // one thread processes the requests sequentially, as gatt requests must not overlap.
        mRequestExecutor = Executors.newSingleThreadExecutor();
        Log.d(TAG, "Started request executor " + mRequestExecutor);
    }

    synchronized public void finish() {
        if (mRequestExecutor != null && !mRequestExecutor.isShutdown()) {
            Log.d(TAG, "finish(): shutting down request executor: " + mRequestExecutor);
            // shutdownNow interrupts a running request, so its latch wait ends with error -800,
            // and it drops any queued requests.
            mRequestExecutor.shutdownNow();
        }
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            Log.d(TAG, "finish(): shutting down handler thread: " + mHandlerThread);
            mHandlerThread.quit();
        }
    }
}
