/*
 * Picks which Wi-Fi status updater to build for a given camera definition and hands it the values
 * fixed at construction. The constructor only stores them, and each createStatusUpdater call
 * builds a new updater, so one factory can serve several definitions. Both kinds of updater share
 * the SingleConnectionHttpClient.Instance client and get the same startListening flag.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;

import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.SingleConnectionHttpClient;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.status.IStatusUpdater;
import com.torterex.wsdk.domain.camera.status.IStatusUpdaterFactory;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

/**
 * Builds the Wi-Fi status updater of a gpControl camera: the one fed by the camera's pushed
 * notifications when the camera definition supports them, otherwise the polling one. The SSID is
 * the updater's network id.
 */
public class WifiStatusUpdaterFactory implements IStatusUpdaterFactory {

    private final Context mContext;
    private final String mSsid;
    /**
     * Only the notification-fed updater receives this address; the polling one is built without
     * it.
     */
    private final String mIpAddress;
    private final IDisconnectionMonitor mDisconnectionMonitor;
    private final ICameraNetworkMonitor mCameraNetworkMonitor;
    /**
     * Passed unchanged to whichever updater gets built.
     */
    private final boolean mStartListening;

    public WifiStatusUpdaterFactory(Context context, String ssid, String ipAddress,
                                    IDisconnectionMonitor disconnectionMonitor,
                                    ICameraNetworkMonitor cameraNetworkMonitor, boolean startListening) {
        mContext = context;
        mSsid = ssid;
        mIpAddress = ipAddress;
        mDisconnectionMonitor = disconnectionMonitor;
        mCameraNetworkMonitor = cameraNetworkMonitor;
        mStartListening = startListening;
    }

    @Override
    public IStatusUpdater createStatusUpdater(CameraDefinition cameraDefinition) {
        // The definition alone decides the kind; neither the network monitor nor the address is
        // checked here, so a definition that supports async updates always gets an
        // AsyncHttpStatusUpdater.
        if (cameraDefinition.supportsWifiAsyncStatusUpdates()) {
            return new AsyncHttpStatusUpdater(mContext, mSsid, mIpAddress, mDisconnectionMonitor,
                    mCameraNetworkMonitor, SingleConnectionHttpClient.Instance, mStartListening);
        }
        return new GpControlHttpStatusUpdater(mContext, mSsid, mDisconnectionMonitor,
                mCameraNetworkMonitor, SingleConnectionHttpClient.Instance, mStartListening);
    }
}
