/*
 * Finds camera access points by repeatedly triggering Wi-Fi scans and filtering the results.
 * startDiscovery turns Wi-Fi on, clears any earlier session, registers a receiver for
 * scan-completed broadcasts, and starts a main-thread loop that requests a scan every 2 seconds.
 * Each broadcast rebuilds the complete list of networks whose BSSID CameraWifiManager accepts as a
 * camera and hands that list to the listener. stopDiscovery ends the loop and unregisters the
 * receiver.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.torterex.common.GPCommon;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.discover.GpCameraDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;

import java.util.ArrayList;
import java.util.List;

public class ApScanDiscoverer implements IDeviceDiscoverer<ApScanResult> {
    public static final String TAG = ApScanDiscoverer.class.getSimpleName();

    private final Context mContext;
    private final CameraWifiManager mWifiManager;
    /**
     * Main-looper handler, so the scan requests and their 2-second rescheduling all run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final GpCameraDiscoverer mCameraDiscoverer;

    /**
     * Current receiver, replaced on each startDiscovery call.
     */
    private ApReceiver mReceiver;

    public ApScanDiscoverer(Context context, GpCameraDiscoverer discoverer) {
        // Receivers are registered on the application context, so the later unregister must use
        // this same context.
        this.mContext = context.getApplicationContext();
        this.mWifiManager = new CameraWifiManager(context);

        mCameraDiscoverer = discoverer;
    }

    @Override
    public void startDiscovery(IDiscoveryListener<ApScanResult> resultListener) {
        mWifiManager.setWifiEnabled(true);
        // Stops the previous loop and receiver first, so repeated starts neither run parallel scan
        // loops nor leave an old receiver registered.
        stopDiscovery();
        mReceiver = new ApReceiver(resultListener);
        mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mHandler.post(scan);
    }

    // Requests a wifi scan and reschedules itself every 2 seconds until removed.
    Runnable scan = new Runnable() {
        public void run() {
            com.torterex.common.Log.v(TAG, "requesting wifi scan...");
            mWifiManager.forceScan();
            mHandler.postDelayed(this, 2000);
        }
    };

    @Override
    public void stopDiscovery() {
        // Removes any pending scan post; the loop only stops because run() reposts itself and this
        // call cancels the repost.
        mHandler.removeCallbacks(scan);
        if (mReceiver != null) {
            GPCommon.safeUnregisterReceiver(mContext, mReceiver);
        }
    }

    private class ApReceiver extends BroadcastReceiver {

        private final IDiscoveryListener<ApScanResult> mListener;

        public ApReceiver(IDiscoveryListener<ApScanResult> listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the current scan results rather than the intent extras, so any scan-results
            // broadcast triggers a full re-read.
            List<ScanResult> results = mWifiManager.getNetworksInRange();

            List<ApScanResult> cameras = new ArrayList<ApScanResult>();
            for (ScanResult result : results) {
                // Only BSSIDs that CameraWifiManager recognizes as camera networks are kept; the
                // SSID is not checked.
                if (CameraWifiManager.isCameraNetwork(result.BSSID)) {
                    cameras.add(toScanRecord(result));
                }
            }
            // The full current list is sent each time, including an empty one, so the listener
            // gets a replacement set rather than incremental additions.
            mListener.onDiscoveredRecordsChanged(mCameraDiscoverer, cameras);
        }

        private ApScanResult toScanRecord(ScanResult result) {
            // Maps BSSID to MAC address and level to RSSI (dBm) for each result.
            ApScanResult record = new ApScanResult.Builder(mContext).setMacAddress(result.BSSID).setSsid(result.SSID).setRssi(result.level).build();
            return record;
        }
    }
}
