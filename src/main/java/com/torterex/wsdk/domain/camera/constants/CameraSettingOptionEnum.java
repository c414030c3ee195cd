/*
 * Names camera setting choices as strings of the form "<setting id>_<option id>" and checks such
 * strings against a fixed list. The constants are grouped by mode: broadcast, multi-shot, audio,
 * photo, setup and video. Within a group, one setting id covers one setting and its option ids
 * pick that setting's value. For most settings the option id is an index, but for some, such as
 * bit rate, GOP size and night-lapse rate, it is the quantity itself. createKey joins a setting id
 * and an int option in the same way and returns the string only when one of its case labels
 * matches, otherwise null; nothing here holds state, so no call order applies.
 */
package com.torterex.wsdk.domain.camera.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// String constants for the audio, broadcast and multi-shot camera setting options.
// Each value is "<setting id>_<option id>".
@SuppressWarnings("javadoc")
public class CameraSettingOptionEnum {

    /* Broadcast Options */

    public static final String BROADCAST_RESOLUTION_WVGA = "41_13";

    /**
     * The option ids of setting 41 match those of the broadcast record resolution group (44) and
     * the video resolution group (2) name for name, so 720 is option 12 and WVGA is option 13 in
     * all three; an entry that broke this numbering would no longer line up with its sibling
     * groups.
     */
    public static final String BROADCAST_RESOLUTION_720 = "41_12";

    public static final String BROADCAST_RESOLUTION_960 = "41_10";

    /**
     * Declaration order is not option order. Ids 0 to 18 are all used, with 1080 at 9, and
     * createKey accepts "41_0" through "41_18" with no gaps.
     */
    public static final String BROADCAST_RESOLUTION_1080 = "41_9";

    public static final String BROADCAST_RESOLUTION_1440 = "41_7";

    public static final String BROADCAST_RESOLUTION_2_7K = "41_4";

    public static final String BROADCAST_RESOLUTION_2_7K_17BY9 = "41_3";

    public static final String BROADCAST_RESOLUTION_2_7K_4BY3 = "41_6";

    public static final String BROADCAST_RESOLUTION_2_7K_SUPERVIEW = "41_5";

    public static final String BROADCAST_RESOLUTION_4K = "41_1";

    public static final String BROADCAST_RESOLUTION_4K_SUPERVIEW = "41_2";

    /**
     * Option 0 belongs to the 4K 17BY9 entry even though it is declared near the end of the group.
     */
    public static final String BROADCAST_RESOLUTION_4K_17BY9 = "41_0";

    public static final String BROADCAST_RESOLUTION_1080_SUPERVIEW = "41_8";

    public static final String BROADCAST_RESOLUTION_720_SUPERVIEW = "41_11";

    public static final String BROADCAST_RESOLUTION_PANO_1BY1 = "41_16";

    public static final String BROADCAST_RESOLUTION_3K_SPH = "41_15";

    public static final String BROADCAST_RESOLUTION_5_2K_SPH = "41_14";

    public static final String BROADCAST_RESOLUTION_4K_4BY3 = "41_18";

    public static final String BROADCAST_RESOLUTION_480 = "41_17";

    /**
     * Frame-rate option ids in setting 42 run from the highest rate down: 240 is 0, 60 is 5, 24 is
     * 10 and 12.5 is 12. The broadcast record group (45) and the video group (3) use the same ids
     * for the same rates.
     */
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

    /**
     * 200 fps takes option 13, after 12.5, so id order stops following rate order at this entry;
     * sorting by option id does not give rates in descending order.
     */
    public static final String BROADCAST_FPS_200 = "42_13";

    /**
     * Field-of-view options use WIDE 0, MEDIUM 1, NARROW 2, then option 3 and LINEAR 4; the
     * broadcast record group (46) and the video group (4) repeat these ids.
     */
    public static final String BROADCAST_FOV_WIDE = "43_0";

    public static final String BROADCAST_FOV_MEDIUM = "43_1";

    public static final String BROADCAST_FOV_NARROW = "43_2";

    public static final String BROADCAST_FOV_SUPERVIEW = "43_3";

    public static final String BROADCAST_FOV_LINEAR = "43_4";

    /**
     * Setting 48 has three options, 0 to 2, and createKey accepts only those three for it.
     */
    public static final String BROADCAST_PRIVACY_ASK = "48_0";

    public static final String BROADCAST_PRIVACY_PUBLIC = "48_1";

    public static final String BROADCAST_PRIVACY_HIDDEN = "48_2";

    /**
     * Window-size option 0 is the default; 1 to 9 step through 240, 480 and 720 in runs of three
     * (plain, 3BY4 subsample, 1BY2 subsample), so 480 3BY4 is 5. Setup setting 64 uses identical
     * option ids.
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

    /**
     * Setting 40 is the default broadcast sub mode and setting 71 the current one. Both use 0 for
     * record plus broadcast and 1 for broadcast alone, so a value moves from one to the other by
     * swapping only the setting id: "40_1" becomes "71_1".
     */
    public static final String BROADCAST_DEFAULT_SUB_MODE_RECORD_PLUS_BROADCAST = "40_0";

    public static final String BROADCAST_DEFAULT_SUB_MODE_BROADCAST = "40_1";

    /**
     * Bit-rate option ids are bits per second rather than indexes: 250 KBPS is 250000 and 4 MBPS
     * is 4000000, which still fits the int option parameter of createKey. The setup stream group
     * (62) lists the same twelve rates.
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
     * GOP size options carry the size itself, with 0 for the default, so 3, 4, 8, 15 and 30 give
     * "65_3" through "65_30". createKey accepts no other sizes, so createKey("65", 10) returns
     * null.
     */
    public static final String BROADCAST_GOP_SIZE_DEFAULT = "65_0";

    public static final String BROADCAST_GOP_SIZE_3 = "65_3";

    public static final String BROADCAST_GOP_SIZE_4 = "65_4";

    public static final String BROADCAST_GOP_SIZE_8 = "65_8";

    public static final String BROADCAST_GOP_SIZE_15 = "65_15";

    public static final String BROADCAST_GOP_SIZE_30 = "65_30";

    /**
     * IDR interval options also carry the interval, with 0 as the default. Interval 3 is not
     * listed, so createKey("66", 3) returns null. Setting 61 has the same four values.
     */
    public static final String BROADCAST_IDR_INTERVAL_DEFAULT = "66_0";

    public static final String BROADCAST_IDR_INTERVAL_1 = "66_1";

    public static final String BROADCAST_IDR_INTERVAL_2 = "66_2";

    public static final String BROADCAST_IDR_INTERVAL_4 = "66_4";

    /**
     * Record-resolution setting 44 reuses the option ids of setting 41 one for one, for example 13
     * for WVGA and 18 for 4K 4BY3.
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
     * Setting 45 follows the frame-rate numbering of setting 42, including 200 fps at option 13.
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
     * Setting 46 follows the field-of-view numbering of setting 43.
     */
    public static final String BROADCAST_RECORD_FOV_WIDE = "46_0";

    public static final String BROADCAST_RECORD_FOV_MEDIUM = "46_1";

    public static final String BROADCAST_RECORD_FOV_NARROW = "46_2";

    public static final String BROADCAST_RECORD_FOV_SUPERVIEW = "46_3";

    public static final String BROADCAST_RECORD_FOV_LINEAR = "46_4";

    /**
     * Setting 71 mirrors setting 40 option for option.
     */
    public static final String BROADCAST_CURRENT_SUB_MODE_RECORD_PLUS_BROADCAST = "71_0";

    public static final String BROADCAST_CURRENT_SUB_MODE_BROADCAST = "71_1";

    /* Multi-shot Options */

    public static final String MULTI_SHOT_RESOLUTION_12MP_WIDE = "28_0";

    /**
     * Multi-shot resolution ids skip 5 and 7: they run 0 to 4, then 6, 8, 9, 10, 11 and 12.
     * createKey has no case for "28_5" or "28_7" and returns null for them. The photo resolution
     * group (17) uses the same ids with the same gaps.
     */
    public static final String MULTI_SHOT_RESOLUTION_7MP_WIDE = "28_1";

    public static final String MULTI_SHOT_RESOLUTION_7MP_MED = "28_2";

    public static final String MULTI_SHOT_RESOLUTION_5MP_MED = "28_3";

