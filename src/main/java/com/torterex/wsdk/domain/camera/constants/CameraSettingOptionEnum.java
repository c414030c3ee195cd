package com.torterex.wsdk.domain.camera.constants;

// String constants for the audio, broadcast and multi-shot camera setting options.
// Each value is "<setting id>_<option id>".
@SuppressWarnings("javadoc")
public class CameraSettingOptionEnum {

    /* Broadcast Options */

    public static final String BROADCAST_RESOLUTION_WVGA = "41_13";

    /**
     * Resolution option ids are not ordered by size, e.g. 4K 4:3 is 18 while 4K 17:9 is 0. Look
     * values up by name rather than comparing ids.
     */
    public static final String BROADCAST_RESOLUTION_720 = "41_12";

    public static final String BROADCAST_RESOLUTION_960 = "41_10";

    public static final String BROADCAST_RESOLUTION_1080 = "41_9";

    public static final String BROADCAST_RESOLUTION_1440 = "41_7";

    public static final String BROADCAST_RESOLUTION_2_7K = "41_4";

    public static final String BROADCAST_RESOLUTION_2_7K_17BY9 = "41_3";

    public static final String BROADCAST_RESOLUTION_2_7K_4BY3 = "41_6";

    public static final String BROADCAST_RESOLUTION_2_7K_SUPERVIEW = "41_5";

    public static final String BROADCAST_RESOLUTION_4K = "41_1";

    public static final String BROADCAST_RESOLUTION_4K_SUPERVIEW = "41_2";

    public static final String BROADCAST_RESOLUTION_4K_17BY9 = "41_0";

    public static final String BROADCAST_RESOLUTION_1080_SUPERVIEW = "41_8";

    public static final String BROADCAST_RESOLUTION_720_SUPERVIEW = "41_11";

    public static final String BROADCAST_RESOLUTION_PANO_1BY1 = "41_16";

    public static final String BROADCAST_RESOLUTION_3K_SPH = "41_15";

    public static final String BROADCAST_RESOLUTION_5_2K_SPH = "41_14";

    public static final String BROADCAST_RESOLUTION_4K_4BY3 = "41_18";

    public static final String BROADCAST_RESOLUTION_480 = "41_17";

    public static final String BROADCAST_FPS_240 = "42_0";

    public static final String BROADCAST_FPS_120 = "42_1";

    public static final String BROADCAST_FPS_100 = "42_2";

    public static final String BROADCAST_FPS_90 = "42_3";

    public static final String BROADCAST_FPS_80 = "42_4";

    public static final String BROADCAST_FPS_60 = "42_5";

    public static final String BROADCAST_FPS_50 = "42_6";

    public static final String BROADCAST_FPS_48 = "42_7";

    public static final String BROADCAST_FPS_30 = "42_8";

    public static final String BROADCAST_FPS_25 = "42_9";

    public static final String BROADCAST_FPS_24 = "42_10";

    public static final String BROADCAST_FPS_15 = "42_11";

    public static final String BROADCAST_FPS_12_5 = "42_12";

    public static final String BROADCAST_FPS_200 = "42_13";

    public static final String BROADCAST_FOV_WIDE = "43_0";

    public static final String BROADCAST_FOV_MEDIUM = "43_1";

    public static final String BROADCAST_FOV_NARROW = "43_2";

    public static final String BROADCAST_FOV_SUPERVIEW = "43_3";

    public static final String BROADCAST_FOV_LINEAR = "43_4";

    public static final String BROADCAST_PRIVACY_ASK = "48_0";

    public static final String BROADCAST_PRIVACY_PUBLIC = "48_1";

    public static final String BROADCAST_PRIVACY_HIDDEN = "48_2";

    /**
     * Window size ids come in groups of three per height starting at 1 (full, 3:4 subsample, 1:2
     * subsample), with 0 as the default. For example 480 full is 4, so 720 full is 7.
     */
    public static final String BROADCAST_WINDOW_SIZE_DEFAULT = "47_0";

    public static final String BROADCAST_WINDOW_SIZE_240 = "47_1";

    public static final String BROADCAST_WINDOW_SIZE_240_3BY4_SUBSAMPLE = "47_2";

