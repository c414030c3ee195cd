/*
 * Watches for a chosen Wi-Fi network to come into range, asks the device to join it and reports
 * the outcome through ConnectionListener. registerNetworkMonitor registers broadcast receivers and
 * posts a timeout on a main-thread Handler. It then either checks the networks already in range or
 * starts a scan task that reposts itself every two seconds. Scan-result broadcasts feed
 * handleScanResults, which asks the NetworkSearcher for an ssid, stores it in mCameraSsid and
 * requests a connection. The state receiver calls onConnection once the supplicant completes on
 * that ssid; onConnection cancels scanning and the timeout, swaps receivers for a disconnect
 * receiver and reports success.
 */
package com.torterex.wsdk.domain.camera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCommon;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class to watch for a camera wifi network to appear in range.
 * The network is chosen by the associated NetworkSearcher.
 * The ConnectionListener is notified with the matching ssid (if found).
 * Handles scanning and connecting to the network.
 */
public class WifiReconnectHelper {
    static final String TAG = WifiReconnectHelper.class.getSimpleName();
    private static final int DEFAULT_SCAN_INTERVAL_MS = 2000;
    /**
     * 120 * 1000L = 120000 ms; the three-argument ssid constructor uses it as the timeout.
     */
    private static final long DEFAULT_TIMEOUT = 120 * 1000L; //2 minutes

    private final CameraWifiManager mWifiManager;
    private final NetworkSearcher mNetworkTester;
    /**
     * Bound to the main looper, so the scan task and the timeout run on the main thread, and
     * removeCallbacksAndMessages(null) on it cancels both at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Overwritten by every handleScanResults call, including with null when nothing matches; the
     * receivers and the timeout read it.
     */
    private String mCameraSsid;
    private final ConnectionListener mConnectionListener;
    private final long mTimeoutMillis;
    /**
     * A single instance is kept so that stopScanning can remove exactly the runnable that
     * startScanning posted.
     */
    private Runnable scan;

    /**
     * When true, registerNetworkMonitor skips the check of networks already in range and starts
     * scanning at once; the ssid constructors and the four-argument searcher constructor pass
     * true.
     */
    private boolean mForceInitialScan = false;

    /**
     * A null or empty return means no match, because handleScanResults tests the result with
     * TextUtils.isEmpty.
     */
    public interface NetworkSearcher {
        /**
         * @param networks the list of all networks in range
         * @return the name of the network we are looking for, null otherwise
         */
        String findNetwork(List<ScanResult> networks);
    }

    public WifiReconnectHelper(final Context context, final NetworkSearcher networkTester,
                               final ConnectionListener connectionListener, long timeoutMillis,
                               boolean forceInitialScan) {
        mTimeoutMillis = timeoutMillis;
        mConnectionListener = connectionListener;
        mWifiManager = new CameraWifiManager(context);
        mNetworkTester = networkTester;
        mForceInitialScan = forceInitialScan;
        scan = createScanTask(context);
    }

    /**
     * startConnecting fires on each matching scan; onConnect(true) comes from onConnection,
     * onConnect(false) from the timeout or the disconnect receiver; onAuthFailure fires on an
     * authentication error once an ssid has been chosen.
     */
    public interface ConnectionListener {
        void startConnecting(String ssid);

        void onConnect(boolean success, String ssid);

        void onAuthFailure(String ssid);
    }

    /**
     * Matches one exact ssid, uses the two-minute timeout and forces an initial scan.
     */
    public WifiReconnectHelper(final Context context, final String sssid, final ConnectionListener listener) {
        this(context, sssid, listener, DEFAULT_TIMEOUT);
    }

    public WifiReconnectHelper(final Context context, final String sssid,
                               final ConnectionListener listener, long timeoutMillis) {
        this(context, createDefaultNetworkSearcher(sssid), listener, timeoutMillis);
    }

    public WifiReconnectHelper(final Context context, final NetworkSearcher networkTester,
                               final ConnectionListener listener, long timeoutMillis) {
        this(context, networkTester, listener, timeoutMillis, true);
    }

