package com.torterex.wsdk.domain.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPCommon;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.camera.network.wifi.DefaultWifiConnectionCheck;

/**
 * {@link IDisconnectionMonitor} for the phone's Wi-Fi link to a camera access point. While
 * started it follows the system's Wi-Fi network state and broadcasts locally each time the phone
 * joins or leaves the camera's SSID; the SSID is the network identifier of every report.
 */
public class WifiDisconnectionListener implements IDisconnectionMonitor {

    private static final String TAG = WifiDisconnectionListener.class.getSimpleName();
    private static final String ACTION = WifiDisconnectionListener.class.getName() + "_CONNECTION_STATE_CHANGE";
    private static final String EXTRA_CONNECTED_BOOLEAN = "is_connected";
    private static final String EXTRA_SSID = "ssid";

    private final Context mContext;
    private final String mSsid;
    private final CameraWifiManager mWifiManager;
    private final Object mLock = new Object();
    /**
     * The last state reported; null until the first report, so the first state seen is always
     * reported.
     */
    private Boolean mLastConnected;
    private boolean mIsStarted;

    private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                return;
            }
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            boolean connected = networkInfo != null && networkInfo.isConnected()
                    && TextUtils.equals(mSsid, mWifiManager.getCurrentSsid());
            onConnectionState(connected);
        }
    };

    /**
     * @param context             any context; only the application context is kept
     * @param ssid                the camera's access point name
     * @param wifiConnectionCheck the camera's connection check; the link state comes from the
     *                            system's Wi-Fi broadcasts, so it is not needed here
     */
    public WifiDisconnectionListener(Context context, String ssid, DefaultWifiConnectionCheck wifiConnectionCheck) {
        mContext = context.getApplicationContext();
        mSsid = ssid;
        mWifiManager = new CameraWifiManager(mContext);
    }

    @Override
    public void start() {
        synchronized (mLock) {
            if (mIsStarted) {
                return;
            }
            mIsStarted = true;
            mLastConnected = null;
        }
        // The Wi-Fi state broadcast is sticky, so the current state is reported right away.
        mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    public void stop() {
        synchronized (mLock) {
            if (!mIsStarted) {
                return;
            }
            mIsStarted = false;
        }
        GPCommon.safeUnregisterReceiver(mContext, mNetworkStateReceiver);
    }

    /**
     * Asks Wi-Fi to join the camera's network again; the result arrives as a state broadcast.
     */
    @Override
    public void reconnect() {
        boolean requested = mWifiManager.connectToNetwork(mSsid);
        Log.d(TAG, "reconnect: ssid=" + mSsid + ", requested=" + requested);
    }

    /**
     * Leaves the camera's network when the phone is on it.
     */
    @Override
    public void disconnect() {
        if (TextUtils.equals(mSsid, mWifiManager.getCurrentSsid())) {
            Log.d(TAG, "disconnect: ssid=" + mSsid);
            mWifiManager.disconnect();
        }
    }

    @Override
    public IntentFilter createIntentFilterForResult() {
        return new IntentFilter(ACTION);
    }

    @Override
    public GpNetworkInfo unpackBroadcast(Intent broadcastedIntent) {
        return new GpNetworkInfo(GpNetworkType.WIFI,
                broadcastedIntent.getBooleanExtra(EXTRA_CONNECTED_BOOLEAN, false), 0,
                broadcastedIntent.getStringExtra(EXTRA_SSID));
    }

    private void onConnectionState(boolean connected) {
        synchronized (mLock) {
            if (!mIsStarted || (mLastConnected != null && mLastConnected == connected)) {
                return;
            }
            mLastConnected = connected;
        }
        Log.d(TAG, "connection state: ssid=" + mSsid + ", connected=" + connected);
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_CONNECTED_BOOLEAN, connected);
        intent.putExtra(EXTRA_SSID, mSsid);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
