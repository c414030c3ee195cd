/*
 * Finds cameras through Wi-Fi access point scans and BLE scans and reports one combined list to
 * the caller's listener. For each network type, a factory builds an IDeviceDiscoverer, and
 * startDiscovery runs those for the chosen types, handing each its per-type listener. Each time a
 * scanner reports, its full result list replaces the stored snapshot for that type. Both snapshots
 * are then rebuilt into GpScanRecord objects, Wi-Fi first, and records that the
 * ScanRecordMergeProcessor judges alike are merged. finish stops scanning and wraps the chosen
 * record in a GpConnectionRequest.
 */
package com.torterex.wsdk.domain.camera.discover;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.connect.ConnectionSettingsFactory;
import com.torterex.wsdk.domain.camera.connect.model.GpConnectionRequest;
import com.torterex.wsdk.domain.camera.constants.CameraModel;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscoverer;
import com.torterex.wsdk.domain.camera.discover.contract.IDeviceDiscovererFactory;
import com.torterex.wsdk.domain.camera.discover.contract.IDiscoveryListener;
import com.torterex.wsdk.domain.camera.network.ble.BleCameraScanData;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleDeviceScannerFactory;
import com.torterex.wsdk.domain.camera.network.ble.IBleDeviceFilter;
import com.torterex.wsdk.domain.camera.network.ble.IBleScanResult;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanDiscoverer;
import com.torterex.wsdk.domain.camera.network.wifi.ApScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Discovers GoPro cameras.
 */
public class GpCameraDiscoverer {

    /**
     * TAG for debugging.
     */
    public static final String TAG = GpCameraDiscoverer.class.getSimpleName();
    public static final boolean DEBUG_LOG = false;


    /**
     * Latest full result list from the Wi-Fi scanner; each report replaces it rather than
     * appending to it.
     */
    private final List<ApScanResult> mApScanResults = new ArrayList<>();
    /**
     * Latest full result list from the BLE scanner; each report replaces it rather than appending
     * to it.
     */
    private final List<IBleScanResult> mBleScanResults = new ArrayList<>();

    /**
     * Shared by every instance built through the public constructors, and filled once in the
     * static block with the Wi-Fi and BLE factories.
     */
    private static final Map<GpNetworkType, IDeviceDiscovererFactory> DEFAULT_DISCOVERY_FACTORIES = new ArrayMap<>();

    /**
     * Per-instance copy of the factories, so the map handed to the constructor is read only during
     * construction.
     */
    private final Map<GpNetworkType, IDeviceDiscovererFactory> mDiscoveryFactories = new ArrayMap<>();
    /**
     * Holds a discoverer for both BLE and Wi-Fi whatever types were requested; a type with no
     * factory gets IDeviceDiscoverer.EMPTY.
     */
    private final Map<GpNetworkType, IDeviceDiscoverer> mDiscoverers = new ArrayMap<>();
    /**
     * Routes each network type to the shared static listener that stores that type's results into
     * this instance.
     */
    private final Map<GpNetworkType, IDiscoveryListener> mListeners = new ArrayMap<>();

    /**
     * Only these types are started by startDiscovery, and finish copies them into the connection
     * request.
     */
    private final EnumSet<GpNetworkType> mNetworkTypes;
    private final Context mContext;
    private final IDiscoveryListener<GpScanRecord> mDiscoveryListener;
    private ScanRecordMergeProcessor mScanRecordProcessor;


    static {
        DEFAULT_DISCOVERY_FACTORIES.put(GpNetworkType.WIFI, createDefaultApDeviceScannerFactory());
        DEFAULT_DISCOVERY_FACTORIES.put(GpNetworkType.BLE, createDefaultBleDeviceScannerFactory());
    }

    /**
     * Convenience form for a single network type, wrapped in a one-element EnumSet.
     */
    public GpCameraDiscoverer(Context context, GpNetworkType networkType,
                              IDiscoveryListener<GpScanRecord> listener) {
        this(context, EnumSet.of(networkType), listener);
    }

