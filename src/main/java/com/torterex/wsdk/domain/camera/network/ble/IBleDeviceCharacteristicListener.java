/*
 * Each callback names its service and characteristic UUIDs, so a request such as
 * BleGattWriteCharacteristicRequest can pick out its own events.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import java.util.UUID;

/**
 * Receives the GATT characteristic and descriptor callbacks of a BleDevice.
 */
public interface IBleDeviceCharacteristicListener {
    void onCharacteristicChanged(UUID service, UUID characteristic, byte[] value);

    void onCharacteristicRead(UUID service, UUID characteristic, int status, byte[] readValue);

    /**
     * The write request treats any status other than BluetoothGatt.GATT_SUCCESS as a failure.
     */
    void onCharacteristicWrite(UUID service, UUID characteristic, int status);

    void onDescriptorWrite(UUID service, UUID characteristic, UUID descriptor, int status);
}
