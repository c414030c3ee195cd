package com.torterex.wsdk.domain.camera.constants;

/**
 * The enumeration for camera options via values in the format "$SETTING_ID$_$OPTION_ID$"
 */
public class CameraSettingOptionEnum {
    /**
     * The option id is the interval in seconds, so "30_30" is one photo every 30 s. The exception
     * is the 0.5 s rate, which uses id 0.
     */
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_0_5_SEC = "30_0"; // 0.5 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_1_SEC = "30_1"; // 1 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_2_SEC = "30_2"; // 2 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_5_SEC = "30_5"; // 5 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_10_SEC = "30_10"; // 10 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_30_SEC = "30_30"; // 30 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_60_SEC = "30_60"; // 60 sec interval
    /**
     * On is 1 and off is 0 for every toggle in this class. Time lapse HDR, RAW and WDR each have
     * their own setting id, separate from the single photo ones (100, 82, 77) and night RAW (98).
     */
    public static final String MULTI_SHOT_TIMELAPSE_HDR_OFF = "101_0";
    public static final String MULTI_SHOT_TIMELAPSE_HDR_ON = "101_1";
    public static final String MULTI_SHOT_TIMELAPSE_RAW_OFF = "94_0";
    public static final String MULTI_SHOT_TIMELAPSE_RAW_ON = "94_1";
    public static final String MULTI_SHOT_TIMELAPSE_WDR_ON = "93_1";
    public static final String MULTI_SHOT_TIMELAPSE_WDR_OFF = "93_0";

    /**
     * Setting 16 holds the default photo sub mode and setting 69 below holds the current one. Both
     * use 0 for single, 1 for continuous and 2 for night.
     */
    public static final String PHOTO_DEFAULT_SUB_MODE_SINGLE = "16_0";
    public static final String PHOTO_DEFAULT_SUB_MODE_CONTINUOUS = "16_1";
    public static final String PHOTO_DEFAULT_SUB_MODE_NIGHT = "16_2";

    public static final String PHOTO_NIGHT_RAW_ON = "98_1";
    public static final String PHOTO_NIGHT_RAW_OFF = "98_0";

    public static final String PHOTO_CURRENT_SUB_MODE_SINGLE = "69_0";
    public static final String PHOTO_CURRENT_SUB_MODE_CONTINUOUS = "69_1";
    public static final String PHOTO_CURRENT_SUB_MODE_NIGHT = "69_2";

    /**
     * Ids are not ordered by rate: 4 frames/sec is id 4, after 10 frames/sec at id 2, and id 3 is
     * skipped.
     */
    public static final String PHOTO_CONTINUOUS_RATE_3_FRAMES_SECOND = "18_0"; // 3 frames/sec
    public static final String PHOTO_CONTINUOUS_RATE_5_FRAMES_SECOND = "18_1"; // 5 frames/sec
    public static final String PHOTO_CONTINUOUS_RATE_10_FRAMES_SECOND = "18_2"; // 10 frames/sec
    public static final String PHOTO_CONTINUOUS_RATE_4_FRAMES_SECOND = "18_4"; // 4 frames/sec



    public static final String PHOTO_SINGLE_HDR_OFF = "100_0";
    public static final String PHOTO_SINGLE_HDR_ON = "100_1";

    public static final String PHOTO_SINGLE_WDR_ON = "77_1";
    public static final String PHOTO_SINGLE_WDR_OFF = "77_0";
    public static final String PHOTO_SINGLE_RAW_ON = "82_1";
    public static final String PHOTO_SINGLE_RAW_OFF = "82_0";

    /**
     * Auto is id 0, and the fixed times take ids 1 to 6 in ascending seconds.
     */
    public static final String PHOTO_EXPOSURE_TIME_2_SECONDS = "19_1";
    public static final String PHOTO_EXPOSURE_TIME_5_SECONDS = "19_2";
    public static final String PHOTO_EXPOSURE_TIME_10_SECONDS = "19_3";
    public static final String PHOTO_EXPOSURE_TIME_15_SECONDS = "19_4";
    public static final String PHOTO_EXPOSURE_TIME_20_SECONDS = "19_5";
    public static final String PHOTO_EXPOSURE_TIME_30_SECONDS = "19_6";
    public static final String PHOTO_EXPOSURE_TIME_AUTO = "19_0";