    public static final String MULTI_SHOT_RESOLUTION_10MP_WIDE = "28_4";

    public static final String MULTI_SHOT_RESOLUTION_8MP_WIDE = "28_6";

    public static final String MULTI_SHOT_RESOLUTION_12MP_MEDIUM = "28_8";

    public static final String MULTI_SHOT_RESOLUTION_12MP_NARROW = "28_9";

    public static final String MULTI_SHOT_RESOLUTION_12MP_LINEAR = "28_10";

    public static final String MULTI_SHOT_RESOLUTION_10MP_LINEAR = "28_11";

    public static final String MULTI_SHOT_RESOLUTION_18MP_SPH = "28_12";

    /**
     * Exposure-time option 0 is auto, and 1 to 6 are 2, 5, 10, 15, 20 and 30 seconds. The photo
     * exposure group (19) uses the same mapping.
     */
    public static final String MULTI_SHOT_EXPOSURE_TIME_AUTO = "31_0";

    public static final String MULTI_SHOT_EXPOSURE_TIME_2_SECONDS = "31_1";

    public static final String MULTI_SHOT_EXPOSURE_TIME_5_SECONDS = "31_2";

    public static final String MULTI_SHOT_EXPOSURE_TIME_10_SECONDS = "31_3";

    public static final String MULTI_SHOT_EXPOSURE_TIME_15_SECONDS = "31_4";

    public static final String MULTI_SHOT_EXPOSURE_TIME_20_SECONDS = "31_5";

    public static final String MULTI_SHOT_EXPOSURE_TIME_30_SECONDS = "31_6";

    /**
     * Spot meter is a two-value switch, 0 off and 1 on, as are settings 20 and 9.
     */
    public static final String MULTI_SHOT_SPOT_METER_OFF = "33_0";

    public static final String MULTI_SHOT_SPOT_METER_ON = "33_1";

    /**
     * Burst-rate ids count up through photo count and then duration. Three and five photos per
     * second are 0 and 1. Ten photos over 1, 2 and 3 seconds are 2 to 4. Thirty photos over 1, 2,
     * 3 and 6 seconds are 5 to 8.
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

    /**
     * Auto takes the last id, 9, rather than 0.
     */
    public static final String MULTI_SHOT_BURST_RATE_AUTO = "29_9";

    /**
     * Setting 34 is an off/on switch, 0 off and 1 on; settings 21 and 10 use the same two ids.
     */
    public static final String MULTI_SHOT_PROTUNE_OFF = "34_0";

    public static final String MULTI_SHOT_PROTUNE_ON = "34_1";

    public static final String MULTI_SHOT_PROTUNE_COLOR_GOPRO_COLOR = "36_0";

    public static final String MULTI_SHOT_PROTUNE_COLOR_FLAT = "36_1";

    /**
     * ISO ids do not rise with ISO: 800, 400, 200 and 100 take 0 to 3, then 1600 and 3200 take 4
     * and 5. The minimum-ISO setting 76 and the photo groups 24 and 75 use the same ids.
     */
    public static final String MULTI_SHOT_PROTUNE_ISO_800 = "37_0";

    public static final String MULTI_SHOT_PROTUNE_ISO_400 = "37_1";

    public static final String MULTI_SHOT_PROTUNE_ISO_200 = "37_2";

    public static final String MULTI_SHOT_PROTUNE_ISO_100 = "37_3";

    public static final String MULTI_SHOT_PROTUNE_ISO_1600 = "37_4";

    public static final String MULTI_SHOT_PROTUNE_ISO_3200 = "37_5";

    /**
     * Setting 76 pairs with setting 37: the same option id names the same ISO value, so "37_4" and
     * "76_4" both mean 1600.
     */
    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_800 = "76_0";

    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_400 = "76_1";

    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_200 = "76_2";

    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_100 = "76_3";

    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_1600 = "76_4";

    public static final String MULTI_SHOT_PROTUNE_ISO_MIN_3200 = "76_5";

    /**
     * White-balance ids are 0 auto, 1 3000K, 2 5500K, 3 6500K and 4 native, then 5 to 7 for 4000K,
     * 4800K and 6000K, and 8 to 11 for 2300K, 2800K, 3200K and 4500K. Photo setting 22 and video
     * setting 11 repeat this table.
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

    /**
     * Sharpness here has three ids: high 0, medium 1 and low 2. Photo setting 25 matches, while
     * video setting 14 adds off at 3 and on at 4.
     */
    public static final String MULTI_SHOT_PROTUNE_SHARPNESS_HIGH = "38_0";

    public static final String MULTI_SHOT_PROTUNE_SHARPNESS_MEDIUM = "38_1";

    public static final String MULTI_SHOT_PROTUNE_SHARPNESS_LOW = "38_2";

    /**
     * EV ids step down by 0.5 from +2.0, so id = (2.0 - EV) / 0.5. For EV -1.5 that gives (2.0 +
     * 1.5) / 0.5 = 7, which matches MINUS1_5 = "39_7". The photo (26) and video (15) EV groups
     * follow the same formula.
     */
    public static final String MULTI_SHOT_PROTUNE_EV_2_0 = "39_0";

    public static final String MULTI_SHOT_PROTUNE_EV_1_5 = "39_1";

    public static final String MULTI_SHOT_PROTUNE_EV_1_0 = "39_2";

    public static final String MULTI_SHOT_PROTUNE_EV_0_5 = "39_3";

    /**
     * EV 0.0 sits at id 4, the middle of the nine ids 0 to 8.
     */
    public static final String MULTI_SHOT_PROTUNE_EV_0_0 = "39_4";

    public static final String MULTI_SHOT_PROTUNE_EV_MINUS0_5 = "39_5";

    public static final String MULTI_SHOT_PROTUNE_EV_MINUS1_0 = "39_6";

    public static final String MULTI_SHOT_PROTUNE_EV_MINUS1_5 = "39_7";

    public static final String MULTI_SHOT_PROTUNE_EV_MINUS2_0 = "39_8";

    /**
     * Night-lapse rate ids are intervals in seconds: 4 seconds is 4, 1 minute is 60, 30 minutes is
     * 1800 and 60 minutes is 3600. Continuous uses 0.
     */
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
     * Auto uses 3601, one past the largest listed interval of 3600, so it does not equal any
     * listed interval in seconds.
     */
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE_AUTO = "32_3601";

    /**
     * Setting 70 (current multi-shot sub mode) and setting 27 (default) share ids: burst 0, time
     * lapse 1, night lapse 2.
     */
    public static final String MULTI_SHOT_CURRENT_SUB_MODE_BURST = "70_0";

    public static final String MULTI_SHOT_CURRENT_SUB_MODE_TIME_LAPSE = "70_1";

    public static final String MULTI_SHOT_CURRENT_SUB_MODE_NIGHT_LAPSE = "70_2";

    public static final String MULTI_SHOT_DEFAULT_SUB_MODE_BURST = "27_0";

    public static final String MULTI_SHOT_DEFAULT_SUB_MODE_TIME_LAPSE = "27_1";

    public static final String MULTI_SHOT_DEFAULT_SUB_MODE_NIGHT_LAPSE = "27_2";

    /**
     * Setting 99 is an off/on switch with ids 0 and 1.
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


    /**
     * The enumeration for camera options via values in the format "$SETTING_ID$_$OPTION_ID$"
     */
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_0_5_SEC = "30_0"; // 0.5 sec interval
    /**
     * Time-lapse rate ids in setting 30 are seconds, except half a second, which cannot be an int
     * and takes 0. So 1 second is "30_1" and 60 seconds is "30_60". Video time-lapse setting 5
     * instead indexes its seven rates as 0 to 6.
     */
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_1_SEC = "30_1"; // 1 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_2_SEC = "30_2"; // 2 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_5_SEC = "30_5"; // 5 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_10_SEC = "30_10"; // 10 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_30_SEC = "30_30"; // 30 sec interval
    public static final String MULTI_SHOT_TIMELAPSE_RATE_1_PHOTO_60_SEC = "30_60"; // 60 sec interval
    /**
     * Settings 101, 94 and 93 are off/on switches with 0 off and 1 on. The pair for setting 93
     * lists on before off, which has no effect because each constant stands alone.
     */
    public static final String MULTI_SHOT_TIMELAPSE_HDR_OFF = "101_0";
    public static final String MULTI_SHOT_TIMELAPSE_HDR_ON = "101_1";
    public static final String MULTI_SHOT_TIMELAPSE_RAW_OFF = "94_0";
    public static final String MULTI_SHOT_TIMELAPSE_RAW_ON = "94_1";
    public static final String MULTI_SHOT_TIMELAPSE_WDR_ON = "93_1";
    public static final String MULTI_SHOT_TIMELAPSE_WDR_OFF = "93_0";

