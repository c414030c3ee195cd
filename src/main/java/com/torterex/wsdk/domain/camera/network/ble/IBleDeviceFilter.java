package com.torterex.wsdk.domain.camera.network.ble;

import java.util.List;
import java.util.UUID;

/**
 * Chooses the devices a BLE scan reports: the advertised services to scan for, and a test on each
 * result.
 */
public interface IBleDeviceFilter {
    List<UUID> getSupportedServiceUUIDs();

    boolean accept(IBleScanResult scanRecord);
}
