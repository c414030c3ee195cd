/*
 * Defines the command identifiers as String constants and provides toEnum, which checks any string
 * against them. Each constant is a compile-time String, so it can be a switch label; toEnum has
 * one case per constant and returns the matching constant, or the literal "UNKNOWN" when nothing
 * matches. No state is kept and calls need no order. The class holds only static constants, a
 * marker annotation type and one static method with no side effects.
 */
package com.torterex.wsdk.domain.camera.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds the command names as public static final Strings rather than a Java enum type. Values
 * therefore travel as plain Strings and can be compared with equals or used in switch statements.
 * Because any String can be passed where a command is expected, toEnum is where an incoming string
 * is checked against the known set.
 */
public class CameraCommandEnum {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {}

    /**
     * Each GPCAMERA_ constant holds its field name with the GPCAMERA_ prefix in front, so GENERIC
     * holds GPCAMERA_GENERIC. toEnum compares this string, not the field name.
     */
    public static final String GENERIC = "GPCAMERA_GENERIC";

    /**
     * The two LOCAL_ constants carry no GPCAMERA_ prefix; their value equals their field name. So
     * toEnum("LOCAL_WIFI") matches, while toEnum("GPCAMERA_LOCAL_WIFI") falls through to
     * "UNKNOWN".
     */
    public static final String LOCAL_INIT_CAMERA = "LOCAL_INIT_CAMERA";
    public static final String GET_WIFI_CONFIG = "GPCAMERA_GET_WIFI_CONFIG";
    public static final String SET_WIFI_CONFIG = "GPCAMERA_SET_WIFI_CONFIG";
    /**
     * Versioned variants such as _V2 are separate strings with their own case. Matching is exact,
     * so GPCAMERA_SET_WIFI_CONFIG_V2 is never mapped to GPCAMERA_SET_WIFI_CONFIG or the reverse.
     */
    public static final String SET_WIFI_CONFIG_V2 = "GPCAMERA_SET_WIFI_CONFIG_V2";
    public static final String LOCAL_WIFI = "LOCAL_WIFI";

    /**
     * PREVIEW, PREVIEW_V3 and PREVIEW_ENABLED here, and PREVIEW_LEGACY and PREVIEW_V2 further
     * down, are five distinct values. Where a field sits in the list has no effect on matching,
     * because a String switch compares the whole text.
     */
    public static final String PREVIEW = "GPCAMERA_PREVIEW";
    public static final String PREVIEW_V3 = "GPCAMERA_PREVIEW_V3";
    public static final String PREVIEW_ENABLED = "GPCAMERA_PREVIEW_ENABLED";
    public static final String INFO = "GPCAMERA_INFO";
    public static final String APP_POWER_ON_START = "GPCAMERA_APP_POWER_ON_START";

    public static final String GET_STATUS = "GPCAMERA_GET_STATUS";

    public static final String MODE = "GPCAMERA_MODE";

