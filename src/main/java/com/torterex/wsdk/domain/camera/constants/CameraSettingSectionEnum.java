package com.torterex.wsdk.domain.camera.constants;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Various camera setting group values.
 */
public class CameraSettingSectionEnum {

    /**
     * With SOURCE retention this only guides lint at compile time; nothing checks the values at
     * runtime, so any String can still be passed.
     */
    @StringDef
            ({CAMERA_STATUS, SETUP, VIDEO_SETTINGS, PHOTO_SETTINGS,
                    MULTISHOT_SETTINGS, AUDIO_OPTION, MODE_SETTINGS, BROADCAST_SETTINGS,
                    CONNECTIONS, CAMERA_INFO, DELETE, WIRELESS_CONTROLS, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {
    }

    /**
     * Maps a settings group name to the matching constant. Names that are not listed give UNKNOWN
     * instead of null.
     */
    public static @Value
    String toEnum(String camSettingsGroup) {
        @Value String returnValue;
        // A null group name throws NullPointerException here. The match is exact and
        // case-sensitive.
        switch (camSettingsGroup) {
            case SETUP:
                // Returning the class constant rather than the argument gives callers the interned
                // instance, so comparing the result with == against these constants also works.
                returnValue = SETUP;
                break;
            case CAMERA_STATUS:
                returnValue = CAMERA_STATUS;
                break;
            case PHOTO_SETTINGS:
                returnValue = PHOTO_SETTINGS;
                break;
            case VIDEO_SETTINGS:
                returnValue = VIDEO_SETTINGS;
                break;
            case MULTISHOT_SETTINGS:
                returnValue = MULTISHOT_SETTINGS;
                break;
            case AUDIO_OPTION:
                returnValue = AUDIO_OPTION;
                break;
            case MODE_SETTINGS:
                returnValue = MODE_SETTINGS;
                break;
            case BROADCAST_SETTINGS:
                returnValue = BROADCAST_SETTINGS;
                break;
            case CONNECTIONS:
                returnValue = CONNECTIONS;
                break;
            case CAMERA_INFO:
                returnValue = CAMERA_INFO;
                break;
            case DELETE:
                returnValue = DELETE;
                break;
            case WIRELESS_CONTROLS:
                returnValue = WIRELESS_CONTROLS;
                break;
            // "UNKNOWN" itself has no case and lands here, which still yields UNKNOWN.
            default:
                returnValue = UNKNOWN;
                break;
        }
        return returnValue;
    }


    /**
     * Camera Status (HERO 3, HERO2 settings group: GPCAMERA_GROUP_CAMERA_STATUS)
     * @_gpcamera No
     * @TAGS GoProCamera_
     */
    public static final String CAMERA_STATUS = "GPCAMERA_GROUP_CAMERA_STATUS";

    /**
     * Setup (HERO 3, HERO2 settings group: GPCAMERA_GROUP_SETUP)
     * @_gpcamera Yes
     * @TAGS GoProCamera_
     */
    public static final String SETUP = "GPCAMERA_GROUP_SETUP";

    /**
     * Photo (HERO 3, HERO2 settings group: GPCAMERA_GROUP_PHOTO)
     * @_gpcamera Yes
     * @TAGS GoProCamera_
     */
    public static final String PHOTO_SETTINGS = "GPCAMERA_GROUP_PHOTO";

    /**
     * Video (HERO 3, HERO2 settings group: GPCAMERA_GROUP_VIDEO)
     * @_gpcamera Yes
     * @TAGS GoProCamera_
     */
    public static final String VIDEO_SETTINGS = "GPCAMERA_GROUP_VIDEO";

    /**
     * MultiShot (HERO 3, HERO2 settings group: GPCAMERA_GROUP_MULTI_SHOT)
     * @_gpcamera Yes
     * @TAGS GoProCamera_
     */
    public static final String MULTISHOT_SETTINGS = "GPCAMERA_GROUP_MULTI_SHOT";

    /**
     * Audio (HERO 3, HERO2 settings group: GPCAMERA_AUDIO_OPTION)
     * @_gpcamera Yes
     * @TAGS GoProCamera_
     */
    public static final String AUDIO_OPTION = "GPCAMERA_AUDIO_OPTION";

    /**
     * Mode (HERO 4 "like setting", HERO2 setting)
     * @_gpcamera Yes
     * @TAGS GoProCamera_
     */
    public static final String MODE_SETTINGS = "GPCAMERA_GROUP_MODE";

    /**
     * Broadcast  (HERO 4 setting, HERO2 setting)
     * @_gpcamera No
     * @TAGS GoProCamera_
     */
    public static final String BROADCAST_SETTINGS = "GPCAMERA_GROUP_BROADCAST";

    /**
     * ConnectedDevices  (HERO 4 setting, HERO2 setting)
     * @_gpcamera No
     * @TAGS GoProCamera_
     */
    public static final String CONNECTIONS = "GPCAMERA_GROUP_CONNECTIONS";

    /**
     * Camera Info  (HERO 4 setting, HERO2 setting)
     * @_gpcamera No
     * @TAGS GoProCamera_
     */
    public static final String CAMERA_INFO = "GPCAMERA_GROUP_CAMERA_INFO";

    /**
     * Delete (HERO 3, HERO2 settings group: GPCAMERA_GROUP_DELETE_ID)
     * @_gpcamera Yes
     * @TAGS GoProCamera_
     */
    public static final String DELETE = "GPCAMERA_GROUP_DELETE_ID";

    /**
     * Wireless Controls (HERO 3, HERO2 settings group: GPCAMERA_GROUP_WIRELESS_CONTROLS)
     * @_gpcamera Yes
     * @TAGS GoProCamera_
     */
    public static final String WIRELESS_CONTROLS = "GPCAMERA_GROUP_WIRELESS_CONTROLS";

    /**
     * Unknown settings group.
     * @_gpcamera Yes
     * @TAGS GoProCamera_
     */
    public static final String UNKNOWN = "UNKNOWN";
}