    /**
     * Ids follow neither megapixels nor field of view, and 5 and 7 are skipped. Build these
     * strings only from the constants, never from a counter.
     */
    public static final String PHOTO_RESOLUTION_12MP_WIDE = "17_0";
    public static final String PHOTO_RESOLUTION_7MP_WIDE  = "17_1";
    public static final String PHOTO_RESOLUTION_7MP_MED   = "17_2";
    public static final String PHOTO_RESOLUTION_5MP_MED   = "17_3";
    public static final String PHOTO_RESOLUTION_10MP_WIDE = "17_4";
    public static final String PHOTO_RESOLUTION_8MP_WIDE  = "17_6";
    public static final String PHOTO_RESOLUTION_12MP_MEDIUM = "17_8";
    public static final String PHOTO_RESOLUTION_12MP_NARROW = "17_9";
    public static final String PHOTO_RESOLUTION_12MP_LINEAR = "17_10";
    public static final String PHOTO_RESOLUTION_10MP_LINEAR = "17_11";
    public static final String PHOTO_RESOLUTION_18MP_SPH = "17_12";

    public static final String PHOTO_PROTUNE_OFF = "21_0";
    public static final String PHOTO_PROTUNE_ON  = "21_1";

    public static final String PHOTO_PROTUNE_COLOR_GOPRO_COLOR = "23_0";
    public static final String PHOTO_PROTUNE_COLOR_FLAT        = "23_1";

    /**
     * ISO ids start at 800 for 0 and go down to 100 at 3, then 1600 and 3200 take 4 and 5, so id
     * order is not ISO order. Setting 75 below repeats this same numbering for the minimum ISO;
     * keep the two in step.
     */
    public static final String PHOTO_PROTUNE_ISO_800 = "24_0";
    public static final String PHOTO_PROTUNE_ISO_400 = "24_1";
    public static final String PHOTO_PROTUNE_ISO_200 = "24_2";
    public static final String PHOTO_PROTUNE_ISO_100 = "24_3";
    public static final String PHOTO_PROTUNE_ISO_1600 = "24_4";
    public static final String PHOTO_PROTUNE_ISO_3200 = "24_5";

    public static final String PHOTO_PROTUNE_ISO_MIN_800 = "75_0";
    public static final String PHOTO_PROTUNE_ISO_MIN_400 = "75_1";
    public static final String PHOTO_PROTUNE_ISO_MIN_200 = "75_2";
    public static final String PHOTO_PROTUNE_ISO_MIN_100 = "75_3";
    public static final String PHOTO_PROTUNE_ISO_MIN_1600 = "75_4";
    public static final String PHOTO_PROTUNE_ISO_MIN_3200 = "75_5";

    public static final String PHOTO_PROTUNE_SHARPNESS_HIGH   = "25_0";
    public static final String PHOTO_PROTUNE_SHARPNESS_MEDIUM = "25_1";
    public static final String PHOTO_PROTUNE_SHARPNESS_LOW    = "25_2";

    /**
     * The option id counts down from +2.0 in 0.5 steps, so EV = 2.0 - 0.5 * id. For example, id 6
     * gives -1.0, and 0.0 sits at id 4, not 0.
     */
    public static final String PHOTO_PROTUNE_EV_2_0  = "26_0";
    public static final String PHOTO_PROTUNE_EV_1_5  = "26_1";
    public static final String PHOTO_PROTUNE_EV_1_0  = "26_2";
    public static final String PHOTO_PROTUNE_EV_0_5  = "26_3";
    public static final String PHOTO_PROTUNE_EV_0_0  = "26_4";
    public static final String PHOTO_PROTUNE_EV_MINUS0_5  = "26_5";
    public static final String PHOTO_PROTUNE_EV_MINUS1_0  = "26_6";
    public static final String PHOTO_PROTUNE_EV_MINUS1_5  = "26_7";
    public static final String PHOTO_PROTUNE_EV_MINUS2_0  = "26_8";

    /**
     * White balance ids follow no kelvin order. Auto is 0, and native sits at 4 between fixed
     * temperatures.
     */
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_AUTO   = "22_0";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_3000K  = "22_1";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_5500K  = "22_2";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_6500K  = "22_3";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_NATIVE = "22_4";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_4000K  = "22_5";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_4800K  = "22_6";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_6000K  = "22_7";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_2300K  = "22_8";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_2800K  = "22_9";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_3200K  = "22_10";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE_4500K  = "22_11";



    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_AUTO = "97_0";
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_1_125 = "97_1";
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_1_250 = "97_2";
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_1_500 = "97_3";
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_1_1000 = "97_4";
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_1_2000 = "97_5";

    public static final String PHOTO_SPOT_METER_ON = "20_1";
    public static final String PHOTO_SPOT_METER_OFF = "20_0";


    public static final String SETUP_DIVE_SENSITIVITY_ON = "90_1";
    public static final String SETUP_DIVE_SENSITIVITY_OFF = "90_0";
    /**
     * Setting 72 has only an off value here.
     */
    public static final String SETUP_LCD_OFF = "72_0";
    public static final String SETUP_GPS_ON = "83_1";
    public static final String SETUP_GPS_OFF = "83_0";
    public static final String SETUP_DEFAULT_APP_MODE_VIDEO = "53_0";
    public static final String SETUP_DEFAULT_APP_MODE_PHOTO = "53_1";
    public static final String SETUP_DEFAULT_APP_MODE_MULTIMINUSSHOT = "53_2";
    public static final String SETUP_DEFAULT_APP_MODE_BROADCAST = "53_3";
    public static final String SETUP_DEFAULT_APP_MODE_PLAYBACK = "53_4";
    public static final String SETUP_DEFAULT_APP_MODE_SETUP    = "53_5";