    public static final String SUBMODE = "GPCAMERA_SUBMODE";
    public static final String CHANGE_SETTING = "GPCAMERA_CHANGE_SETTING";
    public static final String SHUTTER = "GPCAMERA_SHUTTER";
    public static final String SLEEP = "GPCAMERA_SLEEP";
    /**
     * DELETE_FILE_ID, its _V2 variant, DELETE_LAST_FILE_ID, DELETE_ALL_FILES_ID and the later
     * DELETE_FILE_GROUP are all distinct values. A new delete command needs its own field and its
     * own case.
     */
    public static final String DELETE_FILE_ID = "GPCAMERA_DELETE_FILE_ID";
    public static final String DELETE_FILE_ID_V2 = "GPCAMERA_DELETE_FILE_ID_V2";
    public static final String DELETE_LAST_FILE_ID = "GPCAMERA_DELETE_LAST_FILE_ID";
    public static final String DELETE_ALL_FILES_ID = "GPCAMERA_DELETE_ALL_FILES_ID";
    public static final String FACTORY_RESET = "GPCAMERA_FACTORY_RESET";
    public static final String LOCATE_ID = "GPCAMERA_LOCATE_ID";
    public static final String POWER_ID = "GPCAMERA_POWER_ID";
    public static final String INFO_NAME_ID = "GPCAMERA_INFO_NAME_ID";
    public static final String INFO_VERSION_ID = "GPCAMERA_INFO_VERSION_ID";
    public static final String BATTERY_LEVEL_ID = "GPCAMERA_BATTERY_LEVEL_ID";
    public static final String SDCARD_CAPACITY_ID = "GPCAMERA_SDCARD_CAPACITY_ID";
    public static final String SDCARD_GET_ID = "GPCAMERA_SDCARD_GET_ID";
    public static final String SET_DATE_AND_TIME_ID = "GPCAMERA_SET_DATE_AND_TIME_ID";
    public static final String NETWORK_NAME_ID = "GPCAMERA_NETWORK_NAME_ID";
    public static final String NETWORK_VERSION_ID = "GPCAMERA_NETWORK_VERSION_ID";
    public static final String WIFI_BACPAC_BATTERY_LEVEL_ID = "GPCAMERA_WIFI_BACPAC_BATTERY_LEVEL_ID";
    /**
     * The SSID_ group and the later NETWORK_ group are separate strings even where the suffixes
     * look alike. For example, GPCAMERA_SSID_SCAN and GPCAMERA_NETWORK_START_AP_SCAN each match
     * only themselves.
     */
    public static final String SSID_SCAN = "GPCAMERA_SSID_SCAN";
    public static final String SSID_LIST = "GPCAMERA_SSID_LIST";
    public static final String SSID_SAVE = "GPCAMERA_SSID_SAVE";
    public static final String SSID_SELECT = "GPCAMERA_SSID_SELECT";
    public static final String SSID_DELETE = "GPCAMERA_SSID_DELETE";
    public static final String AP_CONTROL = "GPCAMERA_AP_CONTROL";
    public static final String SESSION_LIST = "GPCAMERA_SESSION_LIST";
    /**
     * HILIGHT is spelled with one G in both the field names and the values.
     * toEnum("GPCAMERA_HIGHLIGHT_ADD_PHOTO_MOMENT") returns "UNKNOWN", so a caller that builds the
     * string by hand must use the spelling shown here.
     */
    public static final String HILIGHT_ADD_PHOTO_MOMENT = "GPCAMERA_HILIGHT_ADD_PHOTO_MOMENT";
    public static final String HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT = "GPCAMERA_HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT";
    public static final String HILIGHT_REMOVE_PHOTO_MOMENT = "GPCAMERA_HILIGHT_REMOVE_PHOTO_MOMENT";
    public static final String HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT = "GPCAMERA_HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT";
    public static final String TAG_MOMENT = "GPCAMERA_TAG_MOMENT";
    public static final String PREVIEW_LEGACY = "GPCAMERA_PREVIEW_LEGACY";
    public static final String PREVIEW_V2 = "GPCAMERA_PREVIEW_V2";
    /**
     * The four FWUPDATE_DOWNLOAD_ values share a prefix but are matched whole. The bare prefix
     * GPCAMERA_FWUPDATE_DOWNLOAD, or any other shortened form, yields "UNKNOWN".
     */
    public static final String FWUPDATE_DOWNLOAD_START = "GPCAMERA_FWUPDATE_DOWNLOAD_START";
    public static final String FWUPDATE_DOWNLOAD_CANCEL = "GPCAMERA_FWUPDATE_DOWNLOAD_CANCEL";
    public static final String FWUPDATE_DOWNLOAD_DONE = "GPCAMERA_FWUPDATE_DOWNLOAD_DONE";
    public static final String FWUPDATE_DOWNLOAD_FILE = "GPCAMERA_FWUPDATE_DOWNLOAD_FILE";
    /**
     * Media list commands exist as the base form plus EX, V2 and V4, and metadata as the base form
     * plus V4 and V5; neither has a V3 here. A string such as GPCAMERA_MEDIA_LIST_V3 is not
     * recognised and yields "UNKNOWN".
     */
    public static final String MEDIA_LIST = "GPCAMERA_MEDIA_LIST";
    public static final String MEDIA_LIST_EX = "GPCAMERA_MEDIA_LIST_EX";
    public static final String MEDIA_LIST_V2 = "GPCAMERA_MEDIA_LIST_V2";
    public static final String MEDIA_LIST_V4 = "GPCAMERA_MEDIA_LIST_V4";
    public static final String MEDIA_METADATA = "GPCAMERA_MEDIA_METADATA";
    public static final String MEDIA_METADATA_V4 = "GPCAMERA_MEDIA_METADATA_V4";
    public static final String MEDIA_METADATA_V5 = "GPCAMERA_MEDIA_METADATA_V5";
    public static final String MEDIA_GET_AUDIO_TRACK = "GPCAMERA_MEDIA_GET_AUDIO_TRACK";
    public static final String MEDIA_GET_TELEMETRY_TRACK = "GPCAMERA_MEDIA_GET_TELEMETRY_TRACK";
    public static final String MEDIA_GET_GLOBAL_GPMF = "GPCAMERA_MEDIA_GET_GLOBAL_GPMF";
    public static final String DELETE_FILE_GROUP = "GPCAMERA_DELETE_FILE_GROUP";
    public static final String CALIBRATION_FILE_GET = "GPCAMERA_CALIBRATION_FILE_GET";
    public static final String NETWORK_START_AP_SCAN = "GPCAMERA_NETWORK_START_AP_SCAN";
    public static final String NETWORK_GET_AP_LIST = "GPCAMERA_NETWORK_GET_AP_LIST";
    public static final String NETWORK_CONNECT_EXISTING_AP = "GPCAMERA_NETWORK_CONNECT_EXISTING_AP";
    public static final String NETWORK_CONNECT_NEW_AP = "GPCAMERA_NETWORK_CONNECT_NEW_AP";
    public static final String NETWORK_DELETE_AP = "GPCAMERA_NETWORK_DELETE_AP";
    /**
     * MOBILE_OFFLOAD_ values and the later MEDIA_OFFLOAD_ values are different strings.
     * MOBILE_OFFLOAD_POWER_ON_START and APP_POWER_ON_START likewise differ, and each needs its
     * exact text to match.
     */
    public static final String MOBILE_OFFLOAD_GET_STATE = "GPCAMERA_MOBILE_OFFLOAD_GET_STATE";
    public static final String MOBILE_OFFLOAD_START = "GPCAMERA_MOBILE_OFFLOAD_START";
    public static final String MOBILE_OFFLOAD_STOP = "GPCAMERA_MOBILE_OFFLOAD_STOP";
    public static final String WIRELESS_GET_POWER_POLICY = "GPCAMERA_WIRELESS_GET_POWER_POLICY";
    public static final String WIRELESS_SET_POWER_POLICY = "GPCAMERA_WIRELESS_SET_POWER_POLICY";
    public static final String WIFI_PUSH_NOTIFICATION_ENABLED = "GPCAMERA_WIFI_PUSH_NOTIFICATION_ENABLED";
    public static final String BEACON_ENABLE = "GPCAMERA_BEACON_ENABLE";
    public static final String WIFI_RESET_MODULE = "GPCAMERA_WIFI_RESET_MODULE";
    public static final String EXPOSURE_SELECT_SET = "GPCAMERA_EXPOSURE_SELECT_SET";
    public static final String EXPOSURE_SELECT_RESET = "GPCAMERA_EXPOSURE_SELECT_RESET";
    public static final String PHOTO_PROTUNE_RESET_TO_DEFAULT = "GPCAMERA_PHOTO_PROTUNE_RESET_TO_DEFAULT";
    public static final String VIDEO_PROTUNE_RESET_TO_DEFAULT = "GPCAMERA_VIDEO_PROTUNE_RESET_TO_DEFAULT";
    public static final String MULTISHOT_PROTUNE_RESET_TO_DEFAULT = "GPCAMERA_MULTISHOT_PROTUNE_RESET_TO_DEFAULT";
    public static final String MOBILE_OFFLOAD_POWER_ON_START = "GPCAMERA_MOBILE_OFFLOAD_POWER_ON_START";
    public static final String MOBILE_OFFLOAD_NEW_MEDIA_FLAG_CLEAR = "GPCAMERA_MOBILE_OFFLOAD_NEW_MEDIA_FLAG_CLEAR";
    /**
     * The _V2 power policy pair is separate from WIRELESS_GET_POWER_POLICY and
     * WIRELESS_SET_POWER_POLICY declared earlier. Each of the four matches only its own text.
     */
    public static final String WIRELESS_GET_POWER_POLICY_V2 = "GPCAMERA_WIRELESS_GET_POWER_POLICY_V2";
    public static final String WIRELESS_SET_POWER_POLICY_V2 = "GPCAMERA_WIRELESS_SET_POWER_POLICY_V2";
    public static final String RC_PAIR = "GPCAMERA_RC_PAIR";
    public static final String WIRELESS_SELECT_BAND = "GPCAMERA_WIRELESS_SELECT_BAND";
    public static final String SENSOR_SET_PAIRING_PHASE = "GPCAMERA_SENSOR_SET_PAIRING_PHASE";
    public static final String USE_CURRENT_WIRELESS_REMOTE_ID = "GPCAMERA_USE_CURRENT_WIRELESS_REMOTE_ID";
    public static final String USE_NEW_WIRELESS_REMOTE_ID = "GPCAMERA_USE_NEW_WIRELESS_REMOTE_ID";
    /**
     * CANCEL_PAIR_WIRELESS_REMOTE_ID and CANCEL_PAIR_WIRELESS_ID two lines below differ only by
     * REMOTE_. Exact matching keeps them apart, so renaming either value changes which string
     * toEnum accepts for it.
     */
    public static final String CANCEL_PAIR_WIRELESS_REMOTE_ID = "GPCAMERA_CANCEL_PAIR_WIRELESS_REMOTE_ID";
    public static final String WIRELESS_PAIRING_COMPLETE = "GPCAMERA_WIRELESS_PAIRING_COMPLETE";
    public static final String CANCEL_PAIR_WIRELESS_ID = "GPCAMERA_CANCEL_PAIR_WIRELESS_ID";
    public static final String MEDIA_OFFLOAD_ENABLE = "GPCAMERA_MEDIA_OFFLOAD_ENABLE";
    public static final String DIGITAL_ZOOM_SET = "GPCAMERA_DIGITAL_ZOOM_SET";
    public static final String MEDIA_SELECTIVE_OFFLOAD = "GPCAMERA_MEDIA_SELECTIVE_OFFLOAD";
    public static final String MEDIA_OFFLOAD_GET_STATUS = "GPCAMERA_MEDIA_OFFLOAD_GET_STATUS";
    /**
     * The four CROSS_CLIENT_ values follow the same GPCAMERA_ plus field name pattern. Adding
     * another needs both a field here and a case in toEnum.
     */
    public static final String CROSS_CLIENT_GET_CLIENT_ID = "GPCAMERA_CROSS_CLIENT_GET_CLIENT_ID";
    public static final String CROSS_CLIENT_GET_ASSOCIATION_STATE = "GPCAMERA_CROSS_CLIENT_GET_ASSOCIATION_STATE";
    public static final String CROSS_CLIENT_SET_ASSOCIATION_STATE = "GPCAMERA_CROSS_CLIENT_SET_ASSOCIATION_STATE";
    public static final String CROSS_CLIENT_SET_AUTH_CODE = "GPCAMERA_CROSS_CLIENT_SET_AUTH_CODE";
    public static final String BEACON_SET = "GPCAMERA_BEACON_SET";
    public static final String BEACON_GET = "GPCAMERA_BEACON_GET";
    /**
     * SENSOR_SET_PAIRING_PHASE, declared earlier among the wireless pairing fields, also starts
     * with SENSOR_. Grouping in this list is only visual; nothing in the code depends on it.
     */
    public static final String SENSOR_SCAN = "GPCAMERA_SENSOR_SCAN";
    public static final String SENSOR_GET_SCAN_RESULTS = "GPCAMERA_SENSOR_GET_SCAN_RESULTS";
    public static final String SENSOR_WHITELIST = "GPCAMERA_SENSOR_WHITELIST";
    public static final String SENSOR_WHITELIST_REMOVE = "GPCAMERA_SENSOR_WHITELIST_REMOVE";
    public static final String SENSOR_WHITELIST_CONFIGURE = "GPCAMERA_SENSOR_WHITELIST_CONFIGURE";
    public static final String SENSOR_WHITELIST_DEVICE_INFO = "GPCAMERA_SENSOR_WHITELIST_DEVICE_INFO";
    public static final String SENSOR_PAIR_START = "GPCAMERA_SENSOR_PAIR_START";
    public static final String SENSOR_PAIRING_AVAILABLE = "GPCAMERA_SENSOR_PAIRING_AVAILABLE";
    public static final String SENSOR_PAIR_STOP = "GPCAMERA_SENSOR_PAIR_STOP";
    public static final String SENSOR_SET_AUTOCONNECT = "GPCAMERA_SENSOR_SET_AUTOCONNECT";
    public static final String SENSOR_GET_AUTOCONNECT = "GPCAMERA_SENSOR_GET_AUTOCONNECT";
    public static final String SENSOR_GET_PAIR_STATUS = "GPCAMERA_SENSOR_GET_PAIR_STATUS";
    /**
     * The three ANALYTICS_ values come near the end of both this list and the switch, so the two
     * stay in step.
     */
    public static final String ANALYTICS_SET_CLIENT_INFO = "GPCAMERA_ANALYTICS_SET_CLIENT_INFO";
    public static final String ANALYTICS_FILE_GET = "GPCAMERA_ANALYTICS_FILE_GET";
    public static final String ANALYTICS_FILE_CLEAR = "GPCAMERA_ANALYTICS_FILE_CLEAR";
    /**
     * Last constant. A command added after it also needs a matching case in toEnum, or its value
     * comes back as "UNKNOWN".
     */
    public static final String NETWORK_GET_CAPABILITIES = "GPCAMERA_NETWORK_GET_CAPABILITIES";

