package com.torterex.wsdk.domain.camera.network.ble;

/**
 * A source of GATT characteristic callbacks that listeners register with.
 */
public interface IBleDeviceCharacteristicObservable {
    void addCharacteristicListener(IBleDeviceCharacteristicListener listener);

    void removeCharacteristicListener(IBleDeviceCharacteristicListener listener);
}