    /**
     * Setting 16 (default photo sub mode) and setting 69 (current) share ids: single 0, continuous
     * 1, night 2.
     */
    public static final String PHOTO_DEFAULT_SUB_MODE_SINGLE = "16_0";
    public static final String PHOTO_DEFAULT_SUB_MODE_CONTINUOUS = "16_1";
    public static final String PHOTO_DEFAULT_SUB_MODE_NIGHT = "16_2";

    /**
     * Setting 98 is another off/on switch, with 1 as on.
     */
    public static final String PHOTO_NIGHT_RAW_ON = "98_1";
    public static final String PHOTO_NIGHT_RAW_OFF = "98_0";

    public static final String PHOTO_CURRENT_SUB_MODE_SINGLE = "69_0";
    public static final String PHOTO_CURRENT_SUB_MODE_CONTINUOUS = "69_1";
    public static final String PHOTO_CURRENT_SUB_MODE_NIGHT = "69_2";

    /**
     * Continuous-rate ids are indexes, not rates: 3, 5 and 10 frames per second are 0, 1 and 2,
     * and 4 frames per second is 4. No id 3 exists, so createKey("18", 3) returns null.
     */
    public static final String PHOTO_CONTINUOUS_RATE_3_FRAMES_SECOND = "18_0"; // 3 frames/sec
    public static final String PHOTO_CONTINUOUS_RATE_5_FRAMES_SECOND = "18_1"; // 5 frames/sec
    public static final String PHOTO_CONTINUOUS_RATE_10_FRAMES_SECOND = "18_2"; // 10 frames/sec
    public static final String PHOTO_CONTINUOUS_RATE_4_FRAMES_SECOND = "18_4"; // 4 frames/sec



    /**
     * Settings 100, 77 and 82 are off/on switches; 0 is off in each.
     */
    public static final String PHOTO_SINGLE_HDR_OFF = "100_0";
    public static final String PHOTO_SINGLE_HDR_ON = "100_1";

    public static final String PHOTO_SINGLE_WDR_ON = "77_1";
    public static final String PHOTO_SINGLE_WDR_OFF = "77_0";
    public static final String PHOTO_SINGLE_RAW_ON = "82_1";
    public static final String PHOTO_SINGLE_RAW_OFF = "82_0";

    /**
     * Option 0 is auto even though it is declared last; ids 1 to 6 match multi-shot exposure
     * setting 31.
     */
    public static final String PHOTO_EXPOSURE_TIME_2_SECONDS = "19_1";
    public static final String PHOTO_EXPOSURE_TIME_5_SECONDS = "19_2";
    public static final String PHOTO_EXPOSURE_TIME_10_SECONDS = "19_3";
    public static final String PHOTO_EXPOSURE_TIME_15_SECONDS = "19_4";
    public static final String PHOTO_EXPOSURE_TIME_20_SECONDS = "19_5";
    public static final String PHOTO_EXPOSURE_TIME_30_SECONDS = "19_6";
    public static final String PHOTO_EXPOSURE_TIME_AUTO = "19_0";

    /**
     * Photo resolution uses the ids of multi-shot setting 28, with the same missing 5 and 7.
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

    /**
     * Off is 0 and on is 1.
     */
    public static final String PHOTO_PROTUNE_OFF = "21_0";
    public static final String PHOTO_PROTUNE_ON  = "21_1";

    public static final String PHOTO_PROTUNE_COLOR_GOPRO_COLOR = "23_0";
    public static final String PHOTO_PROTUNE_COLOR_FLAT        = "23_1";

    /**
     * The ISO order matches setting 37, from 800 at 0 to 3200 at 5.
     */
    public static final String PHOTO_PROTUNE_ISO_800 = "24_0";
    public static final String PHOTO_PROTUNE_ISO_400 = "24_1";
    public static final String PHOTO_PROTUNE_ISO_200 = "24_2";
    public static final String PHOTO_PROTUNE_ISO_100 = "24_3";
    public static final String PHOTO_PROTUNE_ISO_1600 = "24_4";
    public static final String PHOTO_PROTUNE_ISO_3200 = "24_5";

    /**
     * Setting 75 is the minimum-ISO partner of setting 24 and uses identical ids.
     */
    public static final String PHOTO_PROTUNE_ISO_MIN_800 = "75_0";
    public static final String PHOTO_PROTUNE_ISO_MIN_400 = "75_1";
    public static final String PHOTO_PROTUNE_ISO_MIN_200 = "75_2";
    public static final String PHOTO_PROTUNE_ISO_MIN_100 = "75_3";
    public static final String PHOTO_PROTUNE_ISO_MIN_1600 = "75_4";
    public static final String PHOTO_PROTUNE_ISO_MIN_3200 = "75_5";

    /**
     * Same three sharpness ids as setting 38.
     */
    public static final String PHOTO_PROTUNE_SHARPNESS_HIGH   = "25_0";
    public static final String PHOTO_PROTUNE_SHARPNESS_MEDIUM = "25_1";
    public static final String PHOTO_PROTUNE_SHARPNESS_LOW    = "25_2";

    /**
     * Same EV formula as setting 39: for +0.5, (2.0 - 0.5) / 0.5 = 3, which gives "26_3".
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
     * Same white-balance table as settings 35 and 11.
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



    /**
     * Setting 97 puts auto at 0 and the fractions 1/125 to 1/2000 at 1 to 5, with the denominator
     * doubling at each step.
     */
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_AUTO = "97_0";
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_1_125 = "97_1";
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_1_250 = "97_2";
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_1_500 = "97_3";
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_1_1000 = "97_4";
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME_1_2000 = "97_5";

    /**
     * 0 is off and 1 is on.
     */
    public static final String PHOTO_SPOT_METER_ON = "20_1";
    public static final String PHOTO_SPOT_METER_OFF = "20_0";


    /**
     * The setup constants start here and mix several settings, so a constant's setting id, not its
     * position, tells which setting it belongs to. Setting 90 is an off/on switch.
     */
    public static final String SETUP_DIVE_SENSITIVITY_ON = "90_1";
    public static final String SETUP_DIVE_SENSITIVITY_OFF = "90_0";
    /**
     * "72_0" has its on counterpart, SETUP_LCD_ON "72_1", declared much further down in the setup
     * block.
     */
    public static final String SETUP_LCD_OFF = "72_0";
    public static final String SETUP_GPS_ON = "83_1";
    public static final String SETUP_GPS_OFF = "83_0";
    /**
     * Setting 53 indexes six app modes as 0 to 5, and the first six ids of flat setting 89 name
     * the same modes in the same order.
     */
    public static final String SETUP_DEFAULT_APP_MODE_VIDEO = "53_0";
    public static final String SETUP_DEFAULT_APP_MODE_PHOTO = "53_1";
    public static final String SETUP_DEFAULT_APP_MODE_MULTIMINUSSHOT = "53_2";
    public static final String SETUP_DEFAULT_APP_MODE_BROADCAST = "53_3";
    public static final String SETUP_DEFAULT_APP_MODE_PLAYBACK = "53_4";
    public static final String SETUP_DEFAULT_APP_MODE_SETUP    = "53_5";

    /**
     * Setting 49 indexes three brightness levels, high 0 to low 2, plus a separate id 100 declared
     * as ON. createKey accepts exactly these four ids for setting 49.
     */
    public static final String SETUP_LCD_BRIGHTNESS_HIGH   = "49_0";
    public static final String SETUP_LCD_BRIGHTNESS_MEDIUM   = "49_1";
    public static final String SETUP_LCD_BRIGHTNESS_LOW = "49_2";

    public static final String SETUP_LCD_BRIGHTNESS_ON = "49_100";

    /**
     * Setting 88 uses the brightness percentage as the id, from 10 to 100 in steps of 10.
     * createKey accepts nothing else, so "88_0" and "88_55" return null.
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

    /**
     * Lock on is 1 and off is 0.
     */
    public static final String SETUP_LCD_LOCK_ON = "50_1";
    public static final String SETUP_LCD_LOCK_OFF = "50_0";