    public static final String BROADCAST_WINDOW_SIZE_240_1BY2_SUBSAMPLE = "47_3";

    public static final String BROADCAST_WINDOW_SIZE_480 = "47_4";

    public static final String BROADCAST_WINDOW_SIZE_480_3BY4_SUBSAMPLE = "47_5";

    public static final String BROADCAST_WINDOW_SIZE_480_1BY2_SUBSAMPLE = "47_6";

    public static final String BROADCAST_WINDOW_SIZE_720 = "47_7";

    public static final String BROADCAST_WINDOW_SIZE_720_3BY4_SUBSAMPLE = "47_8";

    public static final String BROADCAST_WINDOW_SIZE_720_1BY2_SUBSAMPLE = "47_9";

    public static final String BROADCAST_DEFAULT_SUB_MODE_RECORD_PLUS_BROADCAST = "40_0";

    public static final String BROADCAST_DEFAULT_SUB_MODE_BROADCAST = "40_1";

    /**
     * Bit rate option ids are the rate in bits per second, not an index, e.g. 250 kbps is 250000
     * and 1.2 Mbps is 1200000. A new rate takes its bps value as its id.
     */
    public static final String BROADCAST_BIT_RATE_250_KBPS = "67_250000";

    public static final String BROADCAST_BIT_RATE_400_KBPS = "67_400000";

    public static final String BROADCAST_BIT_RATE_600_KBPS = "67_600000";

    public static final String BROADCAST_BIT_RATE_700_KBPS = "67_700000";

    public static final String BROADCAST_BIT_RATE_800_KBPS = "67_800000";

    public static final String BROADCAST_BIT_RATE_1_MBPS = "67_1000000";

    public static final String BROADCAST_BIT_RATE_1_2_MBPS = "67_1200000";

    public static final String BROADCAST_BIT_RATE_1_6_MBPS = "67_1600000";

    public static final String BROADCAST_BIT_RATE_2_MBPS = "67_2000000";

    public static final String BROADCAST_BIT_RATE_2_4_MBPS = "67_2400000";

    public static final String BROADCAST_BIT_RATE_2_5_MBPS = "67_2500000";

    public static final String BROADCAST_BIT_RATE_4_MBPS = "67_4000000";

    /**
     * GOP size option ids equal the size itself, with 0 for the default, e.g. a size of 15 is
     * 65_15. IDR interval (66) follows the same rule.
     */
    public static final String BROADCAST_GOP_SIZE_DEFAULT = "65_0";

    public static final String BROADCAST_GOP_SIZE_3 = "65_3";

    public static final String BROADCAST_GOP_SIZE_4 = "65_4";

    public static final String BROADCAST_GOP_SIZE_8 = "65_8";

    public static final String BROADCAST_GOP_SIZE_15 = "65_15";

    public static final String BROADCAST_GOP_SIZE_30 = "65_30";

    public static final String BROADCAST_IDR_INTERVAL_DEFAULT = "66_0";

    public static final String BROADCAST_IDR_INTERVAL_1 = "66_1";

    public static final String BROADCAST_IDR_INTERVAL_2 = "66_2";

    public static final String BROADCAST_IDR_INTERVAL_4 = "66_4";

    /**
     * Record resolution (44) uses the same option id as broadcast resolution (41) for each name,
     * e.g. 1080 is 9 in both. Keep the two lists in step when adding a resolution.
     */
    public static final String BROADCAST_RECORD_RESOLUTION_4K_17BY9 = "44_0";

    public static final String BROADCAST_RECORD_RESOLUTION_4K = "44_1";

    public static final String BROADCAST_RECORD_RESOLUTION_4K_SUPERVIEW = "44_2";

    public static final String BROADCAST_RECORD_RESOLUTION_2_7K_17BY9 = "44_3";

    public static final String BROADCAST_RECORD_RESOLUTION_2_7K = "44_4";

    public static final String BROADCAST_RECORD_RESOLUTION_2_7K_SUPERVIEW = "44_5";

    public static final String BROADCAST_RECORD_RESOLUTION_2_7K_4BY3 = "44_6";

    public static final String BROADCAST_RECORD_RESOLUTION_1440 = "44_7";

