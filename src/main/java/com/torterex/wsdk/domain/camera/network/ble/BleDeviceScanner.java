package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The {@link BleDeviceScanner} performs a ble scan an returns a filtered list of results.
 */
class BleDeviceScanner implements IBleDeviceScanner {

    private static final String TAG = BleDeviceScanner.class.getSimpleName();

    private final Context mContext;
    private final BluetoothAdapter mBtAdapter;
    private BluetoothLeScanner mLeScanner;
    private final BleDeviceScanCallback mLeScannerCb;
    private List<IBleScanResult> mLeDevices;
    private final ScanSettings mScanSettings;
    private final IBleDeviceFilter mDeviceFilter;
    private final boolean mResetOnStart;

    private IBleDeviceScannerListener mListener;
    private boolean mStopRequested;
    
    private int mScanRestartIntervalMs;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Runs on mHandler's thread under the scanner lock, so it cannot interleave with startScan or
     * stopScan. The mStopRequested check drops a run that was already dequeued while stopScan held
     * the lock. It re-posts itself only while the interval is positive, so with zero or less it
     * runs just once, as the initial start posted by startScan.
     */
    private final Runnable mRestartScanRequest = new Runnable() {
        @Override
        public void run() {
            synchronized (BleDeviceScanner.this) {
                if (!mStopRequested) {
                    safeStopScan();
                    safeStartScan();
                    if (mScanRestartIntervalMs > 0) {
                        // re-schedule restart
                        mHandler.postDelayed(this, mScanRestartIntervalMs);
                    }
                }
            }
        }
    };