    public static final String SETUP_LCD_BRIGHTNESS_HIGH   = "49_0";
    public static final String SETUP_LCD_BRIGHTNESS_MEDIUM   = "49_1";
    public static final String SETUP_LCD_BRIGHTNESS_LOW = "49_2";

    /**
     * This uses the same setting id 49 as the three levels above, but option 100, outside their 0
     * to 2 range.
     */
    public static final String SETUP_LCD_BRIGHTNESS_ON = "49_100";

    /**
     * In setting 88 the option id is the brightness percent itself, so "88_70" is 70%. Setting 49
     * above instead numbers its levels 0 to 2.
     */
    public static final String SETUP_LCD_BRIGHTNESS_V2_100P = "88_100";
    public static final String SETUP_LCD_BRIGHTNESS_V2_90P = "88_90";
    public static final String SETUP_LCD_BRIGHTNESS_V2_80P = "88_80";
    public static final String SETUP_LCD_BRIGHTNESS_V2_70P = "88_70";
    public static final String SETUP_LCD_BRIGHTNESS_V2_60P = "88_60";
    public static final String SETUP_LCD_BRIGHTNESS_V2_50P = "88_50";
    public static final String SETUP_LCD_BRIGHTNESS_V2_40P = "88_40";
    public static final String SETUP_LCD_BRIGHTNESS_V2_30P = "88_30";
    public static final String SETUP_LCD_BRIGHTNESS_V2_20P = "88_20";
    public static final String SETUP_LCD_BRIGHTNESS_V2_10P = "88_10";

    public static final String SETUP_LCD_LOCK_ON = "50_1";
    public static final String SETUP_LCD_LOCK_OFF = "50_0";

    public static final String SETUP_BEEP_VOLUME_100P = "56_0";
    public static final String SETUP_BEEP_VOLUME_70P    = "56_1";
    public static final String SETUP_BEEP_VOLUME_OFF = "56_2";

    /**
     * Setting 87 uses the volume percent as its option id, so mute is 0 and high is 100. Setting
     * 56 above numbers its levels 0 to 2, from loudest down to off.
     */
    public static final String SETUP_BEEP_VOLUME_V2_HIGH = "87_100";
    public static final String SETUP_BEEP_VOLUME_V2_MEDIUM = "87_70";
    public static final String SETUP_BEEP_VOLUME_V2_LOW = "87_40";
    public static final String SETUP_BEEP_VOLUME_V2_MUTE = "87_0";

    /**
     * Ids are not minutes: 5 min is id 4, 15 min is id 6, and id 5 is skipped.
     */
    public static final String SETUP_AUTO_POWER_DOWN_NEVER  = "59_0";
    public static final String SETUP_AUTO_POWER_DOWN_1_MIN  = "59_1";
    public static final String SETUP_AUTO_POWER_DOWN_2_MIN = "59_2";
    public static final String SETUP_AUTO_POWER_DOWN_3_MIN = "59_3";
    public static final String SETUP_AUTO_POWER_DOWN_5_MIN   = "59_4";
    public static final String SETUP_AUTO_POWER_DOWN_15_MIN   = "59_6";
    public static final String SETUP_AUTO_POWER_DOWN_30_MIN   = "59_7";

    /**
     * Option ids here do not follow duration. 15 s is 0, 30 s is 1, 1 min is 2 and off is 3, with
     * the shorter 5 s and 7 s coming after as 4 and 5.
     */
    public static final String SETUP_AUTO_SCREEN_LOCK_OFF  = "103_3";
    public static final String SETUP_AUTO_SCREEN_LOCK_1_MINUTE  = "103_2";
    public static final String SETUP_AUTO_SCREEN_LOCK_15_SECONDS = "103_0";
    public static final String SETUP_AUTO_SCREEN_LOCK_30_SECONDS = "103_1";

    public static final String SETUP_AUTO_SCREEN_LOCK_5_SECONDS   = "103_4";
    public static final String SETUP_AUTO_SCREEN_LOCK_7_SECONDS   = "103_5";

