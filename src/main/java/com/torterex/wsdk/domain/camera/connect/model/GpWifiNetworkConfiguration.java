package com.torterex.wsdk.domain.camera.connect.model;

import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;
import com.torterex.wsdk.internal.GpConfiguration;

/**
 * The camera's Wi-Fi network as a connect request names it: SSID and MAC address (BSSID), the
 * camera's address on it. It names no monitors, so the connection makes its own.
 */
public class GpWifiNetworkConfiguration {

    private final String mSsid;
    private final String mMacAddress;
    private final String mIpAddress;

    private GpWifiNetworkConfiguration(Builder builder) {
        mSsid = builder.mSsid;
        mMacAddress = builder.mMacAddress;
        mIpAddress = GpConfiguration.getInstance().getCameraIpAddress();
    }

    public String getSsid() {
        return mSsid;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * The camera's address on its own network, as configured when this was built.
     */
    public String getIpAddress() {
        return mIpAddress;
    }

    /**
     * Null: the connection creates a Wi-Fi disconnection listener itself.
     */
    public IDisconnectionMonitor getDisconnectionMonitor() {
        return null;
    }

    /**
     * ICameraNetworkMonitor.EMPTY: the connector creates the default monitor.
     */
    public ICameraNetworkMonitor getCameraNetworkDetector() {
        return ICameraNetworkMonitor.EMPTY;
    }

    public static class Builder {
        private String mSsid;
        private String mMacAddress;

        public Builder setSsid(String ssid) {
            mSsid = ssid;
            return this;
        }

        public Builder setMacAddress(String macAddress) {
            mMacAddress = macAddress;
            return this;
        }

        public GpWifiNetworkConfiguration build() {
            return new GpWifiNetworkConfiguration(this);
        }
    }
}
