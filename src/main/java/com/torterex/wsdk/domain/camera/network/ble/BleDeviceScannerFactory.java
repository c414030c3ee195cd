/*
 * Connects the BLE scanner to the generic discovery contract. The factory keeps one device filter
 * and gives each GpCameraDiscoverer its own wrapper. On start, the wrapper creates a
 * BleDeviceScanner if it has none, then passes every batch of scan results to the discovery
 * listener together with the owning discoverer. Start and stop are synchronized on the wrapper, so
 * creating the scanner and calling stopScan cannot interleave.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.content.Context;

import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscovererFactory;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;

import java.util.List;

/**
 * Makes the BLE discoverer of a GpCameraDiscoverer: a BleDeviceScanner with the given filter whose
 * results go to the discovery listener.
 */
public class BleDeviceScannerFactory implements IDeviceDiscovererFactory {
    private final IBleDeviceFilter mDeviceFilter;

    public BleDeviceScannerFactory(IBleDeviceFilter deviceFilter) {
        mDeviceFilter = deviceFilter;
    }

    @Override
    public IDeviceDiscoverer create(Context context, GpCameraDiscoverer discoverer) {
        return new BleDeviceDiscoverer(context, mDeviceFilter, discoverer);
    }

    /**
     * The scanner is made on the first start, so a discoverer that only scans Wi-Fi never touches
     * Bluetooth.
     */
    private static class BleDeviceDiscoverer implements IDeviceDiscoverer<IBleScanResult> {
        private final Context mContext;
        private final IBleDeviceFilter mDeviceFilter;
        private final GpCameraDiscoverer mCameraDiscoverer;
        private BleDeviceScanner mScanner;

        BleDeviceDiscoverer(Context context, IBleDeviceFilter deviceFilter, GpCameraDiscoverer cameraDiscoverer) {
            // The application context is kept instead of the caller's, so a short-lived context is
            // not held for the wrapper's lifetime.
            mContext = context.getApplicationContext();
            mDeviceFilter = deviceFilter;
            mCameraDiscoverer = cameraDiscoverer;
        }

        @Override
        public synchronized void startDiscovery(final IDiscoveryListener<IBleScanResult> resultListener) {
            // The same scanner is reused across start and stop cycles; a later start calls
            // startScan again with a new listener.
            if (mScanner == null) {
                // Uses the same settings as BleDeviceScannerHelper: the configured notification
                // interval and the flag true.
                mScanner = new BleDeviceScanner(mContext, mDeviceFilter, BleConfig.getScanNotificationIntervalMs(), true);
            }
            mScanner.startScan(new IBleDeviceScannerListener() {
                @Override
                public void onScanResult(List<IBleScanResult> results) {
                    // Passes on the whole current result list, as IDiscoveryListener expects,
                    // tagged with the discoverer that owns this wrapper.
                    resultListener.onDiscoveredRecordsChanged(mCameraDiscoverer, results);
                }
            });
        }

        @Override
        public synchronized void stopDiscovery() {
            // A stop before any start finds no scanner and does nothing.
            if (mScanner != null) {
                mScanner.stopScan();
            }
        }
    }
}
