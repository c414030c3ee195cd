/*
 * Gathers what is known about how to reach one camera (scan record, BLE device, WiFi
 * configuration, connection settings) and turns it into at most one BLE and one WiFi IConnectable.
 * Every setter that changes BLE, WiFi or connection settings calls refreshConnectables, which
 * rebuilds the list in place. Values set explicitly through setBle or setWifi win over the scan
 * record, and the scan record fills in only the network that has no explicit value. The allowed
 * network types and priority order are stored alongside but do not change which connectables are
 * built.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.ConnectionSettings;
import com.torterex.wsdk.domain.camera.discover.GpScanRecord;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20DeviceFactory;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanResult;
import com.torterex.wsdk.domain.contract.ICameraNetworkMonitor;

import java.util.ArrayList;
import java.util.EnumSet;

public class GpConnectionRequest {
    private static final String TAG = GpConnectionRequest.class.getSimpleName();

    private final Context mContext;
    private final EnumSet<GpNetworkType> mNetworkTypes;

    public EnumSet<GpNetworkType> getNetworkTypes() {
        return mNetworkTypes;
    }

    public void setNetworkTypes(EnumSet<GpNetworkType> networkTypes) {
        mNetworkTypes.clear();
        mNetworkTypes.addAll(networkTypes);
    }

    private GpNetworkType[] mNetworkPriorityOrder = new GpNetworkType[0];

    private BluetoothDevice mDevice;
    private boolean mIsBlePairing;
    private boolean mIsPoweredOn;
    private boolean mIsAppConnectRequest;
    private final GpScanRecord mScanRecord;
    private GpWifiNetworkConfiguration mWifiNetworkConfiguration;
    private ICameraNetworkMonitor mWifiNetworkDetector;
    private ConnectionSettings mConnectionSettings = ConnectionSettings.DEFAULT;

    private final ArrayList<IConnectable> mConnectables = new ArrayList<>();
    private boolean mConnectOnCurrentWifiNetwork;

    public GpConnectionRequest(Context context, EnumSet<GpNetworkType> networkTypes, GpScanRecord scanRecord) {
        // Only the application context is kept, so the request does not hold on to an Activity.
        mContext = context.getApplicationContext();
        // Kept by reference and later changed in place by setNetworkTypes, so the set passed in
        // must be mutable and the caller sees those changes.
        mNetworkTypes = networkTypes;
        mScanRecord = scanRecord;
        if (mScanRecord != null) {
            // Power state from the scan record defaults to false here; the BLE fallback further
            // down reads the same extra with a default of true.
            mIsPoweredOn = mScanRecord.getBooleanExtra("extra_ble_power_is_on", false);
        }
        mIsAppConnectRequest = true;
        // Building now means connectables from the scan record are available before any setter
        // runs.
        refreshConnectables();
    }

    /**
     * BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for a malformed MAC
     * address. This overload keeps the previous power-on state, from the scan record or an earlier
     * call.
     */
    void setBle(String macAddress, boolean isPairing) throws IllegalArgumentException {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        mDevice = btAdapter.getRemoteDevice(macAddress);
        mIsBlePairing = isPairing;
        refreshConnectables();
    }

    void setBle(String macAddress, boolean isPairing, boolean isPowerOn) throws IllegalArgumentException {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        mDevice = btAdapter.getRemoteDevice(macAddress);
        mIsBlePairing = isPairing;
        mIsPoweredOn = isPowerOn;
        refreshConnectables();
    }

    public void setWifi(GpWifiNetworkConfiguration wifiNetworkConfiguration, boolean connectOnCurrentNetwork,
                        ICameraNetworkMonitor wifiNetworkDetector) {
        mWifiNetworkConfiguration = wifiNetworkConfiguration;
        mConnectOnCurrentWifiNetwork = connectOnCurrentNetwork;
        mWifiNetworkDetector = wifiNetworkDetector;
        refreshConnectables();
    }

    /**
     * Limits the types to WiFi and replaces null SSID or MAC with empty strings; a BLE connectable
     * already built from a device or scan record stays in the list.
     */
    void setWifiOnly(String ssid, String macAddress) {
        setNetworkTypes(EnumSet.of(GpNetworkType.WIFI));
        setWifi(new GpWifiNetworkConfiguration.Builder()
                        .setSsid(ssid != null? ssid : "")
                        .setMacAddress(macAddress != null? macAddress: "")
                .build(),
                false, null);
    }

    void setAppConnectRequest(boolean isAppConnectRequest) {
        mIsAppConnectRequest = isAppConnectRequest;
    }

    public boolean isAppConnectRequest() {
        return mIsAppConnectRequest;
    }

    /**
     * Null or empty input is ignored, keeping the previous order, which starts as an empty array.
     * The array is stored by reference.
     */
    public void setNetworkPriorityOrder(GpNetworkType[] priorityOrder) {
        if (priorityOrder != null && priorityOrder.length > 0) {
            mNetworkPriorityOrder = priorityOrder;
        }
    }

    public GpNetworkType[] getDefaultNetworkPriorityOrder() {
        return mNetworkPriorityOrder;
    }

    /**
     * Null keeps the current settings, but the list is still rebuilt.
     */
    public void setConnectionSettings(ConnectionSettings connectionSettings) {
        if (connectionSettings != null) {
            mConnectionSettings = connectionSettings;
        }
        refreshConnectables();
    }

    /**
     * Returns the live list, which each refresh clears and refills, so holders see later rebuilds.
     */
    public Iterable<? extends IConnectable> getConnectables() {
        return mConnectables;
    }

    private void refreshConnectables() {
        // We have to get or create all of the available connectables
        ArrayList<IConnectable> connectables =  new ArrayList<>();
        // An explicit BLE device is tried first; the scan record is used only if no device was
        // set.
        IConnectable bleConnectable = createBleConnectable(mDevice, mIsBlePairing, mIsPoweredOn, mConnectionSettings);
        if (bleConnectable == null) {
            bleConnectable = createBleConnectable(mScanRecord, mConnectionSettings);
        }
        if (bleConnectable != null) {
            connectables.add(bleConnectable);
        }
        IConnectable wifiConnectable = createWifiConnectable(mWifiNetworkConfiguration,
                mConnectOnCurrentWifiNetwork, mWifiNetworkDetector, mConnectionSettings);
        if (wifiConnectable == null) {
            wifiConnectable = createWifiConnectable(mScanRecord, mConnectionSettings);
        }
        if (wifiConnectable != null) {
            connectables.add(wifiConnectable);
        }

        // The list object is reused so references handed out by getConnectables stay valid; BLE,
        // when present, always comes before WiFi.
        mConnectables.clear();
        mConnectables.addAll(connectables);
    }

    public ConnectionSettings getConnectionSettings() {
        return mConnectionSettings;
    }


    // ----------------- Build Connectables
    private IConnectable createBleConnectable(GpScanRecord scanRecord, ConnectionSettings connectionSettings) {
        // Reads extras from the stored scan record. Any error, such as a malformed MAC address, is
        // logged and turned into null so the WiFi connectable can still be built.
        if (scanRecord != null && scanRecord.getTypes().contains(GpNetworkType.BLE)) {
            try {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                String macAddress =  mScanRecord.getExtra("extra_ble_mac_address");
                BluetoothDevice device = btAdapter.getRemoteDevice(macAddress);
                // Pairing and power-on both default to true when the scan record does not carry
                // them.
                return createBleConnectable(device,
                        mScanRecord.getBooleanExtra("extra_ble_is_pairing", true),
                        mScanRecord.getBooleanExtra("extra_ble_power_is_on", true), connectionSettings);
            } catch (Throwable t) {
                Log.w(TAG, "createBleConnectable: error creating BLE connectable ", t);
            }
        }
        return null;
    }

    private IConnectable createBleConnectable(BluetoothDevice device, boolean isPairing, boolean poweredOn, ConnectionSettings connectionSettings) {
        if (device == null) {
            return null;
        }
        // The configured factory is itself returned as the connectable and always asks for WiFi
        // setup.
        return new Wireless20DeviceFactory(mContext)
                .setDevice(device)
                .setCameraIsPoweredOn(poweredOn)
                .setCameraIsInPairingMode(isPairing)
                .setSetupWifiConfig(true)
                .setConnectionSettings(connectionSettings);
    }

    private IConnectable createWifiConnectable(GpScanRecord scanRecord, ConnectionSettings connectionSettings) {
        if (scanRecord != null && scanRecord.getTypes().contains(GpNetworkType.WIFI)) {
            // A scan record without an RSSI extra gives an RSSI of 0.
            return new ApScanResult.Builder(mContext)
                    .setMacAddress(scanRecord.getExtra("extra_wifi_mac_address"))
                    .setSsid(scanRecord.getExtra("extra_wifi_ssid"))
                    .setRssi(scanRecord.getIntExtra("extra_wifi_rssi", 0))
                    .build();
        }
        return null;
    }

    private IConnectable createWifiConnectable(GpWifiNetworkConfiguration wifiNetworkConfiguration,
                                               boolean connectOnCurrentNetwork,
                                               ICameraNetworkMonitor wifiNetworkDetector,
                                               ConnectionSettings connectionSettings) {
        // No WiFi configuration gives null, which makes refreshConnectables fall back to the scan
        // record.
        if (wifiNetworkConfiguration == null) {
            return null;
        }
        return new ApScanResult.Builder(mContext)
                .setIpAddress(wifiNetworkConfiguration.getIpAddress())
                .setMacAddress(wifiNetworkConfiguration.getMacAddress())
                .setSsid(wifiNetworkConfiguration.getSsid())
                .setDisconnectionMonitor(wifiNetworkConfiguration.getDisconnectionMonitor())
                .setCameraNetworkDetector(wifiNetworkDetector)
                .setConnectOnCurrentNetwork(connectOnCurrentNetwork)
                .build();
    }
}