    public static final String BROADCAST_RECORD_RESOLUTION_1080_SUPERVIEW = "44_8";

    public static final String BROADCAST_RECORD_RESOLUTION_1080 = "44_9";

    public static final String BROADCAST_RECORD_RESOLUTION_960 = "44_10";

    public static final String BROADCAST_RECORD_RESOLUTION_720_SUPERVIEW = "44_11";

    public static final String BROADCAST_RECORD_RESOLUTION_720 = "44_12";

    public static final String BROADCAST_RECORD_RESOLUTION_WVGA = "44_13";

    public static final String BROADCAST_RECORD_RESOLUTION_5_2K_SPH = "44_14";

    public static final String BROADCAST_RECORD_RESOLUTION_3K_SPH = "44_15";

    public static final String BROADCAST_RECORD_RESOLUTION_PANO_1BY1 = "44_16";

    public static final String BROADCAST_RECORD_RESOLUTION_480 = "44_17";

    public static final String BROADCAST_RECORD_RESOLUTION_4K_4BY3 = "44_18";

    /**
     * Record frame rate (45) uses the same option ids as broadcast frame rate (42). Ids are not in
     * rate order: 200 fps is 13, after 12.5 fps at 12.
     */
    public static final String BROADCAST_RECORD_FPS_240 = "45_0";

    public static final String BROADCAST_RECORD_FPS_120 = "45_1";

    public static final String BROADCAST_RECORD_FPS_100 = "45_2";

    public static final String BROADCAST_RECORD_FPS_90 = "45_3";

    public static final String BROADCAST_RECORD_FPS_80 = "45_4";

    public static final String BROADCAST_RECORD_FPS_60 = "45_5";

    public static final String BROADCAST_RECORD_FPS_50 = "45_6";

    public static final String BROADCAST_RECORD_FPS_48 = "45_7";

    public static final String BROADCAST_RECORD_FPS_30 = "45_8";

    public static final String BROADCAST_RECORD_FPS_25 = "45_9";

    public static final String BROADCAST_RECORD_FPS_24 = "45_10";

    public static final String BROADCAST_RECORD_FPS_15 = "45_11";

    public static final String BROADCAST_RECORD_FPS_12_5 = "45_12";

    public static final String BROADCAST_RECORD_FPS_200 = "45_13";

    /**
     * Record FOV (46) uses the same option ids as broadcast FOV (43).
     */
    public static final String BROADCAST_RECORD_FOV_WIDE = "46_0";

    public static final String BROADCAST_RECORD_FOV_MEDIUM = "46_1";

    public static final String BROADCAST_RECORD_FOV_NARROW = "46_2";

    public static final String BROADCAST_RECORD_FOV_SUPERVIEW = "46_3";

    public static final String BROADCAST_RECORD_FOV_LINEAR = "46_4";

    /**
     * Current sub mode (71) uses the same option ids as default sub mode (40): 0 for record plus
     * broadcast, 1 for broadcast only.
     */
    public static final String BROADCAST_CURRENT_SUB_MODE_RECORD_PLUS_BROADCAST = "71_0";

    public static final String BROADCAST_CURRENT_SUB_MODE_BROADCAST = "71_1";

    /* Multi-shot Options */

    public static final String MULTI_SHOT_RESOLUTION_12MP_WIDE = "28_0";

    public static final String MULTI_SHOT_RESOLUTION_7MP_WIDE = "28_1";

    public static final String MULTI_SHOT_RESOLUTION_7MP_MED = "28_2";

    public static final String MULTI_SHOT_RESOLUTION_5MP_MED = "28_3";

    /**
     * Ids 5 and 7 are skipped in this list, so the resolution ids here are not a contiguous range.
     */
    public static final String MULTI_SHOT_RESOLUTION_10MP_WIDE = "28_4";

    public static final String MULTI_SHOT_RESOLUTION_8MP_WIDE = "28_6";

    public static final String MULTI_SHOT_RESOLUTION_12MP_MEDIUM = "28_8";

    public static final String MULTI_SHOT_RESOLUTION_12MP_NARROW = "28_9";

    public static final String MULTI_SHOT_RESOLUTION_12MP_LINEAR = "28_10";

    public static final String MULTI_SHOT_RESOLUTION_10MP_LINEAR = "28_11";