    /**
     * Setting 56 indexes three volumes (100 percent is 0, 70 percent is 1, off is 2). Setting 87
     * below uses the level itself: 100, 70, 40, and 0 for mute. So silence is 2 in one setting and
     * 0 in the other.
     */
    public static final String SETUP_BEEP_VOLUME_100P = "56_0";
    public static final String SETUP_BEEP_VOLUME_70P    = "56_1";
    public static final String SETUP_BEEP_VOLUME_OFF = "56_2";

    public static final String SETUP_BEEP_VOLUME_V2_HIGH = "87_100";
    public static final String SETUP_BEEP_VOLUME_V2_MEDIUM = "87_70";
    public static final String SETUP_BEEP_VOLUME_V2_LOW = "87_40";
    public static final String SETUP_BEEP_VOLUME_V2_MUTE = "87_0";

    /**
     * Power-down ids skip 5: never is 0, 1 to 3 minutes are 1 to 3, 5 minutes is 4, and 15 and 30
     * minutes are 6 and 7. createKey returns null for "59_5".
     */
    public static final String SETUP_AUTO_POWER_DOWN_NEVER  = "59_0";
    public static final String SETUP_AUTO_POWER_DOWN_1_MIN  = "59_1";
    public static final String SETUP_AUTO_POWER_DOWN_2_MIN = "59_2";
    public static final String SETUP_AUTO_POWER_DOWN_3_MIN = "59_3";
    public static final String SETUP_AUTO_POWER_DOWN_5_MIN   = "59_4";
    public static final String SETUP_AUTO_POWER_DOWN_15_MIN   = "59_6";
    public static final String SETUP_AUTO_POWER_DOWN_30_MIN   = "59_7";

    /**
     * Screen-lock ids do not follow duration: 15 seconds is 0, 30 seconds is 1, 1 minute is 2 and
     * off is 3, then 5 and 7 seconds are 4 and 5.
     */
    public static final String SETUP_AUTO_SCREEN_LOCK_OFF  = "103_3";
    public static final String SETUP_AUTO_SCREEN_LOCK_1_MINUTE  = "103_2";
    public static final String SETUP_AUTO_SCREEN_LOCK_15_SECONDS = "103_0";
    public static final String SETUP_AUTO_SCREEN_LOCK_30_SECONDS = "103_1";

    public static final String SETUP_AUTO_SCREEN_LOCK_5_SECONDS   = "103_4";
    public static final String SETUP_AUTO_SCREEN_LOCK_7_SECONDS   = "103_5";

    /**
     * Display-language ids run 0 to 9 with no gaps; voice-control languages use the separate
     * setting 85.
     */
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

    /**
     * Microphone mode ids run 0 to 5. Line in, at 5, is declared apart from the rest, but
     * createKey accepts it like the others.
     */
    public static final String SETUP_ACC_MIC_MODE_NONE = "95_0";
    public static final String SETUP_ACC_MIC_MODE_STANDARD_MIC = "95_1";
    public static final String SETUP_ACC_MIC_MODE_STANDARD_MICPLUS  = "95_2";
    public static final String SETUP_ACC_MIC_MODE_POWERED_MIC = "95_3";
    public static final String SETUP_ACC_MIC_MODE_POWERED_MICPLUS = "95_4";

    public static final String SETUP_ACC_MIC_MODE_LINE_IN = "95_5";

    /**
     * Setting 89 covers 24 flat modes with ids 0 to 23. Ids 0 to 5 repeat the modes of setting 53
     * and ids 6 to 23 continue with further entries. Setting 92 below uses the same ids.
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

    /**
     * Setting 92 is the current flat mode and is numbered like setting 89, so "89_17" and "92_17"
     * both name the PHOTO entry.
     */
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


    /**
     * Possible option values of camera settings, written as "settingId_optionValue".
     *
     */


	/************************************************************/
	/**
	 * All video setting options
	 *
	 */

	public static final String VIDEO_DEFAULT_SUB_MODE_VIDEO							= "1_0";
	/**
	 * Setting 1 (default video sub mode) and setting 68 (current) share ids: video 0, time lapse
	 * video 1, video plus photo 2, looping 3.
	 */
	public static final String VIDEO_DEFAULT_SUB_MODE_TIME_LAPSE_VIDEO			    = "1_1";
	public static final String VIDEO_DEFAULT_SUB_MODE_VIDEO_PLUS_PHOTO				= "1_2";
	public static final String VIDEO_DEFAULT_SUB_MODE_LOOPING						= "1_3";

	/**
	 * Video resolution ids 0 to 18 are the same as those of broadcast settings 41 and 44.
	 */
	public final static String VIDEO_RESOLUTION_4K_17BY9				= "2_0";
	public final static String VIDEO_RESOLUTION_4K       				= "2_1";
	public final static String VIDEO_RESOLUTION_4K_SUPERVIEW			= "2_2";
	public final static String VIDEO_RESOLUTION_2_7K_17BY9      		= "2_3";
	public final static String VIDEO_RESOLUTION_2_7K					= "2_4";
	public final static String VIDEO_RESOLUTION_2_7K_SUPERVIEW			= "2_5";
	public final static String VIDEO_RESOLUTION_2_7K_4BY3				= "2_6";
	public final static String VIDEO_RESOLUTION_1440     				= "2_7";
	public final static String VIDEO_RESOLUTION_1080_SUPERVIEW			= "2_8";
	public final static String VIDEO_RESOLUTION_1080	 				= "2_9";
	public final static String VIDEO_RESOLUTION_960			    		= "2_10";
	public final static String VIDEO_RESOLUTION_720_SUPERVIEW			= "2_11";
	public final static String VIDEO_RESOLUTION_720	    				= "2_12";
	public final static String VIDEO_RESOLUTION_WVGA					= "2_13";
	public final static String VIDEO_RESOLUTION_5_2K_SPH				= "2_14";
	public final static String VIDEO_RESOLUTION_3K_SPH					= "2_15";
	public final static String VIDEO_RESOLUTION_PANO_1BY1				= "2_16"; // Pano 360 version
	public final static String VIDEO_RESOLUTION_480						= "2_17"; // 480 VGA (non - 4:3)
	public final static String VIDEO_RESOLUTION_4K_4BY3    				= "2_18"; // 4K 4:3

	//fps
	public static final String VIDEO_FPS_240                = "3_0";
	/**
	 * 200 fps keeps option 13 even though it is declared next to 240; the other rates run from 240
	 * at 0 to 12.5 at 12, as in settings 42 and 45.
	 */
	public static final String VIDEO_FPS_200		        = "3_13";
	public static final String VIDEO_FPS_120				= "3_1";
	public static final String VIDEO_FPS_100				= "3_2";
	public static final String VIDEO_FPS_90					= "3_3";
	public static final String VIDEO_FPS_80					= "3_4";
	public static final String VIDEO_FPS_60					= "3_5";
	public static final String VIDEO_FPS_50					= "3_6";
	public static final String VIDEO_FPS_48					= "3_7";
	public static final String VIDEO_FPS_30					= "3_8";
	public static final String VIDEO_FPS_25					= "3_9";
	public static final String VIDEO_FPS_24					= "3_10";
	public static final String VIDEO_FPS_15                 = "3_11";
	public static final String VIDEO_FPS_12_5               = "3_12";

	/**
	 * Field-of-view ids are the same as in settings 43 and 46.
	 */
	public static final String VIDEO_FOV_WIDE						= "4_0";
	public static final String VIDEO_FOV_MEDIUM						= "4_1";
	public static final String VIDEO_FOV_NARROW						= "4_2";
	public static final String VIDEO_FOV_SUPERVIEW					= "4_3";
	public static final String VIDEO_FOV_LINEAR                     = "4_4";