    public GpCameraDiscoverer(Context context, EnumSet<GpNetworkType> networkTypes,
                              IDiscoveryListener<GpScanRecord> listener) {
        this(context, networkTypes, listener, DEFAULT_DISCOVERY_FACTORIES);
    }

    /**
     * Lets code in this package supply its own factory map in place of
     * DEFAULT_DISCOVERY_FACTORIES.
     */
    GpCameraDiscoverer(Context context,
                       EnumSet<GpNetworkType> networkType,
                       IDiscoveryListener<GpScanRecord> listener,
                       Map<GpNetworkType, IDeviceDiscovererFactory> factories) {
        // Keeps the application context rather than the given one, so this object does not hold a
        // shorter-lived context such as an Activity.
        mContext = context.getApplicationContext();
        mDiscoveryListener = listener;
        mNetworkTypes = networkType;
        // Both listeners are registered before any discovery can start, since startDiscovery looks
        // them up by type.
        mListeners.put(GpNetworkType.BLE, mBleScanResultListener);
        mListeners.put(GpNetworkType.WIFI, mApScanResultListener);

        mDiscoveryFactories.putAll(factories);

        // Each factory receives this instance; the static listeners update whichever discoverer is
        // passed to their callback.
        mDiscoverers.put(GpNetworkType.BLE, createDiscoverer(GpNetworkType.BLE));
        mDiscoverers.put(GpNetworkType.WIFI, createDiscoverer(GpNetworkType.WIFI));

        // Decides during merging whether a new record and an existing one describe the same
        // camera.
        mScanRecordProcessor = new ScanRecordMergeProcessor();

        Log.v(TAG, "discoverer " + hashCode() + " created with network types: " +
                Arrays.toString(mNetworkTypes.toArray()));
    }

    /**
     * Starts only the requested types, and each one gets the listener registered for its type.
     */
    public void startDiscovery() {
        for (GpNetworkType networkType : mNetworkTypes) {
            mDiscoverers.get(networkType).startDiscovery(mListeners.get(networkType));
        }
    }

    /**
     * Stops every discoverer held in the map, including those for types that were never started.
     */
    public void stopDiscovery() {
        for (IDeviceDiscoverer discoverer : mDiscoverers.values()) {
            discoverer.stopDiscovery();
        }
    }

    /**
     * Stops scanning before building the request for the chosen record. The request gets a copy of
     * the network types and the default connection settings.
     */
    public GpConnectionRequest finish(GpScanRecord record) {
        stopDiscovery();

        GpConnectionRequest connectionRequest =
                new GpConnectionRequest(mContext, EnumSet.copyOf(mNetworkTypes), record);
        connectionRequest.setConnectionSettings(new ConnectionSettingsFactory().getDefaultConnectionSetting());

        return connectionRequest;
    }

    /**
     * Static and stateless: it writes into the discoverer passed to the callback, so one listener
     * object serves every GpCameraDiscoverer.
     */
    private static IDiscoveryListener<ApScanResult> mApScanResultListener =
            new IDiscoveryListener<ApScanResult>() {
                @Override
                public void onDiscoveredRecordsChanged(GpCameraDiscoverer discoverer,
                                                       List<ApScanResult> results) {
                    // Clearing and then adding everything makes the stored list match the latest
                    // full report instead of growing across reports.
                    discoverer.mApScanResults.clear();
                    discoverer.mApScanResults.addAll(results);
                    discoverer.notifyDataChanged();
                }
            };
    private static IDiscoveryListener<IBleScanResult> mBleScanResultListener =
            new IDiscoveryListener<IBleScanResult>() {
                @Override
                public void onDiscoveredRecordsChanged(GpCameraDiscoverer discoverer, List<IBleScanResult> results) {
                    discoverer.mBleScanResults.clear();
                    discoverer.mBleScanResults.addAll(results);
                    discoverer.notifyDataChanged();
                }
            };