    /**
     * Returns the constant whose text equals stringDef. A String switch finds it using hashCode
     * and then equals, so the match is exact and case-sensitive: toEnum("GPCAMERA_SHUTTER") gives
     * SHUTTER, while toEnum("gpcamera_shutter") or toEnum("SHUTTER") gives "UNKNOWN". The result
     * is the constant itself, a compile-time literal, so callers may compare it with the fields by
     * reference as well as with equals. A null argument makes the switch throw
     * NullPointerException instead of returning "UNKNOWN".
     */
    public static String toEnum(String stringDef) {
        // Every case label must be a distinct constant expression. If two fields were given the
        // same value, the compiler would reject the duplicate label, so this switch also stops two
        // commands from sharing one string.
        switch (stringDef) {
            // Cases follow the same order as the field declarations above, which makes a missing
            // case easy to spot by comparing the two lists. Order has no effect on the result.
            case GENERIC:
                return GENERIC;
            // Each case returns its own constant rather than stringDef, so the caller gets the
            // canonical interned instance even when stringDef was built at runtime. For example,
            // "GPCAMERA_" + "SHUTTER" formed from variables at runtime is a new String object, yet
            // toEnum returns the SHUTTER literal.
            case LOCAL_INIT_CAMERA:
                return LOCAL_INIT_CAMERA;
            case GET_WIFI_CONFIG:
                return GET_WIFI_CONFIG;
            case SET_WIFI_CONFIG:
                return SET_WIFI_CONFIG;
            case SET_WIFI_CONFIG_V2:
                return SET_WIFI_CONFIG_V2;
            case LOCAL_WIFI:
                return LOCAL_WIFI;
            case PREVIEW:
                return PREVIEW;
            case PREVIEW_V3:
                return PREVIEW_V3;
            case PREVIEW_ENABLED:
                return PREVIEW_ENABLED;
            case INFO:
                return INFO;
            case APP_POWER_ON_START:
                return APP_POWER_ON_START;
            case GET_STATUS:
                return GET_STATUS;
            case MODE:
                return MODE;
            case SUBMODE:
                return SUBMODE;
            case CHANGE_SETTING:
                return CHANGE_SETTING;
            case SHUTTER:
                return SHUTTER;
            case SLEEP:
                return SLEEP;
            case DELETE_FILE_ID:
                return DELETE_FILE_ID;
            case DELETE_FILE_ID_V2:
                return DELETE_FILE_ID_V2;
            case DELETE_LAST_FILE_ID:
                return DELETE_LAST_FILE_ID;
            case DELETE_ALL_FILES_ID:
                return DELETE_ALL_FILES_ID;
            case FACTORY_RESET:
                return FACTORY_RESET;
            case LOCATE_ID:
                return LOCATE_ID;
            case POWER_ID:
                return POWER_ID;
            case INFO_NAME_ID:
                return INFO_NAME_ID;
            case INFO_VERSION_ID:
                return INFO_VERSION_ID;
            case BATTERY_LEVEL_ID:
                return BATTERY_LEVEL_ID;
            case SDCARD_CAPACITY_ID:
                return SDCARD_CAPACITY_ID;
            case SDCARD_GET_ID:
                return SDCARD_GET_ID;
            case SET_DATE_AND_TIME_ID:
                return SET_DATE_AND_TIME_ID;
            case NETWORK_NAME_ID:
                return NETWORK_NAME_ID;
            case NETWORK_VERSION_ID:
                return NETWORK_VERSION_ID;
            // BACPAC is spelled exactly as in the field name. As with every case, a differently
            // spelled input falls through to default.
            case WIFI_BACPAC_BATTERY_LEVEL_ID:
                return WIFI_BACPAC_BATTERY_LEVEL_ID;
            case SSID_SCAN:
                return SSID_SCAN;
            case SSID_LIST:
                return SSID_LIST;
            case SSID_SAVE:
                return SSID_SAVE;
            case SSID_SELECT:
                return SSID_SELECT;
            case SSID_DELETE:
                return SSID_DELETE;
            case AP_CONTROL:
                return AP_CONTROL;
            case SESSION_LIST:
                return SESSION_LIST;
            case HILIGHT_ADD_PHOTO_MOMENT:
                return HILIGHT_ADD_PHOTO_MOMENT;
            case HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT:
                return HILIGHT_ADD_VIDEO_PLAYBACK_MOMENT;
            case HILIGHT_REMOVE_PHOTO_MOMENT:
                return HILIGHT_REMOVE_PHOTO_MOMENT;
            case HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT:
                return HILIGHT_REMOVE_VIDEO_PLAYBACK_MOMENT;
            case TAG_MOMENT:
                return TAG_MOMENT;
            case PREVIEW_LEGACY:
                return PREVIEW_LEGACY;
            case PREVIEW_V2:
                return PREVIEW_V2;
            case FWUPDATE_DOWNLOAD_START:
                return FWUPDATE_DOWNLOAD_START;
            case FWUPDATE_DOWNLOAD_CANCEL:
                return FWUPDATE_DOWNLOAD_CANCEL;
            case FWUPDATE_DOWNLOAD_DONE:
                return FWUPDATE_DOWNLOAD_DONE;
            case FWUPDATE_DOWNLOAD_FILE:
                return FWUPDATE_DOWNLOAD_FILE;
            case MEDIA_LIST:
                return MEDIA_LIST;
            case MEDIA_LIST_EX:
                return MEDIA_LIST_EX;
            case MEDIA_LIST_V2:
                return MEDIA_LIST_V2;
            case MEDIA_LIST_V4:
                return MEDIA_LIST_V4;
            case MEDIA_METADATA:
                return MEDIA_METADATA;
            case MEDIA_METADATA_V4:
                return MEDIA_METADATA_V4;
            case MEDIA_METADATA_V5:
                return MEDIA_METADATA_V5;
            case MEDIA_GET_AUDIO_TRACK:
                return MEDIA_GET_AUDIO_TRACK;
            case MEDIA_GET_TELEMETRY_TRACK:
                return MEDIA_GET_TELEMETRY_TRACK;
            // GPMF appears in upper case in both field and value. Because matching is
            // case-sensitive, "GPCAMERA_MEDIA_GET_GLOBAL_gpmf" is not recognised.
            case MEDIA_GET_GLOBAL_GPMF:
                return MEDIA_GET_GLOBAL_GPMF;
            case DELETE_FILE_GROUP:
                return DELETE_FILE_GROUP;
            case CALIBRATION_FILE_GET:
                return CALIBRATION_FILE_GET;
            case NETWORK_START_AP_SCAN:
                return NETWORK_START_AP_SCAN;
            case NETWORK_GET_AP_LIST:
                return NETWORK_GET_AP_LIST;
            case NETWORK_CONNECT_EXISTING_AP:
                return NETWORK_CONNECT_EXISTING_AP;
            case NETWORK_CONNECT_NEW_AP:
                return NETWORK_CONNECT_NEW_AP;
            case NETWORK_DELETE_AP:
                return NETWORK_DELETE_AP;
            case MOBILE_OFFLOAD_GET_STATE:
                return MOBILE_OFFLOAD_GET_STATE;
            case MOBILE_OFFLOAD_START:
                return MOBILE_OFFLOAD_START;
            case MOBILE_OFFLOAD_STOP:
                return MOBILE_OFFLOAD_STOP;
            case WIRELESS_GET_POWER_POLICY:
                return WIRELESS_GET_POWER_POLICY;
            case WIRELESS_SET_POWER_POLICY:
                return WIRELESS_SET_POWER_POLICY;
            case WIFI_PUSH_NOTIFICATION_ENABLED:
                return WIFI_PUSH_NOTIFICATION_ENABLED;
            case BEACON_ENABLE:
                return BEACON_ENABLE;
            case WIFI_RESET_MODULE:
                return WIFI_RESET_MODULE;
            case EXPOSURE_SELECT_SET:
                return EXPOSURE_SELECT_SET;
            case EXPOSURE_SELECT_RESET:
                return EXPOSURE_SELECT_RESET;
            case PHOTO_PROTUNE_RESET_TO_DEFAULT:
                return PHOTO_PROTUNE_RESET_TO_DEFAULT;
            case VIDEO_PROTUNE_RESET_TO_DEFAULT:
                return VIDEO_PROTUNE_RESET_TO_DEFAULT;
            case MULTISHOT_PROTUNE_RESET_TO_DEFAULT:
                return MULTISHOT_PROTUNE_RESET_TO_DEFAULT;
            case MOBILE_OFFLOAD_POWER_ON_START:
                return MOBILE_OFFLOAD_POWER_ON_START;
            case MOBILE_OFFLOAD_NEW_MEDIA_FLAG_CLEAR:
                return MOBILE_OFFLOAD_NEW_MEDIA_FLAG_CLEAR;
            case WIRELESS_GET_POWER_POLICY_V2:
                return WIRELESS_GET_POWER_POLICY_V2;
            case WIRELESS_SET_POWER_POLICY_V2:
                return WIRELESS_SET_POWER_POLICY_V2;
            case RC_PAIR:
                return RC_PAIR;
            case WIRELESS_SELECT_BAND:
                return WIRELESS_SELECT_BAND;
            case SENSOR_SET_PAIRING_PHASE:
                return SENSOR_SET_PAIRING_PHASE;
            case USE_CURRENT_WIRELESS_REMOTE_ID:
                return USE_CURRENT_WIRELESS_REMOTE_ID;
            case USE_NEW_WIRELESS_REMOTE_ID:
                return USE_NEW_WIRELESS_REMOTE_ID;
            case CANCEL_PAIR_WIRELESS_REMOTE_ID:
                return CANCEL_PAIR_WIRELESS_REMOTE_ID;
            case WIRELESS_PAIRING_COMPLETE:
                return WIRELESS_PAIRING_COMPLETE;
            case CANCEL_PAIR_WIRELESS_ID:
                return CANCEL_PAIR_WIRELESS_ID;
            case MEDIA_OFFLOAD_ENABLE:
                return MEDIA_OFFLOAD_ENABLE;
            case DIGITAL_ZOOM_SET:
                return DIGITAL_ZOOM_SET;
            case MEDIA_SELECTIVE_OFFLOAD:
                return MEDIA_SELECTIVE_OFFLOAD;
            case MEDIA_OFFLOAD_GET_STATUS:
                return MEDIA_OFFLOAD_GET_STATUS;
            case CROSS_CLIENT_GET_CLIENT_ID:
                return CROSS_CLIENT_GET_CLIENT_ID;
            case CROSS_CLIENT_GET_ASSOCIATION_STATE:
                return CROSS_CLIENT_GET_ASSOCIATION_STATE;
            case CROSS_CLIENT_SET_ASSOCIATION_STATE:
                return CROSS_CLIENT_SET_ASSOCIATION_STATE;
            case CROSS_CLIENT_SET_AUTH_CODE:
                return CROSS_CLIENT_SET_AUTH_CODE;
            case BEACON_SET:
                return BEACON_SET;
            case BEACON_GET:
                return BEACON_GET;
            case SENSOR_SCAN:
                return SENSOR_SCAN;
            case SENSOR_GET_SCAN_RESULTS:
                return SENSOR_GET_SCAN_RESULTS;
            case SENSOR_WHITELIST:
                return SENSOR_WHITELIST;
            case SENSOR_WHITELIST_REMOVE:
                return SENSOR_WHITELIST_REMOVE;
            case SENSOR_WHITELIST_CONFIGURE:
                return SENSOR_WHITELIST_CONFIGURE;
            case SENSOR_WHITELIST_DEVICE_INFO:
                return SENSOR_WHITELIST_DEVICE_INFO;
            case SENSOR_PAIR_START:
                return SENSOR_PAIR_START;
            case SENSOR_PAIRING_AVAILABLE:
                return SENSOR_PAIRING_AVAILABLE;
            case SENSOR_PAIR_STOP:
                return SENSOR_PAIR_STOP;
            case SENSOR_SET_AUTOCONNECT:
                return SENSOR_SET_AUTOCONNECT;
            case SENSOR_GET_AUTOCONNECT:
                return SENSOR_GET_AUTOCONNECT;
            case SENSOR_GET_PAIR_STATUS:
                return SENSOR_GET_PAIR_STATUS;
            case ANALYTICS_SET_CLIENT_INFO:
                return ANALYTICS_SET_CLIENT_INFO;
            case ANALYTICS_FILE_GET:
                return ANALYTICS_FILE_GET;
            case ANALYTICS_FILE_CLEAR:
                return ANALYTICS_FILE_CLEAR;
            // Final case. A new constant added above needs its case inserted in the same position,
            // because a String without a case falls through to default.
            case NETWORK_GET_CAPABILITIES:
                return NETWORK_GET_CAPABILITIES;

            // Reached for any string that matches no case. "UNKNOWN" is not one of the fields, so
            // toEnum("UNKNOWN") also lands here and returns an equal string; callers test for this
            // outcome with equals("UNKNOWN").
            default:
                return "UNKNOWN";
        }
    }
}