	/**
	 * These seven time-lapse rates are indexes 0 to 6, unlike photo time-lapse setting 30, whose
	 * ids are seconds. For example, 10 seconds is "5_4" here but "30_10" there.
	 */
	public static final String VIDEO_TIMELAPSE_RATE_0_5_SECONDS			= "5_0";
	public static final String VIDEO_TIMELAPSE_RATE_1_SECOND 			= "5_1";
	public static final String VIDEO_TIMELAPSE_RATE_2_SECONDS 			= "5_2";
	public static final String VIDEO_TIMELAPSE_RATE_5_SECONDS 			= "5_3";
	public static final String VIDEO_TIMELAPSE_RATE_10_SECONDS 			= "5_4";
	public static final String VIDEO_TIMELAPSE_RATE_30_SECONDS 			= "5_5";
	public static final String VIDEO_TIMELAPSE_RATE_60_SECONDS 			= "5_6";

	/**
	 * Looping option 0 is max, and 1 to 4 are 5, 20, 60 and 120 minutes.
	 */
	public static final String VIDEO_LOOPING_MAX	    				= "6_0";
	public static final String VIDEO_LOOPING_5_MINUTES					= "6_1";
	public static final String VIDEO_LOOPING_20_MINUTES					= "6_2";
	public static final String VIDEO_LOOPING_60_MINUTES					= "6_3";
	public static final String VIDEO_LOOPING_120_MINUTES				= "6_4";

	/**
	 * Settings 8 and 9 are off/on switches with 0 as off.
	 */
	public static final String VIDEO_LOW_LIGHT_OFF							= "8_0";
	public static final String VIDEO_LOW_LIGHT_ON							= "8_1";

	public static final String VIDEO_SPOT_METER_OFF							= "9_0";
	public static final String VIDEO_SPOT_METER_ON							= "9_1";

	/**
	 * Off is 0 and on is 1, as in settings 34 and 21.
	 */
	public static final String VIDEO_PROTUNE_OFF 	 = "10_0";
	public static final String VIDEO_PROTUNE_ON = "10_1";

	/**
	 * Same white-balance table as settings 35 and 22.
	 */
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_AUTO  			= "11_0";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_3000K 			= "11_1";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_5500K 			= "11_2";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_6500K 			= "11_3";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_NATIVE 			= "11_4";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_4000K 			= "11_5";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_4800K 			= "11_6";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_6000K 			= "11_7";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_2300K 			= "11_8";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_2800K 			= "11_9";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_3200K 			= "11_10";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_4500K 			= "11_11";

	/**
	 * Setting 12 uses ids 0 and 1, as settings 36 and 23 do.
	 */
	public static final String VIDEO_PROTUNE_COLOR_GOPRO_COLOR 	= "12_0";
	public static final String VIDEO_PROTUNE_COLOR_FLAT 		= "12_1";

	/**
	 * Each ISO value is declared twice, once for setting 13 and once for minimum setting 102, with
	 * the same id in both: 6400 is 0, 1600 is 1, 400 is 2, 3200 is 3. This table differs from the
	 * photo ISO table, where 1600 is 4.
	 */
	public static final String VIDEO_PROTUNE_ISO_6400	= "13_0";
	public static final String VIDEO_PROTUNE_ISO_MIN_6400	= "102_0";
	public static final String VIDEO_PROTUNE_ISO_1600			= "13_1";
	public static final String VIDEO_PROTUNE_ISO_MIN_1600		= "102_1";
	public static final String VIDEO_PROTUNE_ISO_400			= "13_2";
	public static final String VIDEO_PROTUNE_ISO_MIN_400		= "102_2";
	public static final String VIDEO_PROTUNE_ISO_3200			= "13_3";
	public static final String VIDEO_PROTUNE_ISO_MIN_3200		= "102_3";
	public static final String VIDEO_PROTUNE_ISO_800			= "13_4";
	public static final String VIDEO_PROTUNE_ISO_MIN_800		= "102_4";
	public static final String VIDEO_PROTUNE_ISO_1200			= "13_5";
	public static final String VIDEO_PROTUNE_ISO_MIN_1200		= "102_5";
	public static final String VIDEO_PROTUNE_ISO_1000			= "13_6";
	public static final String VIDEO_PROTUNE_ISO_MIN_1000		= "102_6";
	public static final String VIDEO_PROTUNE_ISO_200			= "13_7";
	public static final String VIDEO_PROTUNE_ISO_MIN_200		= "102_7";
	public static final String VIDEO_PROTUNE_ISO_100			= "13_8";
	public static final String VIDEO_PROTUNE_ISO_MIN_100		= "102_8";
	/**
	 * Auto is id 9 in both setting 13 and setting 102.
	 */
	public static final String VIDEO_PROTUNE_ISO_AUTO			= "13_9";
	public static final String VIDEO_PROTUNE_ISO_MIN_AUTO		= "102_9";

	/**
	 * Setting 78 is an off/on switch, declared with on first.
	 */
	public static final String VIDEO_EIS_ON  			   = "78_1";
	public static final String VIDEO_EIS_OFF  			   = "78_0";

	/**
	 * Video sharpness adds off (3) and on (4) after high, medium and low (0 to 2).
	 */
	public static final String VIDEO_PROTUNE_SHARPNESS_HIGH		 = "14_0";
	public static final String VIDEO_PROTUNE_SHARPNESS_MEDIUM		 = "14_1";
	public static final String VIDEO_PROTUNE_SHARPNESS_LOW			 = "14_2";
	public static final String VIDEO_PROTUNE_SHARPNESS_OFF			 = "14_3";
	public static final String VIDEO_PROTUNE_SHARPNESS_ON			 = "14_4";

	/**
	 * Same EV formula as setting 39: for -2.0, (2.0 + 2.0) / 0.5 = 8.
	 */
	public static final String VIDEO_PROTUNE_EV_2_0	= "15_0";
	public static final String VIDEO_PROTUNE_EV_1_5	= "15_1";
	public static final String VIDEO_PROTUNE_EV_1_0	= "15_2";
	public static final String VIDEO_PROTUNE_EV_0_5	= "15_3";
	public static final String VIDEO_PROTUNE_EV_0_0	= "15_4";
	public static final String VIDEO_PROTUNE_EV_MINUS0_5	= "15_5";
	public static final String VIDEO_PROTUNE_EV_MINUS1_0	= "15_6";
	public static final String VIDEO_PROTUNE_EV_MINUS1_5	= "15_7";
	public static final String VIDEO_PROTUNE_EV_MINUS2_0	= "15_8";

	/**
	 * Setting 7 starts at 1: 5, 10, 30 and 60 seconds are 1 to 4, and createKey returns null for
	 * "7_0".
	 */
	public static final String VIDEO_PIV_1_PHOTO_5_SECONDS 				 = "7_1";
	public static final String VIDEO_PIV_1_PHOTO_10_SECONDS 			 = "7_2";
	public static final String VIDEO_PIV_1_PHOTO_30_SECONDS 			 = "7_3";
	public static final String VIDEO_PIV_1_PHOTO_60_SECONDS 			 = "7_4";