    /**
     * Rebuilds the merged list from scratch whenever either network reports, so the caller's
     * listener gets the complete current set, not a delta.
     */
    private void notifyDataChanged() {
        List<GpScanRecord> scanRecords = new ArrayList<>();

        // Add or Merge the results into analogous GoPro level scan records.
        addApResults(mApScanResults, scanRecords);
        // BLE results go in after the Wi-Fi ones, so a BLE record can merge into a Wi-Fi record.
        // The Wi-Fi name replacement only ever runs against earlier Wi-Fi records.
        addBleResults(mBleScanResults, scanRecords);

        mDiscoveryListener.onDiscoveredRecordsChanged(GpCameraDiscoverer.this, scanRecords);
    }

    /**
     * Returning EMPTY for a type with no registered factory lets startDiscovery and stopDiscovery
     * call every map entry without a null check.
     */
    private IDeviceDiscoverer createDiscoverer(GpNetworkType networkType) {
        if (mDiscoveryFactories.containsKey(networkType)) {
            return mDiscoveryFactories.get(networkType).create(mContext, this);
        }

        return IDeviceDiscoverer.EMPTY;
    }

    /**
     * For each access point, builds a record and merges it into the first existing record the
     * processor accepts; otherwise appends it. The list starts empty here, so a merge can only be
     * with an earlier access point from the same report.
     */
    private void addApResults(List<ApScanResult> results, List<GpScanRecord> scanRecords) {
        GpScanRecord scanRecord;

        for (ApScanResult result : results) {

            scanRecord = createWifiScanRecord(result.getMacAddress(), result.getSsid(),
                                              result.getSignalLevel(), result.getRssi());

            GpScanRecord found = null;

            for (GpScanRecord record : scanRecords) {
                if (mScanRecordProcessor.canMergeScanRecord(GpNetworkType.WIFI, scanRecord, record)) {
                    found = record;
                    break;
                }
            }

            if (found != null) {
                found.mergeWith(scanRecord);
                // Unlike the BLE path, a Wi-Fi match also takes the new record's name.
                found.replaceNameWith(scanRecord);
            }

            if (found == null) {
                scanRecords.add(scanRecord);
            }
        }
    }

    /**
     * Uses the same first-match merge as addApResults, but a match may be a Wi-Fi record already
     * in the list or an earlier BLE result.
     */
    private void addBleResults(List<IBleScanResult> results, List<GpScanRecord> scanRecords) {
        GpScanRecord scanRecord;
        for (IBleScanResult result : results) {
            BleCameraScanData bleScanData = result.getGpScanData();
            scanRecord = createBleScanRecord(result.getAddress(), result.getName(),
                                             result.getSignalStrength(), bleScanData,
                                             result.getScanRecordBytes());

            GpScanRecord found = null;

            for (GpScanRecord record : scanRecords) {
                if (mScanRecordProcessor.canMergeScanRecord(GpNetworkType.BLE, scanRecord, record)) {
                    found = record;
                    break;
                }
            }

            if (found != null) {
                found.mergeWith(scanRecord);
            }

            if (found == null) {
                scanRecords.add(scanRecord);
            }
        }
    }

