/*
 * Adds two steps to the billing handler for leaving a camera's Wi-Fi and getting back online.
 * disconnectCameraWifi turns the Wi-Fi radio off, but only while the device is joined to a network
 * recognised as a camera's. waitForNetwork then polls on the calling thread until a mobile data
 * connection appears or about three seconds pass. The outcome of the wait is posted through the
 * inherited mainHandler, so the callback runs on that handler's thread rather than the polling
 * one.
 */
package com.telteren.myk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;

import com.telteren.myk.App;
import com.telteren.myk.camera.connection.CameraConnectionApi;
import com.torterex.wsdk.domain.camera.network.CameraWifiManager;

public abstract class CameraWifiHelper extends BillingHandler {

    protected CameraWifiHelper(FragmentActivity requestHandler) {
        super(requestHandler);
    }

    /**
     * Returns true only when it actually switched Wi-Fi off. It returns false if the service is
     * missing, Wi-Fi is already off, or the current BSSID is not a camera network's.
     */
    protected boolean disconnectCameraWifi() {
        boolean wifiDisabled = false;
        WifiManager wm = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.isWifiEnabled()) {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null && CameraWifiManager.isCameraNetwork(info.getBSSID())) {
                CameraConnectionApi api = App.getInstance().getGoProApi();
                if (api != null) {
                    // The camera API's Wi-Fi scan is stopped before the radio goes off; this step
                    // is skipped when no API instance exists.
                    api.stopWifiScan();
                }

                wm.setWifiEnabled(false);
                wifiDisabled = true;
            }
        }

        return wifiDisabled;
    }

    /**
     * Blocks the caller with 100 ms sleeps, so it must run off the main thread.
     */
    protected void waitForNetwork(final ConnectionCallback callback) {
        final ConnectivityManager cm = (ConnectivityManager) App.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Counts down from 30 and times out once the counter is below zero. The check
            // therefore runs 32 times with 31 sleeps between, about 3.1 seconds in total.
            int timeoutSteps = 30;
            do {
                final NetworkInfo info = cm.getActiveNetworkInfo();

                // Only a mobile connection that is connected or connecting counts; Wi-Fi or any
                // other network type keeps the loop waiting.
                if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnectedOrConnecting()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConnected();
                        }
                    });
                    break;
                } else if (timeoutSteps < 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTimeout();
                        }
                    });
                    break;
                }
                // wait network connectivity
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt is only printed and the loop goes on, so interrupting the
                    // thread does not end the wait early.
                    e.printStackTrace();
                }

                timeoutSteps--;
            } while (true);
        }
    }

    /**
     * At most one of these runs per waitForNetwork call, and none if the connectivity service is
     * unavailable.
     */
    protected interface ConnectionCallback {
        void onConnected();

        void onTimeout();
    }
}
