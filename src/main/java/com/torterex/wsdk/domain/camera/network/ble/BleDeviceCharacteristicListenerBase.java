package com.torterex.wsdk.domain.camera.network.ble;

import java.util.UUID;

/**
 * Characteristic listener whose callbacks do nothing; subclasses override the ones they need.
 */
public abstract class BleDeviceCharacteristicListenerBase implements IBleDeviceCharacteristicListener {

    @Override
    public void onCharacteristicChanged(UUID service, UUID characteristic, byte[] value) {
    }

    @Override
    public void onCharacteristicRead(UUID service, UUID characteristic, int status, byte[] readValue) {
    }

    @Override
    public void onCharacteristicWrite(UUID service, UUID characteristic, int status) {
    }

    @Override
    public void onDescriptorWrite(UUID service, UUID characteristic, UUID descriptor, int status) {
    }

    /**
     * True when the callback's service and characteristic are the expected ones.
     */
    protected boolean isCharacteristicEqual(UUID expectedService, UUID expectedCharacteristic, UUID service,
                                            UUID characteristic) {
        return expectedService.equals(service) && expectedCharacteristic.equals(characteristic);
    }
}