	/**
	 * Auto is 0, and ids 1 to 24 follow rising denominators from 12.5 to 1920.
	 */
	public static final String VIDEO_EXPOSURE_TIME_AUTO 	 	  = "73_0";
	public static final String VIDEO_EXPOSURE_TIME_1_12_5 	 	  = "73_1";
	public static final String VIDEO_EXPOSURE_TIME_1_15 	 	  = "73_2";
	public static final String VIDEO_EXPOSURE_TIME_1_24 	 	  = "73_3";
	public static final String VIDEO_EXPOSURE_TIME_1_25 	 	  = "73_4";
	public static final String VIDEO_EXPOSURE_TIME_1_30 	 	  = "73_5";
	public static final String VIDEO_EXPOSURE_TIME_1_48 	 	  = "73_6";
	public static final String VIDEO_EXPOSURE_TIME_1_50 	 	  = "73_7";
	public static final String VIDEO_EXPOSURE_TIME_1_60 	 	  = "73_8";
	public static final String VIDEO_EXPOSURE_TIME_1_80 	 	  = "73_9";
	public static final String VIDEO_EXPOSURE_TIME_1_90 	 	  = "73_10";
	public static final String VIDEO_EXPOSURE_TIME_1_96 	 	  = "73_11";
	public static final String VIDEO_EXPOSURE_TIME_1_100 	 	  = "73_12";
	public static final String VIDEO_EXPOSURE_TIME_1_120 	 	  = "73_13";
	public static final String VIDEO_EXPOSURE_TIME_1_160 	 	  = "73_14";
	public static final String VIDEO_EXPOSURE_TIME_1_180 	 	  = "73_15";
	public static final String VIDEO_EXPOSURE_TIME_1_192 	 	  = "73_16";
	public static final String VIDEO_EXPOSURE_TIME_1_200 	 	  = "73_17";
	public static final String VIDEO_EXPOSURE_TIME_1_240 	 	  = "73_18";
	public static final String VIDEO_EXPOSURE_TIME_1_320 	 	  = "73_19";
	public static final String VIDEO_EXPOSURE_TIME_1_360 	 	  = "73_20";
	public static final String VIDEO_EXPOSURE_TIME_1_400 	 	  = "73_21";
	public static final String VIDEO_EXPOSURE_TIME_1_480 	 	  = "73_22";
	public static final String VIDEO_EXPOSURE_TIME_1_960 	 	  = "73_23";
	public static final String VIDEO_EXPOSURE_TIME_1_1920 	 	  = "73_24";
	/**
	 * Ids 25 to 31 rise in denominator among themselves, from 384 to 3840, but interleave with the
	 * earlier run. So 1/384 is 25 even though it lies between 1/360 (20) and 1/400 (21); id order
	 * is not shutter order.
	 */
	public static final String VIDEO_EXPOSURE_TIME_1_384 	 	  = "73_25";
	public static final String VIDEO_EXPOSURE_TIME_1_640 	 	  = "73_26";
	public static final String VIDEO_EXPOSURE_TIME_1_720 	 	  = "73_27";
	public static final String VIDEO_EXPOSURE_TIME_1_800 	 	  = "73_28";
	public static final String VIDEO_EXPOSURE_TIME_1_1600 	 	  = "73_29";
	public static final String VIDEO_EXPOSURE_TIME_1_3200 	 	  = "73_30";
	public static final String VIDEO_EXPOSURE_TIME_1_3840 	 	  = "73_31";

	/**
	 * Setting 74 has two ids: 0 for max and 1 for lock.
	 */
	public static final String VIDEO_PROTUNE_ISO_MODE_MAX   	= "74_0";
	public static final String VIDEO_PROTUNE_ISO_MODE_LOCK	 	= "74_1";

	/**
	 * Setting 96 uses 0 for off and 1 for on.
	 */
	public static final String VIDEO_NO_AUDIO_OFF   	   = "96_0";
	public static final String VIDEO_NO_AUDIO_ON  	   	   = "96_1";

	/**
	 * The current video sub mode uses the same ids as setting 1.
	 */
	public static final String VIDEO_CURRENT_SUB_MODE_VIDEO = "68_0";
	public static final String VIDEO_CURRENT_SUB_MODE_TIME_LAPSE_VIDEO = "68_1";
	public static final String VIDEO_CURRENT_SUB_MODE_VIDEO_PLUS_PHOTO = "68_2";
	public static final String VIDEO_CURRENT_SUB_MODE_LOOPING = "68_3";

	/************************************************************/
	/**
	 * All setup options
	 *
	 */

	 public static final String SETUP_VIDEO_FORMAT_NTSC = "57_0";
	 /**
	  * Setting 57 has two ids, 0 and 1.
	  */
	 public static final String SETUP_VIDEO_FORMAT_PAL = "57_1";

	 /**
	  * The option id is not the count in the name: SETUP_LED_2 is 1 and SETUP_LED_4 is 2. The
	  * other LED setting, 91, uses its own three ids.
	  */
	 public static final String SETUP_LED_OFF = "55_0";
	 public static final String SETUP_LED_2 = "55_1";
	 public static final String SETUP_LED_4 = "55_2";
	 public static final String SETUP_LED_BOTH = "55_3";

	 /**
	  * Settings 58 and 54 are off/on switches with 0 as off.
	  */
	 public static final String SETUP_OSD_OFF = "58_0";
	 public static final String SETUP_OSD_ON = "58_1";

	 public static final String SETUP_QUICK_CAPTURE_OFF = "54_0";
	 public static final String SETUP_QUICK_CAPTURE_ON = "54_1";

	 /**
	  * Orientation ids are auto 0, up 1 and down 2.
	  */
	 public static final String SETUP_ORIENTATION_AUTO = "52_0";
	 public static final String SETUP_ORIENTATION_UP = "52_1";
	 public static final String SETUP_ORIENTATION_DOWN = "52_2";

	 /**
	  * LCD sleep ids index never and 1 to 3 minutes, so here the minute count and the id coincide.
	  */
	 public static final String SETUP_LCD_SLEEP_NEVER = "51_0";
	 public static final String SETUP_LCD_SLEEP_1_MIN = "51_1";
	 public static final String SETUP_LCD_SLEEP_2_MIN = "51_2";
	 public static final String SETUP_LCD_SLEEP_3_MIN = "51_3";

	 /**
	  * Completes setting 72, which SETUP_LCD_OFF "72_0" starts.
	  */
	 public static final String SETUP_LCD_ON = "72_1";

	 /**
	  * Wireless ids skip 3: smart is 4, and createKey returns null for "63_3".
	  */
	 public static final String SETUP_WIRELESS_MODE_OFF = "63_0";
	 public static final String SETUP_WIRELESS_MODE_APP = "63_1";
	 public static final String SETUP_WIRELESS_MODE_RC = "63_2";
	 public static final String SETUP_WIRELESS_MODE_SMART = "63_4";


	 /**
	  * Setting 60 uses the GOP sizes of broadcast setting 65 as ids, with 0 as the default.
	  */
	 public static final String SETUP_STREAM_GOP_SIZE_4 =  "60_4";
	 public static final String SETUP_STREAM_GOP_SIZE_8 =  "60_8";
	 public static final String SETUP_STREAM_GOP_SIZE_15 =  "60_15";
	 public static final String SETUP_STREAM_GOP_SIZE_30 =  "60_30";
	 public static final String SETUP_STREAM_GOP_SIZE_DEFAULT =  "60_0";
	 public static final String SETUP_STREAM_GOP_SIZE_3 =  "60_3";

	 /**
	  * Setting 61 matches setting 66: 0 default, then 1, 2 and 4.
	  */
	 public static final String SETUP_STREAM_IDR_INTERVAL_1 =  "61_1";
	 public static final String SETUP_STREAM_IDR_INTERVAL_2 =  "61_2";
	 public static final String SETUP_STREAM_IDR_INTERVAL_4 =  "61_4";
	 public static final String SETUP_STREAM_IDR_INTERVAL_DEFAULT =  "61_0";

	 /**
	  * Setting 62 carries bits per second like setting 67, so 1.2 MBPS is 1200000.
	  */
	 public static final String SETUP_STREAM_BIT_RATE_250_KBPS =  "62_250000";
	 public static final String SETUP_STREAM_BIT_RATE_400_KBPS =  "62_400000";
	 public static final String SETUP_STREAM_BIT_RATE_600_KBPS =  "62_600000";
	 public static final String SETUP_STREAM_BIT_RATE_700_KBPS =  "62_700000";
	 public static final String SETUP_STREAM_BIT_RATE_800_KBPS =  "62_800000";
	 public static final String SETUP_STREAM_BIT_RATE_1_MBPS =  "62_1000000";
	 public static final String SETUP_STREAM_BIT_RATE_1_2_MBPS =  "62_1200000";
	 public static final String SETUP_STREAM_BIT_RATE_1_6_MBPS =  "62_1600000";
	 public static final String SETUP_STREAM_BIT_RATE_2_MBPS =  "62_2000000";
	 public static final String SETUP_STREAM_BIT_RATE_2_4_MBPS =  "62_2400000";
	 public static final String SETUP_STREAM_BIT_RATE_2_5_MBPS =  "62_2500000";
	 public static final String SETUP_STREAM_BIT_RATE_4_MBPS =  "62_4000000";

	 /**
	  * Setting 64 matches window-size setting 47 id for id.
	  */
	 public static final String SETUP_STREAM_WINDOW_SIZE_240 =  "64_1";
	 public static final String SETUP_STREAM_WINDOW_SIZE_240_3BY4_SUBSAMPLE =  "64_2";
	 public static final String SETUP_STREAM_WINDOW_SIZE_240_1BY2_SUBSAMPLE =  "64_3";
	 public static final String SETUP_STREAM_WINDOW_SIZE_480 =  "64_4";
	 public static final String SETUP_STREAM_WINDOW_SIZE_480_3BY4_SUBSAMPLE =  "64_5";
	 public static final String SETUP_STREAM_WINDOW_SIZE_480_1BY2_SUBSAMPLE =  "64_6";
	 public static final String SETUP_STREAM_WINDOW_SIZE_720 =  "64_7";
	 public static final String SETUP_STREAM_WINDOW_SIZE_720_3BY4_SUBSAMPLE =  "64_8";
	 public static final String SETUP_STREAM_WINDOW_SIZE_720_1BY2_SUBSAMPLE =  "64_9";
	 public static final String SETUP_STREAM_WINDOW_SIZE_DEFAULT =  "64_0";

