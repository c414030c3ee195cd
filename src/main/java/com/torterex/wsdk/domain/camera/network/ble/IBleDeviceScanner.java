package com.torterex.wsdk.domain.camera.network.ble;

/**
 * A BLE scan that reports its filtered results to a listener until stopped.
 */
public interface IBleDeviceScanner {
    void startScan(IBleDeviceScannerListener listener);

    void stopScan();

    void reset();
}