    public static final String MULTI_SHOT_RESOLUTION_18MP_SPH = "28_12";

    public static final String MULTI_SHOT_EXPOSURE_TIME_AUTO = "31_0";

    public static final String MULTI_SHOT_EXPOSURE_TIME_2_SECONDS = "31_1";

    public static final String MULTI_SHOT_EXPOSURE_TIME_5_SECONDS = "31_2";

    public static final String MULTI_SHOT_EXPOSURE_TIME_10_SECONDS = "31_3";

    public static final String MULTI_SHOT_EXPOSURE_TIME_15_SECONDS = "31_4";

    public static final String MULTI_SHOT_EXPOSURE_TIME_20_SECONDS = "31_5";

    public static final String MULTI_SHOT_EXPOSURE_TIME_30_SECONDS = "31_6";

    public static final String MULTI_SHOT_SPOT_METER_OFF = "33_0";

    public static final String MULTI_SHOT_SPOT_METER_ON = "33_1";

    /**
     * Ids 0 to 8 are fixed photo counts over a fixed period; auto is the last id, 9.
     */
    public static final String MULTI_SHOT_BURST_RATE_3_PHOTOS_1_SECOND = "29_0";

    public static final String MULTI_SHOT_BURST_RATE_5_PHOTOS_1_SECOND = "29_1";

    public static final String MULTI_SHOT_BURST_RATE_10_PHOTOS_1_SECOND = "29_2";

    public static final String MULTI_SHOT_BURST_RATE_10_PHOTOS_2_SECONDS = "29_3";

    public static final String MULTI_SHOT_BURST_RATE_10_PHOTOS_3_SECONDS = "29_4";

    public static final String MULTI_SHOT_BURST_RATE_30_PHOTOS_1_SECOND = "29_5";

    public static final String MULTI_SHOT_BURST_RATE_30_PHOTOS_2_SECONDS = "29_6";

    public static final String MULTI_SHOT_BURST_RATE_30_PHOTOS_3_SECONDS = "29_7";

    public static final String MULTI_SHOT_BURST_RATE_30_PHOTOS_6_SECONDS = "29_8";

    public static final String MULTI_SHOT_BURST_RATE_AUTO = "29_9";

    /**
     * Off is 0 and on is 1, the same as for spot meter (33).
     */
    public static final String MULTI_SHOT_PROTUNE_OFF = "34_0";

    public static final String MULTI_SHOT_PROTUNE_ON = "34_1";

    public static final String MULTI_SHOT_PROTUNE_COLOR_GOPRO_COLOR = "36_0";

    public static final String MULTI_SHOT_PROTUNE_COLOR_FLAT = "36_1";

    public static final String MULTI_SHOT_PROTUNE_ISO_800 = "37_0";

    public static final String MULTI_SHOT_PROTUNE_ISO_400 = "37_1";

    public static final String MULTI_SHOT_PROTUNE_ISO_200 = "37_2";

    public static final String MULTI_SHOT_PROTUNE_ISO_100 = "37_3";

    public static final String MULTI_SHOT_PROTUNE_ISO_1600 = "37_4";

    public static final String MULTI_SHOT_PROTUNE_ISO_3200 = "37_5";

    /**
     * ISO min (76) uses the same option id per ISO value as ISO (37), e.g. 100 is 3 in both. Ids
     * are not in ISO order: 1600 is 4 and 3200 is 5, after 100 at 3.
     */
    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_800 = "76_0";

    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_400 = "76_1";

    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_200 = "76_2";

    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_100 = "76_3";

    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_1600 = "76_4";

    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_3200 = "76_5";

    /**
     * White balance ids are not sorted by temperature; 2300K is 8 while 3000K is 1, so no order
     * can be taken from the id.
     */
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_AUTO = "35_0";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_3000K = "35_1";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_5500K = "35_2";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_6500K = "35_3";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_NATIVE = "35_4";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_4000K = "35_5";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_4800K = "35_6";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_6000K = "35_7";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_2300K = "35_8";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_2800K = "35_9";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_3200K = "35_10";

    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE_4500K = "35_11";

    public static final String MULTI_SHOT_PROTUNE_SHARPNESS_HIGH = "38_0";

