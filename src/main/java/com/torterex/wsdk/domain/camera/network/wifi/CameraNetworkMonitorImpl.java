package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;

import com.torterex.wsdk.domain.camera.network.CameraWifiManager;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

/**
 * The phone's view of its Wi-Fi network: it is a camera's when the access point's BSSID has a
 * camera maker's prefix. The camera's Wi-Fi signal is always followed.
 */
public class CameraNetworkMonitorImpl implements ICameraNetworkMonitor {

    private final CameraWifiManager mWifiManager;

    public CameraNetworkMonitorImpl(Context context) {
        mWifiManager = new CameraWifiManager(context);
    }

    @Override
    public boolean isCurrentNetworkACamera() {
        return mWifiManager.isConnectedToCamera();
    }

    @Override
    public boolean shouldMonitorWifiStrength() {
        return true;
    }
}
