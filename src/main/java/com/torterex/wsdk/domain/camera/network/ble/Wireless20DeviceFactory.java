package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.IDisconnectionMonitor;
import com.torterex.wsdk.domain.camera.connect.ConnectionSettings;
import com.torterex.wsdk.domain.camera.connect.model.ConnectionResult;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectable;
import com.torterex.wsdk.domain.camera.discover.contract.IConnectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds a Wireless20Device for one camera, either from its BluetoothDevice or, when only the
 * camera's Wi-Fi MAC is known, by scanning for the camera advertising that MAC. As the BLE
 * connectable of a connection request it connects the device it builds.
 */
public class Wireless20DeviceFactory implements IConnectable {
    private final Context mContext;
    private BluetoothDevice mDevice;
    private String mCameraWifiMacAddress;
    private boolean mCameraIsPoweredOn = true;
    private boolean mCameraIsInPairingMode;
    private boolean mSetupWifiConfig;
    private ConnectionSettings mConnectionSettings;
    private IDisconnectionMonitor mDisconnectionMonitor;

    private Wireless20Device mConnectingDevice;

    public Wireless20DeviceFactory(Context context) {
        mContext = context.getApplicationContext();
    }

    public Wireless20DeviceFactory setDevice(BluetoothDevice device) {
        mDevice = device;
        return this;
    }

    public Wireless20DeviceFactory setCameraWifiMacAddress(String cameraWifiMacAddress) {
        mCameraWifiMacAddress = cameraWifiMacAddress;
        return this;
    }

    /**
     * A camera that is not powered on is woken by the first connect attempt, which then uses the
     * wake connect timeout.
     */
    public Wireless20DeviceFactory setCameraIsPoweredOn(boolean cameraIsPoweredOn) {
        mCameraIsPoweredOn = cameraIsPoweredOn;
        return this;
    }

    public Wireless20DeviceFactory setCameraIsInPairingMode(boolean cameraIsInPairingMode) {
        mCameraIsInPairingMode = cameraIsInPairingMode;
        return this;
    }

    public Wireless20DeviceFactory setSetupWifiConfig(boolean setupWifiConfig) {
        mSetupWifiConfig = setupWifiConfig;
        return this;
    }

    public Wireless20DeviceFactory setConnectionSettings(ConnectionSettings connectionSettings) {
        mConnectionSettings = connectionSettings;
        return this;
    }

    /**
     * Null lets the device make its own Wireless20DeviceConnectionListener.
     */
    public Wireless20DeviceFactory setDisconnectionMonitor(IDisconnectionMonitor disconnectionMonitor) {
        mDisconnectionMonitor = disconnectionMonitor;
        return this;
    }

    /**
     * Each call makes a new, not yet connected device. Without connection settings the device uses
     * BleConnectionSettings defaults.
     */
    public Wireless20Device create() {
        final BleConnectionSettings bleConnectionSettings =
                (mConnectionSettings == null) ? null : mConnectionSettings.BleConnectionSettings_2;
        if (mDevice != null) {
            return new Wireless20Device(mContext, mDevice, mSetupWifiConfig, mDisconnectionMonitor, bleConnectionSettings);
        }
        return new Wireless20Device(mContext, createWifiMacFilter(mCameraWifiMacAddress), mSetupWifiConfig,
                mDisconnectionMonitor, bleConnectionSettings);
    }

    @Override
    public GpNetworkType getNetworkType() {
        return GpNetworkType.BLE;
    }

    @Override
    public ConnectionResult connect(IConnectionListener listener) throws InterruptedException {
        final Wireless20Device device = create();
        synchronized (this) {
            mConnectingDevice = device;
        }
        try {
            return device.connect(mCameraIsInPairingMode, !mCameraIsPoweredOn, listener);
        } finally {
            synchronized (this) {
                mConnectingDevice = null;
            }
        }
    }

    /**
     * Finishes the device of a connect still in progress; an established connection is kept.
     */
    @Override
    public void cancelConnection() {
        final Wireless20Device device;
        synchronized (this) {
            device = mConnectingDevice;
            mConnectingDevice = null;
        }
        if (device != null) {
            device.finish();
        }
    }

    /**
     * Accepts a camera whose advertised partial Wi-Fi MAC is part of the given MAC, compared
     * without colons and ignoring case.
     */
    private static IBleDeviceFilter createWifiMacFilter(final String cameraWifiMacAddress) {
        final String wifiMac = (cameraWifiMacAddress == null) ? "" : cameraWifiMacAddress.replace(":", "").toLowerCase(Locale.US);
        return new IBleDeviceFilter() {
            @Override
            public List<UUID> getSupportedServiceUUIDs() {
                List<UUID> uuids = new ArrayList<>();
                uuids.add(BleConstants.BleServices.GoProCP.getUuid());
                return uuids;
            }

            @Override
            public boolean accept(IBleScanResult scanRecord) {
                final BleCameraScanData scanData = scanRecord.getGpScanData();
                if (scanData == null || TextUtils.isEmpty(scanData.CameraPartialWifiMacAddress) || TextUtils.isEmpty(wifiMac)) {
                    return false;
                }
                return wifiMac.contains(scanData.CameraPartialWifiMacAddress.replace(":", "").toLowerCase(Locale.US));
            }
        };
    }
}
