/*
 * Holds two fixed lists of command key strings, one per transport, built once when the class is
 * initialised and exposed through static getters. CommandSenderManager intersects a network's
 * camera-reported supported commands with the matching list before it broadcasts which commands
 * are available. A key missing here is therefore never announced for that transport, even if the
 * camera reports it. The lists overlap heavily: keys such as GPCAMERA_SHUTTER, GPCAMERA_MODE and
 * LOCAL_INIT_CAMERA appear in both, while the preview, sensor and SSID keys appear only in the
 * Wi-Fi list. There is no instance state.
 */
package com.torterex.wsdk.domain.camera.sender;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CommandConfig {

    /**
     * Commands the BLE transport may announce. Matching uses exact, case-sensitive string equality
     * through HashSet lookups and retainAll, so a key spelled differently from a command's
     * getCommandKey() value is treated as absent without any error.
     */
    private static final Set<String> mSupportedCommandsBle;
    /**
     * Wi-Fi counterpart of the BLE set. Neither set contains the other: GPCAMERA_AP_CONTROL and
     * the GPCAMERA_CROSS_CLIENT_* keys are BLE-only, while LOCAL_WIFI and the GPCAMERA_PREVIEW*
     * keys are Wi-Fi-only.
     */
    private static final Set<String> mSupportedCommandsWifi;

    static {
        // Mutable builders local to the static block. They are filled first and then wrapped, and
        // no other reference to them leaves this block, so the published sets cannot change after
        // class initialisation.
        Set<String> bleSet = new HashSet<>();
        Set<String> wifiSet = new HashSet<>();

        // The order of the add calls has no effect, because HashSet keeps no insertion order;
        // adding a key that is already present would leave the set unchanged.
        bleSet.add("GPCAMERA_ANALYTICS_SET_CLIENT_INFO");
        bleSet.add("GPCAMERA_APP_POWER_ON_START");
        bleSet.add("GPCAMERA_AP_CONTROL");
        bleSet.add("GPCAMERA_BATTERY_LEVEL_ID");
        bleSet.add("GPCAMERA_CHANGE_SETTING");
        bleSet.add("GPCAMERA_CROSS_CLIENT_GET_ASSOCIATION_STATE");
        bleSet.add("GPCAMERA_CROSS_CLIENT_GET_CLIENT_ID");
        bleSet.add("GPCAMERA_CROSS_CLIENT_SET_ASSOCIATION_STATE");
        bleSet.add("GPCAMERA_CROSS_CLIENT_SET_AUTH_CODE");
        bleSet.add("GPCAMERA_GET_STATUS");
        bleSet.add("GPCAMERA_GET_WIFI_CONFIG");
        bleSet.add("GPCAMERA_INFO");
        bleSet.add("GPCAMERA_INFO_VERSION_ID");
        bleSet.add("GPCAMERA_LOCATE_ID");
        bleSet.add("GPCAMERA_MEDIA_OFFLOAD_ENABLE");
        bleSet.add("GPCAMERA_MEDIA_OFFLOAD_GET_STATUS");
        bleSet.add("GPCAMERA_MEDIA_SELECTIVE_OFFLOAD");
        bleSet.add("GPCAMERA_MODE");
        bleSet.add("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT");
        bleSet.add("GPCAMERA_NETWORK_CONNECT_EXISTING_AP");
        bleSet.add("GPCAMERA_NETWORK_CONNECT_NEW_AP");
        bleSet.add("GPCAMERA_NETWORK_DELETE_AP");
        bleSet.add("GPCAMERA_NETWORK_GET_AP_LIST");
        bleSet.add("GPCAMERA_NETWORK_GET_CAPABILITIES");
        bleSet.add("GPCAMERA_NETWORK_START_AP_SCAN");
        bleSet.add("GPCAMERA_NETWORK_VERSION_ID");
        bleSet.add("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT");
        bleSet.add("GPCAMERA_POWER_ID");
        bleSet.add("GPCAMERA_SDCARD_CAPACITY_ID");
        bleSet.add("GPCAMERA_SET_DATE_AND_TIME_ID");
        bleSet.add("GPCAMERA_SHUTTER");
        bleSet.add("GPCAMERA_SLEEP");
        bleSet.add("GPCAMERA_SUBMODE");
        bleSet.add("GPCAMERA_TAG_MOMENT");
        bleSet.add("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT");
        bleSet.add("GPCAMERA_WIRELESS_GET_POWER_POLICY");
        bleSet.add("GPCAMERA_WIRELESS_GET_POWER_POLICY_V2");
        bleSet.add("GPCAMERA_WIRELESS_PAIRING_COMPLETE");
        bleSet.add("GPCAMERA_WIRELESS_SELECT_BAND");
        bleSet.add("GPCAMERA_WIRELESS_SET_POWER_POLICY");
        bleSet.add("GPCAMERA_WIRELESS_SET_POWER_POLICY_V2");
        // LOCAL_INIT_CAMERA is in both lists, so it survives both the BLE and the Wi-Fi
        // intersection and can be announced over either transport.
        bleSet.add("LOCAL_INIT_CAMERA");

        // Wrapping makes any add, remove or retainAll by a caller throw
        // UnsupportedOperationException, instead of altering the list seen by every other user.
        mSupportedCommandsBle = Collections.unmodifiableSet(bleSet);

        // The Wi-Fi list includes file, media-list, preview, sensor and SSID keys that BLE lacks.
        // For example, GPCAMERA_MEDIA_LIST reported by the camera over BLE is dropped by the BLE
        // intersection but kept over Wi-Fi.
        wifiSet.add("GPCAMERA_ANALYTICS_FILE_CLEAR");
        wifiSet.add("GPCAMERA_ANALYTICS_FILE_GET");
        wifiSet.add("GPCAMERA_ANALYTICS_SET_CLIENT_INFO");
        wifiSet.add("GPCAMERA_APP_POWER_ON_START");
        wifiSet.add("GPCAMERA_BATTERY_LEVEL_ID");
        wifiSet.add("GPCAMERA_CALIBRATION_FILE_GET");
        wifiSet.add("GPCAMERA_CANCEL_PAIR_WIRELESS_ID");
        wifiSet.add("GPCAMERA_CANCEL_PAIR_WIRELESS_REMOTE_ID");
        wifiSet.add("GPCAMERA_CHANGE_SETTING");
        wifiSet.add("GPCAMERA_DELETE_ALL_FILES_ID");
        wifiSet.add("GPCAMERA_DELETE_FILE_GROUP");
        wifiSet.add("GPCAMERA_DELETE_FILE_ID");
        wifiSet.add("GPCAMERA_DELETE_FILE_ID_V2");
        wifiSet.add("GPCAMERA_DELETE_LAST_FILE_ID");
        wifiSet.add("GPCAMERA_DIGITAL_ZOOM_SET");
        wifiSet.add("GPCAMERA_EXPOSURE_SELECT_RESET");
        wifiSet.add("GPCAMERA_EXPOSURE_SELECT_SET");
        wifiSet.add("GPCAMERA_FACTORY_RESET");
        wifiSet.add("GPCAMERA_FWUPDATE_DOWNLOAD_CANCEL");
        wifiSet.add("GPCAMERA_FWUPDATE_DOWNLOAD_DONE");
        wifiSet.add("GPCAMERA_FWUPDATE_DOWNLOAD_FILE");
        wifiSet.add("GPCAMERA_FWUPDATE_DOWNLOAD_START");
        wifiSet.add("GPCAMERA_GENERIC");
        wifiSet.add("GPCAMERA_GET_WIFI_CONFIG");
        wifiSet.add("GPCAMERA_HILIGHT_ADD_PHOTO_MOMENT");
        wifiSet.add("GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT");
        wifiSet.add("GPCAMERA_HILIGHT_REMOVE_PHOTO_MOMENT");
        wifiSet.add("GPCAMERA_HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT");
        wifiSet.add("GPCAMERA_INFO");
        wifiSet.add("GPCAMERA_INFO_NAME_ID");
        wifiSet.add("GPCAMERA_INFO_VERSION_ID");
        wifiSet.add("GPCAMERA_LOCATE_ID");
        wifiSet.add("GPCAMERA_MEDIA_GET_AUDIO_TRACK");
        wifiSet.add("GPCAMERA_MEDIA_GET_GLOBAL_GPMF");
        wifiSet.add("GPCAMERA_MEDIA_GET_TELEMETRY_TRACK");
        wifiSet.add("GPCAMERA_MEDIA_LIST");
        wifiSet.add("GPCAMERA_MEDIA_LIST_EX");
        wifiSet.add("GPCAMERA_MEDIA_LIST_V2");
        wifiSet.add("GPCAMERA_MEDIA_LIST_V4");
        wifiSet.add("GPCAMERA_MEDIA_METADATA");
        wifiSet.add("GPCAMERA_MEDIA_METADATA_V4");
        wifiSet.add("GPCAMERA_MEDIA_METADATA_V5");
        wifiSet.add("GPCAMERA_MEDIA_SELECTIVE_OFFLOAD");
        wifiSet.add("GPCAMERA_MOBILE_OFFLOAD_GET_STATE");
        wifiSet.add("GPCAMERA_MOBILE_OFFLOAD_NEW_MEDIA_FLAG_CLEAR");
        wifiSet.add("GPCAMERA_MOBILE_OFFLOAD_POWER_ON_START");
        wifiSet.add("GPCAMERA_MOBILE_OFFLOAD_START");
        wifiSet.add("GPCAMERA_MOBILE_OFFLOAD_STOP");
        wifiSet.add("GPCAMERA_MODE");
        wifiSet.add("GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT");
        wifiSet.add("GPCAMERA_NETWORK_NAME_ID");
        wifiSet.add("GPCAMERA_NETWORK_VERSION_ID");
        wifiSet.add("GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT");
        wifiSet.add("GPCAMERA_POWER_ID");
        wifiSet.add("GPCAMERA_PREVIEW");
        wifiSet.add("GPCAMERA_PREVIEW_ENABLED");
        wifiSet.add("GPCAMERA_PREVIEW_LEGACY");
        wifiSet.add("GPCAMERA_PREVIEW_V2");
        wifiSet.add("GPCAMERA_PREVIEW_V3");
        wifiSet.add("GPCAMERA_RC_PAIR");
        wifiSet.add("GPCAMERA_SDCARD_CAPACITY_ID");
        wifiSet.add("GPCAMERA_SDCARD_GET_ID");
        wifiSet.add("GPCAMERA_SENSOR_GET_AUTOCONNECT");
        wifiSet.add("GPCAMERA_SENSOR_GET_PAIR_STATUS");
        wifiSet.add("GPCAMERA_SENSOR_GET_SCAN_RESULTS");
        wifiSet.add("GPCAMERA_SENSOR_PAIRING_AVAILABLE");
        wifiSet.add("GPCAMERA_SENSOR_PAIR_START");
        wifiSet.add("GPCAMERA_SENSOR_PAIR_STOP");
        wifiSet.add("GPCAMERA_SENSOR_SCAN");
        wifiSet.add("GPCAMERA_SENSOR_SET_AUTOCONNECT");
        wifiSet.add("GPCAMERA_SENSOR_SET_PAIRING_PHASE");
        wifiSet.add("GPCAMERA_SENSOR_WHITELIST");
        wifiSet.add("GPCAMERA_SENSOR_WHITELIST_CONFIGURE");
        wifiSet.add("GPCAMERA_SENSOR_WHITELIST_DEVICE_INFO");
        wifiSet.add("GPCAMERA_SENSOR_WHITELIST_REMOVE");
        wifiSet.add("GPCAMERA_SESSION_LIST");
        wifiSet.add("GPCAMERA_SET_DATE_AND_TIME_ID");
        wifiSet.add("GPCAMERA_SET_WIFI_CONFIG");
        wifiSet.add("GPCAMERA_SET_WIFI_CONFIG_V2");
        wifiSet.add("GPCAMERA_SHUTTER");
        wifiSet.add("GPCAMERA_SLEEP");
        wifiSet.add("GPCAMERA_SSID_DELETE");
        wifiSet.add("GPCAMERA_SSID_LIST");
        wifiSet.add("GPCAMERA_SSID_SAVE");
        wifiSet.add("GPCAMERA_SSID_SCAN");
        wifiSet.add("GPCAMERA_SSID_SELECT");
        wifiSet.add("GPCAMERA_SUBMODE");
        wifiSet.add("GPCAMERA_TAG_MOMENT");
        wifiSet.add("GPCAMERA_USE_CURRENT_WIRELESS_REMOTE_ID");
        wifiSet.add("GPCAMERA_USE_NEW_WIRELESS_REMOTE_ID");
        wifiSet.add("GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT");
        wifiSet.add("GPCAMERA_WIFI_BACPAC_BATTERY_LEVEL_ID");
        wifiSet.add("GPCAMERA_WIFI_RESET_MODULE");
        wifiSet.add("GPCAMERA_WIRELESS_GET_POWER_POLICY");
        wifiSet.add("GPCAMERA_WIRELESS_GET_POWER_POLICY_V2");
        wifiSet.add("GPCAMERA_WIRELESS_PAIRING_COMPLETE");
        wifiSet.add("GPCAMERA_WIRELESS_SELECT_BAND");
        wifiSet.add("GPCAMERA_WIRELESS_SET_POWER_POLICY");
        wifiSet.add("GPCAMERA_WIRELESS_SET_POWER_POLICY_V2");
        wifiSet.add("LOCAL_INIT_CAMERA");
        wifiSet.add("LOCAL_WIFI");

        // Must be assigned last, after every add, because the final field can be assigned only
        // once and anything added afterwards would go into the wrapped set.
        mSupportedCommandsWifi = Collections.unmodifiableSet(wifiSet);
    }

    /**
     * Returns the same unmodifiable instance on every call. Callers can read it without copying
     * but must copy it before narrowing it, as CommandSenderManager does before calling retainAll.
     */
    public static Set<String> getBleSupportedCommands() {
        return mSupportedCommandsBle;
    }

    /**
     * Same contract as the BLE getter, applied to the Wi-Fi list.
     */
    public static Set<String> getWifiSupportedCommands() {
        return mSupportedCommandsWifi;
    }
}
