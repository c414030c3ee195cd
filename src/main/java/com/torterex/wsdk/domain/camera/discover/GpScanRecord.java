package com.torterex.wsdk.domain.camera.discover;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringDef;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Parcelable wrapper for one discovered camera. Identity is mKey alone, while network types and
 * extras grow as records for the same camera are merged.
 */
public class GpScanRecord implements Parcelable {

    private static final String TAG = GpScanRecord.class.getSimpleName();

    /**
     * SSID the name of the Wi-Fi access point the camera is advertising.
     */
    public static final String EXTRA_WIFI_SSID = "extra_wifi_ssid";

    /** MAC address of the camera if it is advertising Wi-Fi. */
    public static final String EXTRA_WIFI_MAC_ADDRESS = "extra_wifi_mac_address";

    /** Indicates whether Wi-Fi is on or off on the camera. */
    public static final String EXTRA_WIFI_IS_ON = "extra_wifi_is_on";

    /** Signal level of the Wi-Fi AP advertised by the camera. */
    public static final String EXTRA_WIFI_SIGNAL_LEVEL = "extra_wifi_signal_level";

    /** Signal level of the Wi-Fi AP advertised by the camera. */
    public static final String EXTRA_WIFI_RSSI = "extra_wifi_rssi";

    /** Signal level of the BLE AP advertised by the camera. */
    public static final String EXTRA_BLE_RSSI = "extra_ble_signal_strength";

    /** Partial serial number of the camera. */
    public static final String EXTRA_PARTIAL_SERIAL_NUMBER = "extra_partial_serial_number";

    /** MAC address of the camera if it is advertising BLE. */
    public static final String EXTRA_BLE_MAC_ADDRESS = "extra_ble_mac_address";

    /** Partial Wi-Fi mac address. */
    public static final String EXTRA_BLE_PARTIAL_WIFI_MAC_ADDRESS = "extra_ble_partial_wifi_mac_address";

    /** the advertised model id. */
    public static final String EXTRA_BLE_CAMERA_MODEL_ID = "extra_ble_camera_model_id";

    /** Indicates whether the BLE was enabled (i.e. advertising and connectable). */
    public static final String EXTRA_BLE_POWER_IS_ON = "extra_ble_power_is_on";

    /** Indicates whether the BLE is in an active pairing session. */
    public static final String EXTRA_BLE_IS_PAIRING = "extra_ble_is_pairing";

    /** Indicates whether the camera supports Control over BLE vs going to Wi-Fi only for control. */
    public static final String EXTRA_BLE_SUPPORTS_CONTROL = "extra_ble_supports_control";

    public static final String EXTRA_BLE_SUPPORTS_WIDEBAND_AUDIO = "extra_ble_supports_wideband_audio";

    public static final String EXTRA_BLE_SUPPORTS_SENSOR_DATA = "extra_ble_supports_sensor_data";

    public static final String EXTRA_BLE_SUPPORTS_SOFTTUBES = "extra_ble_supports_softtubes";

    public static final String EXTRA_BLE_IS_CENTRAL_ROLE = "extra_ble_is_central_role";

    public static final String EXTRA_BLE_SOFTTUBES_READY = "extra_ble_softtubes_ready";

    public static final String EXTRA_BLE_IS_WIRELESS_20_CAMERA = "extra_ble_is_wireless_20_camera";

    public static final String EXTRA_CAMERA_HASH = "extra_camera_hash";

    /** used to return the full set of bytes needed to identify an individual camera. */
    private static final String EXTRA_BLE_SCAN_DATA = "extra_ble_scan_data";

    /**
     * Parcelable requires this exact field name. Rebuilding a record goes through the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<GpScanRecord> CREATOR = new Parcelable.Creator<GpScanRecord>() {

        @Override
        public GpScanRecord createFromParcel(Parcel source) {
            return new GpScanRecord(source);
        }

        @Override
        public GpScanRecord[] newArray(int size) {
            return new GpScanRecord[size];
        }
    };

    /**
     * Allowed keys for GpScanRecord extras.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({EXTRA_WIFI_SSID, EXTRA_WIFI_MAC_ADDRESS, EXTRA_WIFI_IS_ON, EXTRA_BLE_SOFTTUBES_READY,
            EXTRA_WIFI_SIGNAL_LEVEL, EXTRA_WIFI_RSSI, EXTRA_BLE_RSSI,
            EXTRA_PARTIAL_SERIAL_NUMBER, EXTRA_BLE_MAC_ADDRESS, EXTRA_BLE_PARTIAL_WIFI_MAC_ADDRESS,
            EXTRA_BLE_CAMERA_MODEL_ID, EXTRA_BLE_POWER_IS_ON, EXTRA_BLE_IS_PAIRING, EXTRA_BLE_IS_CENTRAL_ROLE, EXTRA_BLE_IS_WIRELESS_20_CAMERA,
            EXTRA_BLE_SUPPORTS_CONTROL, EXTRA_BLE_SUPPORTS_WIDEBAND_AUDIO, EXTRA_BLE_SUPPORTS_SENSOR_DATA, EXTRA_BLE_SUPPORTS_SOFTTUBES,
            EXTRA_CAMERA_HASH})
    public @interface ExtraKey {
    }

    private EnumSet<GpNetworkType> mNetworkTypes;

    private String mKey;

    private String mDisplayName;

    private Bundle mExtras;

    /**
     * Reads fields in the order writeToParcel writes them: key, name, type count, each type,
     * extras. Changing one side without the other corrupts every field after the change.
     */
    private GpScanRecord(Parcel in) {
        // order is important should be written to parcel in the same order read here
        mKey = in.readString();
        mDisplayName = in.readString();
        int numberOfTypes = in.readInt();
        List<GpNetworkType> networkTypes = new ArrayList<>(numberOfTypes);
        for (int i = 0; i < numberOfTypes; ++i) {
            networkTypes.add((GpNetworkType) in.readSerializable());
        }
        // EnumSet.copyOf throws IllegalArgumentException on an empty list, so a parcel must carry
        // at least one type. The public constructor and mergeWith never leave the set empty.
        mNetworkTypes = EnumSet.copyOf(networkTypes);
        mExtras = in.readBundle();
    }

