/*
 * Builds and receives camera link-state broadcasts for Wi-Fi and BLE. Senders turn a network type
 * and an event number into an intent through createNetworkBroadcast or the per-network builders.
 * Each intent carries one of six action strings plus an SSID or MAC extra, and createFilter
 * registers those same actions. onReceive maps the action back to an internal code with
 * getIntentEvent and calls the matching callback. Subclasses must implement the connected and
 * disconnected callbacks.
 */
package com.torterex.wsdk.domain.camera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpNetworkType;

/**
 * Receiver to
 * - Receive/Listen for camera network status broadcasts (Wifi and BLE connect, disconnect, scanning)
 * - Create broadcast for the actions
 */
public abstract class CameraNetworkStatusReceiver extends BroadcastReceiver {
    private static final boolean DEBUG_EVENT = true;
    public final static String TAG = CameraNetworkStatusReceiver.class.getSimpleName();

    /**
     * The filter matches exactly the six actions the builders below can produce, so a receiver
     * registered with it sees every event they encode.
     */
    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter("gopro.intent.action.DISCONNECTED_WIFI");
        filter.addAction("gopro.intent.action.CONNECTED_WIFI");
        filter.addAction("gopro.intent.action.SCANNING_WIFI_NETWORK");
        filter.addAction("gopro.intent.action.DISCONNECTED_BLE");
        filter.addAction("gopro.intent.action.SCANNING_BLE_NETWORK");
        filter.addAction("gopro.intent.action.CONNECTED_BLE");
        return filter;
    }

    /**
     * Delegates by network type. Any other type yields an intent with an empty action and no
     * extras, which the filter from createFilter does not match.
     */
    public static Intent createNetworkBroadcast(GpNetworkType networkType, int event, String id) {
        switch (networkType) {
            case WIFI:
                return createWifiBroadcast(event, id);

            case BLE:
                return createBleBroadcast(event, id);

            default: return new Intent("");
        }
    }

    /**
     * The SSID is attached for every event, and onReceive reads it back under the same key. For
     * example, event 2 with SSID "cam" gives CONNECTED_WIFI carrying wifi_ssid="cam". An event
     * outside 1..3 leaves the action empty.
     */
    public static Intent createWifiBroadcast(int event, String ssid) {
        String action;
        // event: 1 = scanning, 2 = connected, 3 = disconnected
        switch (event) {
            case 2:
                action = "gopro.intent.action.CONNECTED_WIFI";
                break;

            case 1:
                action = "gopro.intent.action.SCANNING_WIFI_NETWORK";
                break;

            case 3:
                action = "gopro.intent.action.DISCONNECTED_WIFI";
                break;

            default:
                action = "";
        }

        Intent intent = new Intent(action);
        intent.putExtra("wifi_ssid", ssid);
        return intent;
    }

    /**
     * Mirrors createWifiBroadcast but stores the MAC under ble_mac. An event outside 1..3 leaves
     * the action null.
     */
    public static Intent createBleBroadcast(int event, String mac) {
        String action;
        // event: 1 = scanning, 2 = connected, 3 = disconnected
        switch (event) {
            case 2:
                action = "gopro.intent.action.CONNECTED_BLE";
                break;

            case 1:
                action = "gopro.intent.action.SCANNING_BLE_NETWORK";
                break;

            case 3:
                action = "gopro.intent.action.DISCONNECTED_BLE";
                break;

            default:
                action = null;
        }

        Intent intent = new Intent(action);
        intent.putExtra("ble_mac", mac);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each case reads the extra key its builder wrote (wifi_ssid for Wi-Fi, ble_mac for BLE),
        // logs it, then calls the matching callback. Code -1 from an unrecognised action does
        // nothing.
        switch (getIntentEvent(intent)) {
            case 1: {
                String targetSsid = intent.getStringExtra("wifi_ssid");
                Log.d(TAG, this + ": scanning for WIFI " + targetSsid);
                onWifiScanning(targetSsid);
                break;
            }

            case 0: {
                String connectedSsid = intent.getStringExtra("wifi_ssid");
                Log.d(TAG, this + ": connected for WIFI " + connectedSsid);
                onWifiConnected(connectedSsid);
                break;
            }

            case 2: {
                String disconnectedSsid = intent.getStringExtra("wifi_ssid");
                Log.d(TAG, this + ": disconnected for WIFI " + disconnectedSsid);
                onWifiDisconnected(disconnectedSsid);
                break;
            }

            case 4: {
                String targetMac = intent.getStringExtra("ble_mac");
                Log.d(TAG, this + ": scanning for BLE " + targetMac);
                onBleScanning(targetMac);
                break;
            }

            case 3: {
                String connectedMac = intent.getStringExtra("ble_mac");
                Log.d(TAG, this + ": connected for BLE " + connectedMac);
                onBleConnected(connectedMac);
                break;
            }

            case 5: {
                String disconnectedMac = intent.getStringExtra("ble_mac");
                Log.d(TAG, this + ": disconnected for BLE " + disconnectedMac);
                onBleDisconnected(disconnectedMac);
                break;
            }

            case -1:
                break;
        }
    }

    // Maps the intent action to an internal code:
    // 0 = wifi connected, 1 = wifi scanning, 2 = wifi disconnected,
    // 3 = ble connected, 4 = ble scanning, 5 = ble disconnected, -1 = unknown
    private int getIntentEvent(Intent intent) {
        // These internal codes differ from the builders' event numbers. CONNECTED_WIFI, built from
        // event 2, maps to 0 here.
        switch (intent.getAction()) {
            case "gopro.intent.action.SCANNING_WIFI_NETWORK":
                return 1;

            case "gopro.intent.action.CONNECTED_WIFI":
                return 0;

            case "gopro.intent.action.DISCONNECTED_WIFI":
                return 2;

            case "gopro.intent.action.SCANNING_BLE_NETWORK":
                return 4;

            case "gopro.intent.action.CONNECTED_BLE":
                return 3;

            case "gopro.intent.action.DISCONNECTED_BLE":
                return 5;

            default:
                return -1;
        }
    }

    /**
     * The scanning callbacks default to doing nothing, so subclasses only have to implement the
     * abstract connected and disconnected ones.
     */
    protected void onWifiScanning(String ssid) {
        // Do nothing
    }

    /**
     * Receives the SSID as read from the wifi_ssid extra. It is null when the broadcast carried
     * none.
     */
    protected abstract void onWifiConnected(String ssid);

    protected abstract void onWifiDisconnected(String ssid);

    protected void onBleScanning(String mac) {
        // Do nothing
    }

    /**
     * Receives the MAC from the ble_mac extra, or null if the broadcast carried none.
     */
    protected abstract void onBleConnected(String mac);

    protected abstract void onBleDisconnected(String mac);

}
