/*
 * Wi-Fi type of BaseConnection that watches system Wi-Fi broadcasts while a camera is ready and
 * marks the connection as lost when Wi-Fi goes down. onCameraReady registers an inner receiver for
 * Wi-Fi state and network state changes, and onDisconnected unregisters it. The receiver calls
 * setConnected(false) when Wi-Fi finishes disabling or when the network reports a disconnect.
 */
package com.telteren.myk.camera.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.telteren.myk.App;
import com.torterex.wsdk.domain.camera.GpNetworkType;

import timber.log.Timber;

public class WifiStateMonitor extends BaseConnection {

    private final Context appContext;
    private final WifiStateReceiver wifiStateReceiver;
    private final IntentFilter intentFilter;

    public WifiStateMonitor(Context appContext) {
        super(appContext, GpNetworkType.WIFI);
        this.appContext = appContext.getApplicationContext();
        wifiStateReceiver = new WifiStateReceiver();
        intentFilter = new IntentFilter();
        // The filter covers both the adapter on/off transitions and the network connectivity
        // changes; the receiver handles each action separately.
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    @Override public void onCameraReady() {
        // Registration happens only when the base class reports the camera ready, so broadcasts
        // are only watched while a camera session exists.
        appContext.registerReceiver(wifiStateReceiver, intentFilter);
    }


    @Override public void onDisconnected() {
        try {
            if (wifiStateReceiver != null) {
                appContext.unregisterReceiver(wifiStateReceiver);
            }
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    private class WifiStateReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    final int previousState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    // Only the DISABLING to DISABLED step counts; for example, a broadcast going
                    // from ENABLED to DISABLING is ignored, and the later DISABLED broadcast
                    // triggers the disconnect.
                    if ((previousState == WifiManager.WIFI_STATE_DISABLING)
                            && (state == WifiManager.WIFI_STATE_DISABLED)) {
                        onWifiDisconnected();
                    }
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    try {
                        final WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // Either a missing connection info or a network info in the DISCONNECTED
                        // state is treated as a lost link; any exception thrown during this lookup
                        // leaves the state unchanged.
                        if (wifiManager.getConnectionInfo() == null
                                || (networkInfo != null && networkInfo.getState() == NetworkInfo.State.DISCONNECTED)) {
                            onWifiDisconnected();
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }

        private void onWifiDisconnected() {
            // The isConnected check means repeated disconnect broadcasts log and call
            // setConnected(false) only once per connection.
            if (isConnected()) {
                Timber.i("onReceive() => wifi disconnected");
                setConnected(false);
            }
        }
    }
}