    /**
     * Register network monitor that watches for network events.
     *
     * @param context android application context
     */
    public void registerNetworkMonitor(Context context) {
        registerNetworkMonitor(context, false);
    }

    /**
     * With disconnectMonitorOnly set, only the state and disconnect receivers are registered;
     * there is no scan receiver, no timeout and no scanning. Otherwise the disconnect receiver is
     * added only later, by onConnection.
     */
    public void registerNetworkMonitor(Context context, boolean disconnectMonitorOnly) {
        Log.d(TAG, "register network monitor: " + getDebugId());

        IntentFilter iff = new IntentFilter();
        iff.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        iff.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(mWifiStateListener, iff);

        if (disconnectMonitorOnly) {
            iff = new IntentFilter();
            iff.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(mDisconnectedListener, iff);
            return;
        }

        // Cleared so that a helper registered again handles scan results anew instead of ignoring
        // them.
        mNetworkScanReceiverFound.set(false);
        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(mNetworkScanReceiver, intentFilter);

        // Reports failure with whatever mCameraSsid holds then, null if nothing matched;
        // onConnection and unregisterNetworkMonitor cancel it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "timeout: " + getDebugId());
                mConnectionListener.onConnect(false, mCameraSsid);
            }
        }, mTimeoutMillis);

        // Short-circuit: when forced, the cached results are never examined. Otherwise scanning
        // starts only if handleScanResults returns false, either because no ssid matched or
        // because the connection request was refused.
        if (mForceInitialScan || !handleScanResults(context, mWifiManager.getNetworksInRange())) {
            Log.d(TAG, "not in range, start scanning");
            startScanning();
        }
    }

    /**
     * Set once handleScanResults succeeds, so later scan broadcasts are ignored, although the scan
     * task keeps requesting scans until onConnection or unregisterNetworkMonitor.
     */
    private AtomicBoolean mNetworkScanReceiverFound = new AtomicBoolean(false);

    private BroadcastReceiver mNetworkScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive:" + intent.getAction());
            boolean found = mNetworkScanReceiverFound.get();
            if (found) {
                Log.d(TAG, "onReceive: returning... found=" + found);
                return;
            }
            List<ScanResult> networks = mWifiManager.getNetworksInRange();
            Log.d(TAG, "ssids in range:" + networks);
            found = handleScanResults(context, networks);
            if (found) {
                mNetworkScanReceiverFound.set(true);
            }
        }
    };

    /**
     * Returns true when the device is already on the chosen ssid, in which case onConnection runs
     * synchronously and unregisters the scan receiver from within its own callback. It also
     * returns true when connectToNetwork accepts the request, and false when there is no match or
     * the request is refused.
     */
    private boolean handleScanResults(Context context, List<ScanResult> results) {
        mCameraSsid = mNetworkTester.findNetwork(results);
        if (!TextUtils.isEmpty(mCameraSsid)) {
            if (mConnectionListener != null) {
                mConnectionListener.startConnecting(mCameraSsid);
            }
            Log.d(TAG, "camera is in range, requesting connection: " + mCameraSsid + ": " + getDebugId());
            // When the device is already joined, the success path runs directly instead of waiting
            // for a state broadcast.
            if (TextUtils.equals(mCameraSsid, mWifiManager.getCurrentSsid())) {
                Log.d(TAG, "already connected from scan receiver, skipping to on connect: " + getDebugId());
                onConnection(context);
                return true;
            }

            if (mWifiManager.connectToNetwork(mCameraSsid)) {
                Log.d(TAG, "requested connection successful: " + getDebugId());
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    private BroadcastReceiver mWifiStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.v(TAG, "WifiStateListener: onReceive: " + intent.getAction());
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                final WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (wifiInfo == null) {
                    return;
                }
                // Only a completed supplicant state on the chosen ssid counts; completed
                // connections to any other network are ignored.
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    // attempt to get ssid here so we can use it in the logs
                    Log.d(TAG, "connected to: " + mWifiManager.getCurrentSsid() + ": " + getDebugId());
                    final String newSsid = mWifiManager.getCurrentSsid();
                    if (TextUtils.equals(mCameraSsid, newSsid)) {
                        onConnection(context);
                    }
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // -1 is the fallback when the intent carries no supplicant error extra.
                final int wpaError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (wpaError == WifiManager.ERROR_AUTHENTICATING) {
                    final String ssid = mCameraSsid;
                    if (!TextUtils.isEmpty(ssid)) {
                        mConnectionListener.onAuthFailure(ssid);
                    }
                }
            }
        }
    };

    /**
     * Reports onConnect(false) on every DISCONNECTED network state and stays registered until
     * unregisterNetworkMonitor.
     */
    private BroadcastReceiver mDisconnectedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final NetworkInfo networkState = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkState == null) {
                return;
            }
            if (networkState.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                if (mConnectionListener != null) {
                    Log.d(TAG, "wifi reconnect listener: received disconnected broadcast");
                    mConnectionListener.onConnect(false, mCameraSsid);
                }
            }
        }
    };

    private void startScanning() {
        boolean posted = mHandler.post(scan);
        Log.d(TAG, "start scanning: " + posted);
    }

    private void stopScanning() {
        mHandler.removeCallbacks(scan);
    }

    /**
     * The order matters: scanning and the timeout are cancelled and the search receivers removed
     * before success is reported. The disconnect receiver is registered first, so a later drop is
     * still reported.
     */
    private void onConnection(Context context) {
        Log.d(TAG, "stop scanning: " + getDebugId());
        stopScanning();
        // The null token removes every pending callback on the handler, including the timeout
        // runnable.
        mHandler.removeCallbacksAndMessages(null);

        GPCommon.safeUnregisterReceiver(context, mNetworkScanReceiver);
        GPCommon.safeUnregisterReceiver(context, mWifiStateListener);

        IntentFilter iff = new IntentFilter();
        iff.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mDisconnectedListener, iff);
        Log.d(TAG, "connected to camera, exiting ");
        if (mConnectionListener != null) {
            mConnectionListener.onConnect(true, mCameraSsid);
        }
    }

    /**
     * Each run forces a scan and reposts itself 2000 ms later; the results come back as a
     * SCAN_RESULTS_AVAILABLE broadcast to mNetworkScanReceiver.
     */
    private Runnable createScanTask(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "got results, but didn't find camera. requesting another scan...");
                mWifiManager.forceScan();
                mHandler.postDelayed(this, DEFAULT_SCAN_INTERVAL_MS);
            }
        };
    }

    /**
     * Returns the SSID of the first result equal to sssid under TextUtils.equals, which is
     * case-sensitive, or null when none matches or the list is empty.
     */
    private static NetworkSearcher createDefaultNetworkSearcher(String sssid) {
        return new NetworkSearcher() {

            private String mCameraSsid = sssid;

            @Override
            public String findNetwork(List<ScanResult> networks) {
                Log.d(TAG, "Searching for ssid: " + mCameraSsid);
                for (ScanResult network : networks) {
                    Log.d(TAG, "Found: " + network.SSID);
                    if (TextUtils.equals(network.SSID, mCameraSsid)) {
                        Log.d(TAG, "Matches SSID!!!!");
                        return network.SSID;
                    }
                }
                return null;
            }
        };
    }

    /**
     * Removes all three receivers and every pending handler callback, which stops both the scan
     * loop and the timeout.
     */
    public void unregisterNetworkMonitor(Context context) {
        Log.d(TAG, "unregister network monitor: " + getDebugId());
        GPCommon.safeUnregisterReceiver(context, mNetworkScanReceiver);
        GPCommon.safeUnregisterReceiver(context, mWifiStateListener);
        GPCommon.safeUnregisterReceiver(context, mDisconnectedListener);
        mHandler.removeCallbacksAndMessages(null);
    }

    private String getDebugId() {
        String objStr = this.toString();
        return objStr.substring(objStr.indexOf("@"));
    }
}
