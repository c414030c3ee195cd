package com.torterex.wsdk.domain.camera;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches one radio link to a camera and reports its connection changes as local broadcasts.
 * A status updater registers for {@link #createIntentFilterForResult()}, turns each broadcast into
 * a {@link GpNetworkInfo} with {@link #unpackBroadcast(Intent)} and asks the monitor to
 * {@link #reconnect()} or {@link #disconnect()} the link.
 */
public interface IDisconnectionMonitor {

    /**
     * A monitor that watches nothing: it has no intent filter, so no broadcast is ever unpacked.
     */
    IDisconnectionMonitor EMPTY = new IDisconnectionMonitor() {
        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void reconnect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public IntentFilter createIntentFilterForResult() {
            return null;
        }

        @Override
        public GpNetworkInfo unpackBroadcast(Intent broadcastedIntent) {
            return null;
        }
    };

    void start();

    void stop();

    void reconnect();

    void disconnect();

    /**
     * @return the filter matching this monitor's broadcasts, or null when it sends none
     */
    IntentFilter createIntentFilterForResult();

    GpNetworkInfo unpackBroadcast(Intent broadcastedIntent);

    /**
     * One connection change of one network: its type, whether it is now connected and its
     * identifier (SSID for Wi-Fi, Bluetooth address for BLE).
     */
    class GpNetworkInfo {
        public final GpNetworkType NetworkType;
        public final boolean Connected;
        public final String NetworkIdentifier;

        /**
         * @param reason the radio's disconnect reason; nothing reads it, so it is not kept
         */
        public GpNetworkInfo(GpNetworkType networkType, boolean connected, int reason, String networkIdentifier) {
            NetworkType = networkType;
            Connected = connected;
            NetworkIdentifier = networkIdentifier;
        }
    }
}