	 /**
	  * Setting 104 is an off/on switch.
	  */
	 public static final String SETUP_WAKE_ON_VOICE_OFF = "104_0";
	 public static final String SETUP_WAKE_ON_VOICE_ON =  "104_1";

	 /**
	  * Setting 91 ids are off 0, front off 1 and on 2.
	  */
	 public static final String SETUP_LED_V2_OFF = "91_0";
	 public static final String SETUP_LED_V2_FRONT_OFF = "91_1";
	 public static final String SETUP_LED_V2_ON = "91_2";

	 /**
	  * Setting 86 is an off/on switch.
	  */
	 public static final String SETUP_LOCAL_VOICE_CONTROL_OFF = "86_0";
	 public static final String SETUP_LOCAL_VOICE_CONTROL_ON =  "86_1";

	 /**
	  * Voice-control language ids run 0 to 12 with no gaps. The three English variants take 0 to 2
	  * and the two Spanish variants take 6 and 7.
	  */
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_US = "85_0";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_UK = "85_1";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_AUS = "85_2";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_GERMAN = "85_3";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_FRENCH = "85_4";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_ITALIAN = "85_5";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_SPANISH = "85_6";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_SPANISH_MINUS_NA = "85_7";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_CHINESE = "85_8";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_JAPANESE = "85_9";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_KOREAN = "85_10";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_PORTUGUESE = "85_11";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_RUSSIAN = "85_12";