    /**
     * Copies the BLE address and each decoded advertisement field into extras and keeps the raw
     * scan bytes. bleScanData must be non-null, because its fields are read directly.
     */
    static GpScanRecord createBleScanRecord(String address, String name, int signal_strength,
                                            BleCameraScanData bleScanData, byte[] bytes) {
        GpScanRecord scanRecord = new GpScanRecord(address, name, GpNetworkType.BLE);
        scanRecord.putExtra("extra_ble_signal_strength", signal_strength);
        scanRecord.putExtra("extra_ble_mac_address", address);
        scanRecord.putExtra("extra_ble_camera_model_id",
                            bleScanData.CameraModelId);
        scanRecord.putExtra("extra_ble_partial_wifi_mac_address",
                            bleScanData.CameraPartialWifiMacAddress);
        scanRecord.putExtra("extra_partial_serial_number",
                            bleScanData.CameraPartialSerialNumber);
        scanRecord.putExtra("extra_ble_power_is_on",
                            bleScanData.IsHostPowerOn);
        scanRecord.putExtra("extra_ble_is_pairing",
                            bleScanData.IsPairing);
        scanRecord.putExtra("extra_ble_is_central_role",
                            bleScanData.IsCentralRole);
        scanRecord.putExtra("extra_ble_supports_control",
                            bleScanData.SupportsCameraControl);
        scanRecord.putExtra("extra_ble_supports_sensor_data",
                            bleScanData.SupportsBleSensorData);
        scanRecord.putExtra("extra_ble_supports_wideband_audio",
                            bleScanData.SupportsWidebandAudio);
        scanRecord.putExtra("extra_ble_is_wireless_20_camera",
                            bleScanData.IsWireless20Camera);
        scanRecord.putExtra("extra_wifi_is_on",
                            bleScanData.IsWifiOn);
        //Added for SoftTubes
        scanRecord.putExtra("extra_ble_supports_softtubes",
                            bleScanData.SupportsSoftTubes);
        scanRecord.putExtra("extra_ble_softtubes_ready",
                            bleScanData.SoftTubesReady);
        scanRecord.putBleScanData(bytes);
        return scanRecord;
    }

    /**
     * The record id joins SSID and MAC address, so SSID X with MAC M gives X_M. extra_wifi_is_on
     * is set true because the access point was seen in a scan.
     */
    static GpScanRecord createWifiScanRecord(String macAddress, String name, int signal_level, int rssi) {
        GpScanRecord scanRecord = new GpScanRecord(name + "_" + macAddress, name, GpNetworkType.WIFI);
        scanRecord.putExtra("extra_wifi_ssid", name);
        scanRecord.putExtra("extra_wifi_is_on", true);
        scanRecord.putExtra("extra_wifi_mac_address", macAddress);
        scanRecord.putExtra("extra_wifi_signal_level", signal_level);
        scanRecord.putExtra("extra_wifi_rssi", rssi);
        return scanRecord;
    }
    
    private static IDeviceDiscovererFactory createDefaultApDeviceScannerFactory() {
        return new IDeviceDiscovererFactory() {
            @Override
            public IDeviceDiscoverer create(Context context, GpCameraDiscoverer discoverer) {
                return new ApScanDiscoverer(context, discoverer);
            }
        };
    }

    /**
     * Limits the BLE scanner to the GoPro control service UUID. It then keeps a result only if the
     * camera supports control and its model is not one that isHawaiiCamera lists.
     */
    private static IDeviceDiscovererFactory createDefaultBleDeviceScannerFactory() {
        IBleDeviceFilter filter = new IBleDeviceFilter() {
            @Override
            public List<UUID> getSupportedServiceUUIDs() {
                ArrayList<UUID> uuids = new ArrayList<UUID>();
                uuids.add(BleConstants.BleServices.GoProCP.getUuid());
                return uuids;
            }

            @Override
            public boolean accept(IBleScanResult scanRecord) {
                final BleCameraScanData bleScanData =  scanRecord.getGpScanData();
                if (!bleScanData.SupportsCameraControl) {
                    return false;
                }
                return !isHawaiiCamera(bleScanData.CameraModelId);
            }
        };

        return new BleDeviceScannerFactory(filter);
    }
    
    /**
     * True only for model ids 12 through 16, the five listed HERO_4 constants; any other id,
     * including unknown ones, gives false.
     */
    private static boolean isHawaiiCamera(int cameraModelId) {
        switch (cameraModelId) {
            case CameraModel.HERO_4_BACKDOOR:
            case CameraModel.HERO_4_PIPE:
            case CameraModel.HERO_4_BOLINAS:
            case CameraModel.HERO_4_HALEIWA:
            case CameraModel.HERO_4_ROCKY_POINT:
                return true;
        }
        return false;
    }
}
