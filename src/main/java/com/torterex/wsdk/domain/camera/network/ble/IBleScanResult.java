package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;

import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;

/**
 * One camera found by a BLE scan: its device, signal, advertisement and the way to connect to it.
 */
public interface IBleScanResult {
    String getName();

    String getAddress();

    BluetoothDevice getBluetoothDevice();

    int getSignalStrength();

    byte[] getScanRecordBytes();

    BleCameraScanData getGpScanData();

    IConnectable getConnectable();
}