    /**
     * Joins a setting id and an option id into a "setting_option" key.
     * Returns the key when it names a known setting option, otherwise null.
     */
    public static String createKey(String setting, int option) {
        // Concatenation gives, for example, createKey("41", 13) = "41_13". A null setting becomes
        // "null_13" and a negative option becomes "41_-1"; neither matches any label, so both
        // return null without throwing. A setting with whitespace or a leading zero, such as
        // "041", also misses.
        String composite = setting + "_" + option;
        // Null stays the result for any pair that matches no label.
        String key = null;
        // A String switch compares by hashCode and then equals, so label order does not matter.
        // Java rejects duplicate labels at compile time, so each pair appears once. All matching
        // labels fall through to the single assignment.
        switch (composite) {
            // The audio labels for settings 80 and 81 come first.
            case "80_2":
            case "80_0":
            case "80_1":
            case "81_2":
            case "81_0":
            case "81_1":
            case "81_3":
            // The broadcast labels start here: settings 67, 71, 40, 43, 42, 65, 66, 48, 46, 45,
            // 44, 41 and 47.
            case "67_1200000":
            case "67_1600000":
            case "67_1000000":
            case "67_250000":
            case "67_2400000":
            case "67_2500000":
            case "67_2000000":
            case "67_400000":
            case "67_4000000":
            case "67_600000":
            case "67_700000":
            case "67_800000":
            case "71_1":
            case "71_0":
            case "40_1":
            case "40_0":
            case "43_4":
            case "43_1":
            case "43_2":
            case "43_3":
            case "43_0":
            case "42_2":
            case "42_1":
            case "42_12":
            case "42_11":
            case "42_13":
            case "42_10":
            case "42_0":
            case "42_9":
            case "42_8":
            case "42_7":
            case "42_6":
            case "42_5":
            case "42_4":
            case "42_3":
            case "65_15":
            case "65_3":
            case "65_30":
            case "65_4":
            case "65_8":
            case "65_0":
            case "66_1":
            case "66_2":
            case "66_4":
            case "66_0":
            case "48_0":
            case "48_2":
            case "48_1":
            case "46_4":
            case "46_1":
            case "46_2":
            case "46_3":
            case "46_0":
            case "45_2":
            case "45_1":
            case "45_12":
            case "45_11":
            case "45_13":
            case "45_10":
            case "45_0":
            case "45_9":
            case "45_8":
            case "45_7":
            case "45_6":
            case "45_5":
            case "45_4":
            case "45_3":
            case "44_9":
            case "44_8":
            case "44_7":
            case "44_4":
            case "44_3":
            case "44_6":
            case "44_5":
            case "44_15":
            case "44_17":
            case "44_1":
            case "44_0":
            case "44_18":
            case "44_2":
            case "44_14":
            case "44_12":
            case "44_11":
            case "44_10":
            case "44_16":
            case "44_13":
            case "41_9":
            case "41_8":
            case "41_7":
            case "41_4":
            case "41_3":
            case "41_6":
            case "41_5":
            case "41_15":
            case "41_17":
            case "41_1":
            case "41_0":
            case "41_18":
            case "41_2":
            case "41_14":
            case "41_12":
            case "41_11":
            case "41_10":
            case "41_16":
            case "41_13":
            case "47_1":
            case "47_3":
            case "47_2":
            case "47_4":
            case "47_6":
            case "47_5":
            case "47_7":
            case "47_9":
            case "47_8":
            case "47_0":
            // The multi-shot labels start here, beginning with burst-rate setting 29.
            case "29_2":
            case "29_3":
            case "29_4":
            case "29_5":
            case "29_6":
            case "29_7":
            case "29_8":
            case "29_0":
            case "29_1":
            case "29_9":
            case "70_0":
            case "70_2":
            case "70_1":
            case "27_0":
            case "27_2":
            case "27_1":
            case "31_3":
            case "31_4":
            case "31_5":
            case "31_1":
            case "31_6":
            case "31_2":
            case "31_0":
            case "32_10":
            case "32_15":
            case "32_60":
            case "32_20":
            case "32_120":
            case "32_1800":
            case "32_30":
            case "32_4":
            case "32_300":
            case "32_5":
            case "32_3600":
            case "32_3601":
            case "32_0":
            case "99_0":
            case "99_1":
            case "36_1":
            case "36_0":
            case "39_4":
            case "39_3":
            case "39_2":
            case "39_1":
            case "39_0":
            case "39_5":
            case "39_6":
            case "39_7":
            case "39_8":
            case "37_3":
            case "37_4":
            case "37_2":
            case "37_5":
            case "37_1":
            case "37_0":
            case "76_3":
            case "76_4":
            case "76_2":
            case "76_5":
            case "76_1":
            case "76_0":
            case "34_0":
            case "34_1":
            case "38_0":
            case "38_2":
            case "38_1":
            case "35_8":
            case "35_9":
            case "35_1":
            case "35_10":
            case "35_5":
            case "35_11":
            case "35_6":
            case "35_2":
            case "35_7":
            case "35_3":
            case "35_0":
            case "35_4":
            case "28_11":
            case "28_4":
            case "28_10":
            case "28_8":
            case "28_9":
            case "28_0":
            case "28_12":
            case "28_3":
            case "28_2":
            case "28_1":
            case "28_6":
            case "33_0":
            case "33_1":
            case "101_0":
            case "101_1":
            case "30_0":
            case "30_10":
            case "30_1":
            case "30_2":
            case "30_30":
            case "30_5":
            case "30_60":
            case "94_0":
            case "94_1":
            case "93_0":
            case "93_1":
            // The photo labels start here, beginning with continuous-rate setting 18.
            case "18_2":
            case "18_0":
            case "18_4":
            case "18_1":
            case "69_1":
            case "69_2":
            case "69_0":
            case "16_1":
            case "16_2":
            case "16_0":
            case "19_3":
            case "19_4":
            case "19_5":
            case "19_1":
            case "19_6":
            case "19_2":
            case "19_0":
            case "98_0":
            case "98_1":
            case "23_1":
            case "23_0":
            case "26_4":
            case "26_3":
            case "26_2":
            case "26_1":
            case "26_0":
            case "26_5":
            case "26_6":
            case "26_7":
            case "26_8":
            case "97_4":
            case "97_1":
            case "97_5":
            case "97_2":
            case "97_3":
            case "97_0":
            case "24_3":
            case "24_4":
            case "24_2":
            case "24_5":
            case "24_1":
            case "24_0":
            case "75_3":
            case "75_4":
            case "75_2":
            case "75_5":
            case "75_1":
            case "75_0":
            case "21_0":
            case "21_1":
            case "25_0":
            case "25_2":
            case "25_1":
            case "22_8":
            case "22_9":
            case "22_1":
            case "22_10":
            case "22_5":
            case "22_11":
            case "22_6":
            case "22_2":
            case "22_7":
            case "22_3":
            case "22_0":
            case "22_4":
            case "17_11":
            case "17_4":
            case "17_10":
            case "17_8":
            case "17_9":
            case "17_0":
            case "17_12":
            case "17_3":
            case "17_2":
            case "17_1":
            case "17_6":
            case "100_0":
            case "100_1":
            case "82_0":
            case "82_1":
            case "77_0":
            case "77_1":
            case "20_0":
            case "20_1":
            // The setup labels start here, beginning with microphone-mode setting 95.
            case "95_5":
            case "95_0":
            case "95_3":
            case "95_4":
            case "95_1":
            case "95_2":
            case "59_6":
            case "59_1":
            case "59_2":
            case "59_7":
            case "59_3":
            case "59_4":
            case "59_0":
            case "103_0":
            case "103_2":
            case "103_1":
            case "103_4":
            case "103_5":
            case "103_3":
            case "56_0":
            case "56_1":
            case "56_2":
            case "87_100":
            case "87_40":
            case "87_70":
            case "87_0":
            case "92_23":
            case "92_3":
            case "92_22":
            case "92_19":
            case "92_10":
            case "92_6":
            case "92_15":
            case "92_9":
            case "92_2":
            case "92_21":
            case "92_18":
            case "92_17":
            case "92_1":
            case "92_4":
            case "92_5":
            case "92_16":
            case "92_8":
            case "92_11":
            case "92_20":
            case "92_13":
            case "92_7":
            case "92_12":
            case "92_0":
            case "92_14":
            case "53_3":
            case "89_23":
            case "89_3":
            case "89_22":
            case "89_19":
            case "89_10":
            case "89_6":
            case "89_15":
            case "89_9":
            case "89_2":
            case "89_21":
            case "89_18":
            case "89_17":
            case "89_1":
            case "89_4":
            case "89_5":
            case "89_16":
            case "89_8":
            case "89_11":
            case "89_20":
            case "89_13":
            case "89_7":
            case "89_12":
            case "89_0":
            case "89_14":
            case "53_2":
            case "53_1":
            case "53_4":
            case "53_5":
            case "53_0":
            case "90_0":
            case "90_1":
            case "83_0":
            case "83_1":
            case "84_1":
            case "84_0":
            case "84_6":
            case "84_2":
            case "84_3":
            case "84_5":
            case "84_7":
            case "84_8":
            case "84_9":
            case "84_4":
            case "49_0":
            case "49_2":
            case "49_1":
            case "49_100":
            case "88_100":
            case "88_10":
            case "88_20":
            case "88_30":
            case "88_40":
            case "88_50":
            case "88_60":
            case "88_70":
            case "88_80":
            case "88_90":
            case "50_0":
            case "50_1":
            case "72_0":
            case "72_1":
            case "51_1":
            case "51_2":
            case "51_3":
            case "51_0":
            case "55_1":
            case "55_2":
            case "55_3":
            case "55_0":
            case "91_1":
            case "91_0":
            case "91_2":
            case "86_0":
            case "86_1":
            case "52_0":
            case "52_2":
            case "52_1":
            case "58_0":
            case "58_1":
            case "54_0":
            case "54_1":
            case "62_1200000":
            case "62_1600000":
            case "62_1000000":
            case "62_250000":
            case "62_2400000":
            case "62_2500000":
            case "62_2000000":
            case "62_400000":
            case "62_4000000":
            case "62_600000":
            case "62_700000":
            case "62_800000":
            case "60_15":
            case "60_3":
            case "60_30":
            case "60_4":
            case "60_8":
            case "60_0":
            case "61_1":
            case "61_2":
            case "61_4":
            case "61_0":
            case "64_1":
            case "64_3":
            case "64_2":
            case "64_4":
            case "64_6":
            case "64_5":
            case "64_7":
            case "64_9":
            case "64_8":
            case "64_0":
            case "57_0":
            case "57_1":
            case "85_8":
            case "85_2":
            case "85_1":
            case "85_0":
            case "85_4":
            case "85_3":
            case "85_5":
            case "85_9":
            case "85_10":
            case "85_11":
            case "85_12":
            case "85_6":
            case "85_7":
            case "104_0":
            case "104_1":
            case "63_1":
            case "63_0":
            case "63_2":
            case "63_4":
            // The video labels start here with current sub mode 68 and run through time-lapse
            // setting 5.
            case "68_3":
            case "68_1":
            case "68_0":
            case "68_2":
            case "1_3":
            case "1_1":
            case "1_0":
            case "1_2":
            case "78_0":
            case "78_1":
            case "73_12":
            case "73_13":
            case "73_1":
            case "73_2":
            case "73_14":
            case "73_29":
            case "73_15":
            case "73_16":
            case "73_24":
            case "73_17":
            case "73_3":
            case "73_18":
            case "73_4":
            case "73_5":
            case "73_19":
            case "73_30":
            case "73_20":
            case "73_25":
            case "73_31":
            case "73_21":
            case "73_6":
            case "73_22":
            case "73_7":
            case "73_8":
            case "73_26":
            case "73_27":
            case "73_9":
            case "73_28":
            case "73_10":
            case "73_11":
            case "73_23":
            case "73_0":
            case "4_4":
            case "4_1":
            case "4_2":
            case "4_3":
            case "4_0":
            case "3_2":
            case "3_1":
            case "3_12":
            case "3_11":
            case "3_13":
            case "3_10":
            case "3_0":
            case "3_9":
            case "3_8":
            case "3_7":
            case "3_6":
            case "3_5":
            case "3_4":
            case "3_3":
            case "6_4":
            case "6_2":
            case "6_1":
            case "6_3":
            case "6_0":
            case "8_0":
            case "8_1":
            case "96_0":
            case "96_1":
            case "7_2":
            case "7_3":
            case "7_1":
            case "7_4":
            case "12_1":
            case "12_0":
            case "15_4":
            case "15_3":
            case "15_2":
            case "15_1":
            case "15_0":
            case "15_5":
            case "15_6":
            case "15_7":
            case "15_8":
            case "13_8":
            case "13_6":
            case "13_5":
            case "13_1":
            case "13_7":
            case "13_3":
            case "13_2":
            case "13_0":
            case "13_4":
            case "13_9":
            case "102_8":
            case "102_6":
            case "102_5":
            case "102_1":
            case "102_7":
            case "102_3":
            case "102_2":
            case "102_0":
            case "102_4":
            case "102_9":
            case "74_1":
            case "74_0":
            case "10_0":
            case "10_1":
            case "14_0":
            case "14_2":
            case "14_1":
            case "14_3":
            case "14_4":
            case "11_8":
            case "11_9":
            case "11_1":
            case "11_10":
            case "11_5":
            case "11_11":
            case "11_6":
            case "11_2":
            case "11_7":
            case "11_3":
            case "11_0":
            case "11_4":
            case "2_9":
            case "2_8":
            case "2_7":
            case "2_4":
            case "2_3":
            case "2_6":
            case "2_5":
            case "2_15":
            case "2_17":
            case "2_1":
            case "2_0":
            case "2_18":
            case "2_2":
            case "2_14":
            case "2_12":
            case "2_11":
            case "2_10":
            case "2_16":
            case "2_13":
            case "9_0":
            case "9_1":
            case "5_0":
            case "5_4":
            case "5_1":
            case "5_2":
            case "5_5":
            case "5_3":
            case "5_6":
                // The returned key is the composite string just built, not the matching constant.
                // It is equal to the constant by equals but is a different object, so callers
                // should compare with equals, not ==.
                key = composite;
                break;
        }
        // Returns the checked key, or null for an unknown pair such as createKey("41", 19), which
        // callers must handle.
        return key;
    }

    /**
     * SOURCE retention makes the compiler discard the annotation, so it is absent from class files
     * and cannot be read by reflection at run time. It declares no elements and marks code only in
     * source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {
    }
}
