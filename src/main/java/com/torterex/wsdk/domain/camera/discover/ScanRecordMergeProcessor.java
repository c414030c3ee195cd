package com.torterex.wsdk.domain.camera.discover;

import android.text.TextUtils;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.util.Locale;

/**
 * Decides whether a newly discovered record describes the same camera as a record already in the
 * list, so the two are merged into one. Records match on the Wi-Fi MAC address, on the BLE MAC
 * address, or on the partial Wi-Fi MAC address a BLE advertisement carries, which is the end of the
 * camera's Wi-Fi MAC address.
 */
class ScanRecordMergeProcessor {

    boolean canMergeScanRecord(GpNetworkType networkType, GpScanRecord newRecord, GpScanRecord existingRecord) {
        switch (networkType) {
            case WIFI:
                return sameAddress(newRecord, existingRecord, GpScanRecord.EXTRA_WIFI_MAC_ADDRESS)
                        || isPartialWifiMatch(existingRecord, newRecord);
            case BLE:
                return sameAddress(newRecord, existingRecord, GpScanRecord.EXTRA_BLE_MAC_ADDRESS)
                        || isPartialWifiMatch(newRecord, existingRecord);
            default:
                return false;
        }
    }

    private static boolean sameAddress(GpScanRecord first, GpScanRecord second, String key) {
        String firstAddress = first.getExtra(key);
        String secondAddress = second.getExtra(key);
        return !TextUtils.isEmpty(firstAddress) && firstAddress.equalsIgnoreCase(secondAddress);
    }

    /**
     * True when the BLE record's partial Wi-Fi MAC address is the end of the Wi-Fi record's MAC
     * address, compared as hex digits without separators.
     */
    private static boolean isPartialWifiMatch(GpScanRecord bleRecord, GpScanRecord wifiRecord) {
        String partial = bleRecord.getExtra(GpScanRecord.EXTRA_BLE_PARTIAL_WIFI_MAC_ADDRESS);
        String wifiMac = wifiRecord.getExtra(GpScanRecord.EXTRA_WIFI_MAC_ADDRESS);
        if (TextUtils.isEmpty(partial) || TextUtils.isEmpty(wifiMac)) {
            return false;
        }
        return toHexDigits(wifiMac).endsWith(toHexDigits(partial));
    }

    private static String toHexDigits(String address) {
        return address.replace(":", "").replace("-", "").toUpperCase(Locale.US);
    }
}
