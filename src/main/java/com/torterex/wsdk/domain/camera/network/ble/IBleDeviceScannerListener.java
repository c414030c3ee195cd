package com.torterex.wsdk.domain.camera.network.ble;

import java.util.List;

/**
 * Receives the current scan results, strongest signal first, each time they change.
 */
public interface IBleDeviceScannerListener {
    void onScanResult(List<IBleScanResult> results);
}
