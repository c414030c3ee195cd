package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scans until the first device that passes a filter is seen, or until a timeout.
 */
class BleDeviceScannerHelper {
    private static final String TAG = BleDeviceScannerHelper.class.getSimpleName();

    /**
     * Blocks for at most timeoutMs. The result holds the strongest matching device of the first
     * report, or no device when none was found in time.
     */
    FoundDevice scanForDevice(Context context, IBleDeviceFilter deviceFilter, int timeoutMs) {
        final CountDownLatch foundLatch = new CountDownLatch(1);
        final AtomicReference<BluetoothDevice> foundDevice = new AtomicReference<>();

        BleDeviceScanner scanner = new BleDeviceScanner(context, deviceFilter, BleConfig.getScanNotificationIntervalMs(), true);
        scanner.startScan(new IBleDeviceScannerListener() {
            @Override
            public void onScanResult(List<IBleScanResult> results) {
                // Results come strongest first.
                if (!results.isEmpty() && foundDevice.compareAndSet(null, results.get(0).getBluetoothDevice())) {
                    foundLatch.countDown();
                }
            }
        });
        try {
            if (!foundLatch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                Log.d(TAG, "scanForDevice: no device found within " + timeoutMs + " ms");
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "scanForDevice: interrupted", e);
            Thread.currentThread().interrupt();
        } finally {
            scanner.stopScan();
        }
        return new FoundDevice(foundDevice.get());
    }

    static class FoundDevice {
        private final BluetoothDevice mDevice;

        FoundDevice(BluetoothDevice device) {
            mDevice = device;
        }

        /**
         * Null when no device was found.
         */
        BluetoothDevice getBluetoothDevice() {
            return mDevice;
        }
    }
}