    /**
     * Low latency scanning is always used. Aggressive match mode is set only from API 23 (M) on;
     * older releases keep the platform default.
     */
    private ScanSettings createDefaultScanSettings() {
        ScanSettings.Builder scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // match mode is only available from M on
            scanSettings.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }
        return scanSettings.build();
    }

    BleDeviceScanner(Context context, IBleDeviceFilter deviceFilter, int batchNotificationIntervalMs, boolean resetOnStart) {
        this(context, null, deviceFilter, batchNotificationIntervalMs, resetOnStart, BleConfig.getScanRestartIntervalMs());
    }

    /**
     * Constructor
     * @param context
     * @param scanSettings the ble scan settings, or null for the default settings
     * @param deviceFilter the ble device deviceFilter
     * @param batchNotificationIntervalMs minimum interval between notifications when no new result was added
     * @param resetOnStart removes all previous scan results when scanning restarts.
     *                     If false, previous scan results will be updated if the camera is found during the scan.
     * @param scanRestartIntervalMs interval at which scanning is restarted; no restart if not positive
     */
    BleDeviceScanner(Context context, ScanSettings scanSettings,
                     IBleDeviceFilter deviceFilter, int batchNotificationIntervalMs,
                     boolean resetOnStart, int scanRestartIntervalMs) {
        // Only the application context is kept, never the caller's own context.
        mContext = context.getApplicationContext();

        // Both checks throw, so a constructed scanner always has a non-null adapter.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            throw new UnsupportedOperationException("Bluetooth is not supported on this device");
        }
        mBtAdapter = bluetoothManager.getAdapter();
        if (mBtAdapter == null) {
            throw new IllegalStateException("Bluetooth not supported on this device");
        }

        // Read here and may be null; startScan reads it again while it is null. safeStartScan and
        // safeStopScan skip the platform call while it is null.
        mLeScanner = mBtAdapter.getBluetoothLeScanner();
        mLeScannerCb = new BleDeviceScanCallback(this, batchNotificationIntervalMs);
        // Guarded by its own monitor rather than the scanner lock, because scan callbacks arrive
        // on a platform thread.
        mLeDevices = new LinkedList<>();

        mScanSettings = scanSettings == null ? createDefaultScanSettings() : scanSettings;
        mDeviceFilter = deviceFilter;
        mResetOnStart = resetOnStart;

        mStopRequested = false;
        mScanRestartIntervalMs = scanRestartIntervalMs;
    }

    @Override
    synchronized public void startScan(IBleDeviceScannerListener listener) {
        // Returns without storing the listener or starting anything, and the listener is not
        // called.
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            Log.w(TAG, "startScan: Error. Bluetooth is not available or not turned on.");
            return;
        }

        if (mLeScanner == null) {
            mLeScanner = mBtAdapter.getBluetoothLeScanner();
        }

        mListener = listener;
        if (mResetOnStart) {
            reset();
        }
        // Always cleared, so the first batch after a start may notify even when nothing is new.
        mLeScannerCb.reset();

        mStopRequested = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRestartScanRequest);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        // Each start creates a fresh thread. The first restart run is posted at once, so the
        // platform scan starts on that thread and not the caller's.
        mHandlerThread = new HandlerThread("BleDeviceScannerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mHandler.post(mRestartScanRequest);
    }

    @Override
    synchronized public void stopScan() {
        // The flag is set first so a restart run blocked on this lock does nothing once it gets
        // in. The platform scan is then stopped directly on the caller's thread.
        mStopRequested = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRestartScanRequest);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        safeStopScan();
    }

    @Override
    public void reset() {
        // Uses the list monitor so clearing cannot interleave with add or with the copy in
        // sendScanResults.
        synchronized (mLeDevices) {
            mLeDevices.clear();
        }
    }

    private void safeStartScan() {
        if (mLeScanner != null) {
            try {
                //noinspection MissingPermission
                mLeScanner.startScan(createUuidScanFilters(mDeviceFilter.getSupportedServiceUUIDs()), mScanSettings, mLeScannerCb);
            } catch (IllegalStateException e) {
                // We need to ensure we don't crash in this case.
                Log.e(TAG, "startScan: error occurred while starting scan", e);
            }
        }
    }

    private void safeStopScan() {
        if (mLeScanner != null){
            try {
                //noinspection MissingPermission
                mLeScanner.stopScan(mLeScannerCb);
            } catch (IllegalStateException e) {
                // We need to ensure we don't crash in this case.
                Log.e(TAG, "stopScan: error occurred while stop scan", e);
            }
        }
    }

    private static class BleDeviceScanCallback extends ScanCallback {
        private BleDeviceScanner mBleScanner;

        // Scans may generate many notifications.
        // When no new result was added, results are only sent once per notification interval.
        private int mNotificationIntervalMs;
        private long mLastNotificationTimeMs;

        public BleDeviceScanCallback(BleDeviceScanner bleScanner, int batchNotificationIntervalMs) {
            mBleScanner = bleScanner;
            mNotificationIntervalMs = batchNotificationIntervalMs;
        }

        public void reset() {
            mLastNotificationTimeMs = 0;
        }

        /**
         * The test is strictly greater. With an interval of 1000 and a last send at 5000, the next
         * send is allowed at 6001, not 6000. The timestamp moves only when this returns true, and
         * after reset() the first call always passes.
         */
        private boolean canSendNotification() {
            long curTimeMs = System.currentTimeMillis();
            if (curTimeMs - mLastNotificationTimeMs > mNotificationIntervalMs) {
                mLastNotificationTimeMs = curTimeMs;
                return true;
            }
            return false;
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // At most one notification per batch. Because of the short circuit, the throttle is
            // not consulted or advanced when the batch added something.
            boolean hasNewResults = false;
            for (ScanResult scanResult : results) {
                if (TextUtils.isEmpty(scanResult.getDevice().getName())) {
                    Log.w(TAG, "Ignoring device without a name: " + scanResult.getDevice().getAddress());
                    continue;
                }

                BleScanResult bleScanResult = new BleScanResult(mBleScanner.mContext, scanResult);
                if (mBleScanner.mDeviceFilter.accept(bleScanResult)) {
                    if (mBleScanner.add(bleScanResult) && !hasNewResults) {
                        hasNewResults = true;
                    }
                }
            }

            if (hasNewResults || canSendNotification()) {
                mBleScanner.sendScanResults();
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Any throwable from the filter, add or the listener is logged here and never reaches
            // the platform callback.
            try {
                if (TextUtils.isEmpty(result.getDevice().getName())) {
                    Log.w(TAG, "Ignoring device without a name: " + result.getDevice().getAddress());
                    return;
                }

                BleScanResult bleScanResult = new BleScanResult(mBleScanner.mContext, result);
                if (mBleScanner.mDeviceFilter.accept(bleScanResult)) {
                    if (mBleScanner.add(bleScanResult) || canSendNotification()) {
                        mBleScanner.sendScanResults();
                    }
                }

            } catch (Throwable x) {
                Log.e(TAG, "onScanResult error", x);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Only logged. When a restart interval is set, the next restart tries again.
            super.onScanFailed(errorCode);
            Log.e(TAG, "onScanFailed: errorCode=" + errorCode);
        }
    }

    /**
     * applies the results to a list and if a new result was added or updated returns true.
     * In this case, a new result is defined as a result with a unique wifi mac and serial.
     * An updated result is defined as matching wifi mac and serial with an alternate address.
     * Otherwise if an entry with the same ble address is found in the list it is replaced
     * which should trigger an update in the consumers list on next send.
     * @param result
     */
    private boolean add(BleScanResult result) {
        synchronized (mLeDevices) {
            // The size is read once. This is sound because a replacement keeps the size unchanged
            // and both replacement paths return immediately.
            int idx = 0;
            int total = mLeDevices.size();
            while (idx < total) {
                IBleScanResult oldResult = mLeDevices.get(idx);

                // An address match is checked first and wins. It reports a change only when the
                // new result brings a valid mac and serial that differ, or when one of the flags
                // compared in scanDataHasChanged differs.
                if (addressMatches(oldResult, result)) {
                    IBleScanResult oldResultData = mLeDevices.remove(idx);
                    mLeDevices.add(idx, result);
                    if (hasValidWifiMacAndSerial(result) && !wifiMacAndSerialMatches(oldResult, result)) {
                        return true;
                    }
                    return scanDataHasChanged(oldResultData, result);
                }

                // Catches the same camera seen under another address. The entry is replaced in
                // place and always reported as new.
                if (hasValidWifiMacAndSerial(result) && wifiMacAndSerialMatches(oldResult, result)) {
                    // replace with new result
                    mLeDevices.remove(idx);
                    mLeDevices.add(idx, result);
                    return true;
                }

                idx++;
            }

            // no matching entry was found so add
            mLeDevices.add(result);
            return true;
        }
    }

    /**
     * compares two scan results and returns true if any values in the scan data changes
     * @param oldResult
     * @param newResult
     * @return true if the scan data changed
     */
    private boolean scanDataHasChanged(IBleScanResult oldResult, IBleScanResult newResult) {
        // Missing scan data on either side counts as unchanged, so notifying is left to the
        // throttle. Only these five flags are compared.
        BleCameraScanData oldScanData = null;
        if (oldResult != null) {
            oldScanData = oldResult.getGpScanData();
        }
        BleCameraScanData newScanData = null;
        if (oldResult != null) {
            newScanData = newResult.getGpScanData();
        }

        if (oldScanData == null || newScanData == null) {
            Log.w(TAG, "scanDataHasChanged: invalid scan data. " + "oldScanData=" + oldScanData + ", newScanData=" + newScanData);
            return false;
        }

        if (oldScanData.IsCentralRole != newScanData.IsCentralRole
                || oldScanData.IsHostPowerOn != newScanData.IsHostPowerOn
                || oldScanData.IsPairing != newScanData.IsPairing
                || oldScanData.IsWifiOn != newScanData.IsWifiOn
                || oldScanData.IsWireless20Camera != newScanData.IsWireless20Camera) {
            Log.d(TAG, "scanDataHasChanged: true");
            return true;
        }
        return false;
    }

    /**
     * One filter is built per UUID, and the platform reports a device matching any of them. A null
     * or empty list gives no filters, which means an unfiltered scan.
     */
    private List<ScanFilter> createUuidScanFilters(List<UUID> uuids) {
        ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();

        ScanFilter.Builder builder = new ScanFilter.Builder();
        if (uuids != null) {
            for (UUID uuid : uuids) {
                filters.add(builder.setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        return filters;
    }

    private boolean addressMatches(IBleScanResult a, IBleScanResult b) {
        return TextUtils.equals(a.getAddress(), b.getAddress());
    }

    private boolean hasValidWifiMacAndSerial(IBleScanResult scanResult) {
        // Both partial values must be non-empty. A missing field, or missing scan data, makes the
        // result count as not identifiable.
        return (scanResult.getGpScanData() != null
                    && !TextUtils.isEmpty(scanResult.getGpScanData().CameraPartialWifiMacAddress)
                    && !TextUtils.isEmpty(scanResult.getGpScanData().CameraPartialSerialNumber));
    }

    private boolean wifiMacAndSerialMatches(IBleScanResult a, IBleScanResult b) {
        // Expects scan data on the second result. A first result without scan data never matches.
        if (a.getGpScanData() == null) {
            return false;
        }
        return (TextUtils.equals(a.getGpScanData().CameraPartialWifiMacAddress, b.getGpScanData().CameraPartialWifiMacAddress) &&
                TextUtils.equals(a.getGpScanData().CameraPartialSerialNumber, b.getGpScanData().CameraPartialSerialNumber));
    }

    // sends a copy of the current results, sorted by signal strength (strongest first)
    private void sendScanResults() {
        ArrayList<IBleScanResult> results;
        // The snapshot is taken under the list lock. Sorting and the listener call happen outside
        // it, so the listener may call reset() without deadlock.
        synchronized (mLeDevices) {
            results = new ArrayList<>(mLeDevices);
        }

        Collections.sort(results, new Comparator<IBleScanResult>() {
                @Override
                public int compare(IBleScanResult lhs, IBleScanResult rhs) {
                    // Descending by signal strength, so the strongest result comes first.
                    return rhs.getSignalStrength() - lhs.getSignalStrength();
                }
            });

        try {
            mListener.onScanResult(results);
        }
        catch (Throwable x) {
            Log.w(TAG, "sendScanResults: error", x);
        }
    }

}