    public static final String MULTI_SHOT_PROTUNE_SHARPNESS_MEDIUM = "38_1";

    public static final String MULTI_SHOT_PROTUNE_SHARPNESS_LOW = "38_2";

    /**
     * EV option ids count down from +2.0 at 0 in steps of 0.5, so id = (2.0 - EV) / 0.5; for
     * example -1.0 gives (2.0 + 1.0) / 0.5 = 6.
     */
    public static final String MULTI_SHOT_PROTUNE_EV_2_0 = "39_0";

    public static final String MULTI_SHOT_PROTUNE_EV_1_5 = "39_1";

    public static final String MULTI_SHOT_PROTUNE_EV_1_0 = "39_2";

    public static final String MULTI_SHOT_PROTUNE_EV_0_5 = "39_3";

    public static final String MULTI_SHOT_PROTUNE_EV_0_0 = "39_4";

    public static final String MULTI_SHOT_PROTUNE_EV_MINUS0_5 = "39_5";

    public static final String MULTI_SHOT_PROTUNE_EV_MINUS1_0 = "39_6";

    public static final String MULTI_SHOT_PROTUNE_EV_MINUS1_5 = "39_7";

    public static final String MULTI_SHOT_PROTUNE_EV_MINUS2_0 = "39_8";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_CONTINUOUS = "32_0";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_4_SECONDS = "32_4";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_5_SECONDS = "32_5";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_10_SECONDS = "32_10";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_15_SECONDS = "32_15";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_20_SECONDS = "32_20";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_30_SECONDS = "32_30";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_1_MINUTE = "32_60";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_2_MINUTES = "32_120";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_5_MINUTES = "32_300";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_30_MINUTES = "32_1800";

    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_60_MINUTES = "32_3600";

    /**
     * Auto is 3601, one past the 3600 used for 60 minutes, so it cannot clash with an interval in
     * seconds. Every other rate id here is the interval in seconds, e.g. 2 minutes is 120 and 30
     * minutes is 1800, with continuous at 0.
     */
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_AUTO = "32_3601";

    /**
     * Current sub mode (70) uses the same option ids as default sub mode (27).
     */
    public static final String MULTI_SHOT_CURRENT_SUB_MODE_BURST = "70_0";

    public static final String MULTI_SHOT_CURRENT_SUB_MODE_TIME_LAPSE = "70_1";

    public static final String MULTI_SHOT_CURRENT_SUB_MODE_NIGHT_LAPSE = "70_2";

    public static final String MULTI_SHOT_DEFAULT_SUB_MODE_BURST = "27_0";

    public static final String MULTI_SHOT_DEFAULT_SUB_MODE_TIME_LAPSE = "27_1";

    public static final String MULTI_SHOT_DEFAULT_SUB_MODE_NIGHT_LAPSE = "27_2";

    /**
     * RAW is its own on/off setting (99), separate from the night-lapse rate setting (32).
     */
    public static final String MULTI_SHOT_NIGHTLAPSE_RAW_OFF = "99_0";

    public static final String MULTI_SHOT_NIGHTLAPSE_RAW_ON = "99_1";

    /* Audio Options */

    /**
     * Defines the audio "Stereo Only" option value.
     */
    public static final String AUDIO_OPTION_STEREO_ONLY = "80_0";

    /**
     * Defines the audio "Wind Only" option value.
     */
    public static final String AUDIO_OPTION_WIND_ONLY = "80_1";

    /**
     * Defines the audio "Auto" option value.
     */
    public static final String AUDIO_OPTION_AUTO = "80_2";

    /**
     * Defines the audio "ProTune Protune Low" option value.
     */
    public static final String AUDIO_PROTUNE_OPTION_LOW = "81_0";

    /**
     * Defines the audio "ProTune Protune Mid" option value.
     */
    public static final String AUDIO_PROTUNE_OPTION_MID = "81_1";

    /**
     * Defines the audio "ProTune Protune High" option value.
     */
    public static final String AUDIO_PROTUNE_OPTION_HIGH = "81_2";

    /**
     * Defines the audio "ProTune Off" option value.
     */
    public static final String AUDIO_PROTUNE_OPTION_OFF = "81_3";

}