    /**
     * Creates a new GpScanRecord
     *
     * @param displayName name that client should display when present as camera option
     */
    public GpScanRecord(String key, String displayName, GpNetworkType type) {
        // Key must be non-null because equals and hashCode dereference it without a check.
        if (key == null) {
            throw new IllegalArgumentException("key can't be null");
        }
        // type must not be null, since EnumSet.of rejects null. The record starts with exactly one
        // network type.
        mNetworkTypes = EnumSet.of(type);
        mKey = key;
        mDisplayName = displayName;
        mExtras = new Bundle();
    }

    /**
     * Store additional elements in the {@link GpScanRecord}.
     *
     * @param key
     *            Key of the preference.
     * @param value
     *            Value of the preference.
     */
    public void putExtra(@ExtraKey String key, String value) {
        mExtras.putString(key, value);
    }

    /**
     * Store additional elements in the {@link GpScanRecord}.
     *
     * @param key
     *            Key of the preference.
     * @param value
     *            Value of the preference.
     */
    public void putExtra(@ExtraKey String key, boolean value) {
        mExtras.putBoolean(key, value);
    }

    /**
     * Store additional elements in the {@link GpScanRecord}.
     *
     * @param key
     *            Key of the preference.
     * @param value
     *            Value of the preference.
     */
    public void putExtra(@ExtraKey String key, int value) {
        mExtras.putInt(key, value);
    }

    void putBleScanData(byte[] scanRecordData) {
        mExtras.putByteArray(EXTRA_BLE_SCAN_DATA, scanRecordData);
    }

    byte[] getBleScanData() {
        return mExtras.getByteArray(EXTRA_BLE_SCAN_DATA);
    }

    /**
     * Retrieve string preference object from the {@link GpScanRecord} extras.
     *
     * @param key
     *            Key of the preference.
     * @return String value of the preference.
     */
    public String getExtra(@ExtraKey String key) {
        return mExtras.getString(key);
    }

    /**
     * Retrieve integer preference object from the {@link GpScanRecord} extras.
     *
     * @param key
     *            Key of the preference.
     * @param defValue
     *            Default value used.
     * @return Integer value of the preference.
     */
    public int getIntExtra(@ExtraKey String key, int defValue) {
        return mExtras.getInt(key, defValue);
    }

    /**
     * Retrieve boolean preference object from the {@link GpScanRecord} extras.
     *
     * @param key
     *            Key of the preference.
     * @param defValue
     *            Default value used.
     * @return Boolean value of the preference.
     */
    public boolean getBooleanExtra(@ExtraKey String key, boolean defValue) {
        // Any failure while reading the value falls back to defValue instead of propagating to the
        // caller.
        boolean result;
        try {
            result = mExtras.getBoolean(key, defValue);
        } catch (Throwable t) {
            result = defValue;
        }
        return result;
    }

    public String getKey() {
        return mKey;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @return the selected network type for the camera.  If there are Both Wi-FI and BLE then return Wi-Fi
     */
    public GpNetworkType getType() {
        GpNetworkType returnVal = GpNetworkType.UNKNOWN;
        if (mNetworkTypes.size() > 0) {
            if (mNetworkTypes.contains(GpNetworkType.WIFI)) {
                returnVal = GpNetworkType.WIFI;
            } else {
                returnVal = mNetworkTypes.iterator().next();
            }
        }
        return returnVal;
    }

    /**
     * Returns the live set, not a copy. Changes made by the caller alter this record.
     */
    public EnumSet<GpNetworkType> getTypes() {
        return mNetworkTypes;
    }

    /**
     * Only the display name is taken. Key, types and extras stay as they are.
     */
    void replaceNameWith(GpScanRecord newScanRecord) {
        this.mDisplayName = newScanRecord.mDisplayName;
    }

    /**
     * Merges attribute of camera records when combining.
     */
    void mergeWith(GpScanRecord newScanRecord) {
        // Any fields that need to be updated on the camera that was found.
        for (GpNetworkType networkType : newScanRecord.mNetworkTypes) {
            if (!mNetworkTypes.contains(networkType)) {
                mNetworkTypes.add(networkType);
            }
        }
        // For keys present in both bundles, the newer record's value wins; keys only in this
        // record are kept. Key and display name are not touched.
        mExtras.putAll(newScanRecord.mExtras);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor. Each enum is written as a Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mDisplayName);
        int numberOfTypes = mNetworkTypes.size();
        dest.writeInt(numberOfTypes);
        if (numberOfTypes > 0) { 
            for (GpNetworkType type : mNetworkTypes) {
                dest.writeSerializable(type);
            }
        }
        dest.writeBundle(mExtras);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Records with the same key are equal regardless of name, types or extras. hashCode
        // follows the same rule.
        GpScanRecord that = (GpScanRecord) o;
        return mKey.equals(that.mKey);

    }

    @Override
    public int hashCode() {
        return mKey.hashCode();
    }
}
