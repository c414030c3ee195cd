/*
 * Resolves a characteristic step by step through the GATT handle, its service and then the
 * characteristic, and stops at the first step that is missing.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Looks up GATT characteristics. A missing one is returned as EMPTY_CHARACTERISTIC, never null.
 */
class BleGattUtils {

    /**
     * One shared sentinel that isNull compares by reference, so a real characteristic is never
     * taken for it.
     */
    static final BluetoothGattCharacteristic EMPTY_CHARACTERISTIC = new BluetoothGattCharacteristic(new UUID(0L, 0L), 0, 0);

    static BluetoothGattCharacteristic getServiceCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        if (gatt == null) {
            return EMPTY_CHARACTERISTIC;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return EMPTY_CHARACTERISTIC;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        return (characteristic == null) ? EMPTY_CHARACTERISTIC : characteristic;
    }

    static boolean isNull(BluetoothGattCharacteristic characteristic) {
        // Accepts both null and the sentinel, so the check also works on characteristics obtained
        // elsewhere.
        return characteristic == null || characteristic == EMPTY_CHARACTERISTIC;
    }
}
