package com.telteren.myk.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telteren.myk.BackgroundExecutor;
import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;
import com.torterex.wsdk.domain.camera.network.ble.BlePairingHelper;

import java.util.List;

import timber.log.Timber;

/**
 * One attempt to pair the phone with a camera that is in pairing mode: a BLE scan through the
 * SDK's GpCameraDiscoverer looks for a camera advertising pairing, which is then bonded with
 * BlePairingHelper. The callback hears once, on the main thread: success once the camera is
 * bonded; failure when Bluetooth is off, no camera in pairing mode shows up within the scan
 * timeout, or bonding fails.
 */
public class PairingAttempt {

    private static final long SCAN_TIMEOUT_MS = 30000;

    private final Context context;
    private final PairingCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GpCameraDiscoverer discoverer;
    private boolean finished;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            Timber.i("PairingAttempt => no camera in pairing mode found");
            stopScan();
            finish(false);
        }
    };

    private final IDiscoveryListener<GpScanRecord> discoveryListener = new IDiscoveryListener<GpScanRecord>() {
        @Override
        public void onDiscoveredRecordsChanged(GpCameraDiscoverer discoverer, final List<GpScanRecord> results) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRecords(results);
                }
            });
        }
    };

    public PairingAttempt(Context context, PairingCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Timber.i("PairingAttempt => Bluetooth is not available");
            finish(false);
            return;
        }
        discoverer = new GpCameraDiscoverer(context, GpNetworkType.BLE, discoveryListener);
        discoverer.startDiscovery();
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
    }

    private void onRecords(List<GpScanRecord> records) {
        if (finished || discoverer == null) {
            return;
        }
        for (GpScanRecord record : records) {
            final String macAddress = record.getExtra(GpScanRecord.EXTRA_BLE_MAC_ADDRESS);
            if (record.getBooleanExtra(GpScanRecord.EXTRA_BLE_IS_PAIRING, false) && macAddress != null) {
                Timber.i("PairingAttempt => camera in pairing mode found: %s", record.getDisplayName());
                handler.removeCallbacks(scanTimeout);
                stopScan();
                bond(macAddress);
                return;
            }
        }
    }

    /**
     * Bonding blocks until the camera answers or the helper's timeout passes, so it runs in the
     * background.
     */
    private void bond(final String macAddress) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean paired;
                try {
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
                    paired = new BlePairingHelper.Builder(context, device).build().pair();
                } catch (RuntimeException e) {
                    Timber.i(e, "PairingAttempt => bonding failed");
                    paired = false;
                }
                final boolean result = paired;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(result);
                    }
                });
            }
        });
    }

    private void stopScan() {
        if (discoverer != null) {
            discoverer.stopDiscovery();
            discoverer = null;
        }
    }

    private void finish(boolean success) {
        if (finished) {
            return;
        }
        finished = true;
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Outcome of the attempt, on the main thread.
     */
    public interface PairingCallback {
        void onSuccess();

        void onFailure();
    }
}