    public static final String SETUP_LANGUAGE_ENGLISH  = "84_0";
    public static final String SETUP_LANGUAGE_CHINESE  = "84_1";
    public static final String SETUP_LANGUAGE_GERMAN   = "84_2";
    public static final String SETUP_LANGUAGE_ITALIAN  = "84_3";
    public static final String SETUP_LANGUAGE_SPANISH  = "84_4";
    public static final String SETUP_LANGUAGE_JAPANESE = "84_5";
    public static final String SETUP_LANGUAGE_FRENCH   = "84_6";
    public static final String SETUP_LANGUAGE_KOREAN   = "84_7";
    public static final String SETUP_LANGUAGE_PORTUGUESE = "84_8";
    public static final String SETUP_LANGUAGE_RUSSIAN = "84_9";

    public static final String SETUP_ACC_MIC_MODE_NONE = "95_0";
    public static final String SETUP_ACC_MIC_MODE_STANDARD_MIC = "95_1";
    public static final String SETUP_ACC_MIC_MODE_STANDARD_MICPLUS  = "95_2";
    public static final String SETUP_ACC_MIC_MODE_POWERED_MIC = "95_3";
    public static final String SETUP_ACC_MIC_MODE_POWERED_MICPLUS = "95_4";

    public static final String SETUP_ACC_MIC_MODE_LINE_IN = "95_5";

    /**
     * Setting 89 and setting 92 below share option ids 0 to 23 for the same modes, one for the
     * default mode and one for the current mode; change both together. Ids 0 to 5 also match the
     * modes of setting 53 above.
     */
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_VIDEO_MODE = "89_0";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_PHOTO_MODE = "89_1";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_MULTISHOT_MODE = "89_2";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_BROADCAST_MODE = "89_3";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_PLAYBACK = "89_4";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_SETUP = "89_5";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_FWUPDATE = "89_6";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_USB_MTP = "89_7";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_SOS  = "89_8";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_MEDIT  = "89_9";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_CALIBRATION  = "89_10";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_SUPERTUBES = "89_11";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_VIDEO = "89_12";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_TIME_LAPSE_VIDEO = "89_13";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_VIDEO_PLUS_PHOTO = "89_14";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_LOOPING = "89_15";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_SINGLE_PHOTO = "89_16";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_PHOTO = "89_17";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_NIGHT_PHOTO = "89_18";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_BURST_PHOTO = "89_19";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_TIME_LAPSE_PHOTO = "89_20";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_NIGHT_LAPSE_PHOTO = "89_21";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_BROADCAST_RECORD = "89_22";
    public static final String SETUP_DEFAULT_APP_MODE_FLAT_BROADCAST_BROADCAST = "89_23";

    public static final String SETUP_CURRENT_FLAT_MODE_VIDEO_MODE = "92_0";
    public static final String SETUP_CURRENT_FLAT_MODE_PHOTO_MODE = "92_1";
    public static final String SETUP_CURRENT_FLAT_MODE_MULTISHOT_MODE = "92_2";
    public static final String SETUP_CURRENT_FLAT_MODE_BROADCAST_MODE = "92_3";
    public static final String SETUP_CURRENT_FLAT_MODE_PLAYBACK = "92_4";
    public static final String SETUP_CURRENT_FLAT_MODE_SETUP = "92_5";
    public static final String SETUP_CURRENT_FLAT_MODE_FWUPDATE = "92_6";
    public static final String SETUP_CURRENT_FLAT_MODE_USB_MTP = "92_7";
    public static final String SETUP_CURRENT_FLAT_MODE_SOS = "92_8";
    public static final String SETUP_CURRENT_FLAT_MODE_MEDIT = "92_9";
    public static final String SETUP_CURRENT_FLAT_MODE_CALIBRATION = "92_10";
    public static final String SETUP_CURRENT_FLAT_MODE_SUPERTUBES = "92_11";
    public static final String SETUP_CURRENT_FLAT_MODE_VIDEO = "92_12";
    public static final String SETUP_CURRENT_FLAT_MODE_TIME_LAPSE_VIDEO = "92_13";
    public static final String SETUP_CURRENT_FLAT_MODE_VIDEO_PLUS_PHOTO = "92_14";
    public static final String SETUP_CURRENT_FLAT_MODE_LOOPING = "92_15";
    public static final String SETUP_CURRENT_FLAT_MODE_SINGLE_PHOTO = "92_16";
    public static final String SETUP_CURRENT_FLAT_MODE_PHOTO = "92_17";
    public static final String SETUP_CURRENT_FLAT_MODE_NIGHT_PHOTO = "92_18";
    public static final String SETUP_CURRENT_FLAT_MODE_BURST_PHOTO = "92_19";
    public static final String SETUP_CURRENT_FLAT_MODE_TIME_LAPSE_PHOTO = "92_20";
    public static final String SETUP_CURRENT_FLAT_MODE_NIGHT_LAPSE_PHOTO = "92_21";
    public static final String SETUP_CURRENT_FLAT_MODE_BROADCAST_RECORD = "92_22";
    public static final String SETUP_CURRENT_FLAT_MODE_BROADCAST_BROADCAST = "92_23";

}
