/*
 * Holds the numeric codes that identify camera settings as String constants, loosely grouped by
 * area, and maps a code back to a readable name. Each code is a decimal number kept as text, so
 * callers pass and compare setting identifiers as strings. toEnum switches over these same
 * constants and returns the matching field name, falling back to UNKNOWN, so the constants and the
 * switch have to be kept in step by hand. Value is an empty marker annotation declared next to
 * them. Everything is static and read-only, with no instance state.
 */
package com.torterex.wsdk.domain.camera.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Camera Setting.
 */

public class CameraSettingEnum {
    /**
     * Fallback that toEnum returns for any string matching none of the codes. Its value is a word
     * rather than a number, so it cannot collide with a code, and passing it to toEnum also yields
     * "UNKNOWN".
     */
    public static final String UNKNOWN = "UNKNOWN";

    // General
    public static final String MULTI_SHOT_TIMELAPSE_HDR = "101";    // Timelapse HDR Mode
    /**
     * Block comments do not sort constants by name: this General block mixes VIDEO_, SETUP_ and
     * MULTI_SHOT_ prefixes, so search by prefix rather than by block when looking for a setting.
     */
    public static final String VIDEO_PROTUNE_ISO_MIN = "102";    // Video Protune ISO minimum setting
    public static final String SETUP_AUTO_SCREEN_LOCK = "103";    // Auto Screen Lock Setting
    public static final String SETUP_WAKE_ON_VOICE = "104";    // Wake On Voice setting


    /**
     * Broadcast codes are not consecutive: 41 to 48 are followed by 65 and 66 here and 67 for bit
     * rate further down. The next free number cannot be read off neighbouring lines.
     */
    public static final String BROADCAST_RESOLUTION = "41";    // Broadcast Resolution
    public static final String BROADCAST_FPS = "42";    // Broadcast FPS
    public static final String BROADCAST_FOV = "43";    // Broadcast Field of View (FOV)
    public static final String BROADCAST_RECORD_RESOLUTION = "44";    // Broadcast Record Resolution
    public static final String BROADCAST_RECORD_FPS = "45";    // Broadcast Record FPS
    public static final String BROADCAST_RECORD_FOV = "46";    // Broadcast Record FOV
    public static final String BROADCAST_WINDOW_SIZE = "47";    // Broadcast Window Size
    public static final String BROADCAST_PRIVACY = "48";    // Broadcast Privacy Setting
    public static final String BROADCAST_GOP_SIZE = "65";    // Broadcast GOP size
    public static final String BROADCAST_IDR_INTERVAL = "66";    // Broadcast IDR interval
    /**
     * These SETUP codes are declared out of numeric order (49 to 53, then 59 down to 54).
     * Declaration order carries no meaning; only the string values matter, both to callers and to
     * toEnum.
     */
    public static final String SETUP_LCD_BRIGHTNESS = "49";    // LCD Brightness
    public static final String SETUP_LCD_LOCK = "50";    // LCD Lock Controls
    public static final String SETUP_LCD_SLEEP = "51";    // LCD Watchdog (Sleep)
    public static final String SETUP_ORIENTATION = "52";    // Camera Orientation
    public static final String SETUP_DEFAULT_APP_MODE = "53";    // Default Mode
    public static final String SETUP_AUTO_POWER_DOWN = "59";    // Auto Power Off
    public static final String SETUP_OSD = "58";    // On-screen display
    public static final String SETUP_VIDEO_FORMAT = "57";    // Video Format
    public static final String SETUP_BEEP_VOLUME = "56";    // Beep Volume
    public static final String SETUP_LED = "55";    // LED Control
    public static final String SETUP_QUICK_CAPTURE = "54";    // Quick Capture
    public static final String BROADCAST_BIT_RATE = "67";    // Broadcast bit rate
    public static final String SETUP_LCD = "72";    // LCD settings
    public static final String SETUP_STREAM_BIT_RATE = "62";    // Stream bit rate
    public static final String SETUP_LANGUAGE = "84";    // Language
    public static final String SETUP_LOCAL_VOICE_CONTROL = "86";    // Local Voice Control
    public static final String SETUP_VOICE_CONTROL_LANGUAGE = "85";    // Voice Control Language
    public static final String SETUP_STREAM_WINDOW_SIZE = "64";    // Live Stream Window Size
    public static final String SETUP_GPS = "83";    // GPS Settings
    /**
     * PHOTO_NIGHT_RAW sits among the SETUP codes, but toEnum still maps "98" to "PHOTO_NIGHT_RAW",
     * so where a field is declared does not affect lookup.
     */
    public static final String PHOTO_NIGHT_RAW = "98";    // Night photo raw
    public static final String SETUP_STREAM_GOP_SIZE = "60";    // Stream GOP SIZE
    public static final String SETUP_DIVE_SENSITIVITY = "90";    // Dive Sensitivity
    public static final String SETUP_CURRENT_FLAT_MODE = "92";    // Current Flat Mode
    /**
     * The _V2 fields (87, 88, 91) have codes distinct from their older counterparts (56, 49, 55),
     * so toEnum tells them apart. For example, "88" gives "SETUP_LCD_BRIGHTNESS_V2" while "49"
     * gives "SETUP_LCD_BRIGHTNESS".
     */
    public static final String SETUP_BEEP_VOLUME_V2 = "87";    // Beep Volume
    public static final String SETUP_LCD_BRIGHTNESS_V2 = "88";    // LCD Brightness
    public static final String SETUP_LED_V2 = "91";    // LED Control
    public static final String SETUP_DEFAULT_APP_MODE_FLAT = "89";    // Default Mode
    public static final String SETUP_STREAM_IDR_INTERVAL = "61";    // Stream IDR Interval
    public static final String SETUP_ACC_MIC_MODE = "95";
    public static final String SETUP_WIRELESS_MODE = "63";

    /**
     * Photo, multi shot and broadcast each have separate default and current sub mode codes, for
     * example PHOTO_DEFAULT_SUB_MODE "16" and PHOTO_CURRENT_SUB_MODE "69". The video pair ("1" and
     * "68") is declared in the Video block below.
     */
    public static final String MULTI_SHOT_DEFAULT_SUB_MODE = "27";
    public static final String MULTI_SHOT_CURRENT_SUB_MODE = "70";
    public static final String BROADCAST_DEFAULT_SUB_MODE = "40";
    public static final String BROADCAST_CURRENT_SUB_MODE = "71";
    public static final String PHOTO_DEFAULT_SUB_MODE = "16";
    public static final String PHOTO_CURRENT_SUB_MODE = "69";

    // Video Settings
    public static final String VIDEO_DEFAULT_SUB_MODE = "1";
    /**
     * Codes are compared as whole text, so "4" matches VIDEO_FOV, but "04" or " 4" does not and
     * toEnum returns UNKNOWN for them. Callers must pass the code with no padding or whitespace.
     */
    public static final String VIDEO_FOV = "4";
    public static final String VIDEO_RESOLUTION = "2";
    public static final String VIDEO_FPS = "3";
    public static final String VIDEO_CURRENT_SUB_MODE = "68";
    public static final String VIDEO_LOOPING = "6";
    public static final String VIDEO_PROTUNE = "10";
    public static final String VIDEO_PROTUNE_WHITE_BALANCE = "11";
    public static final String VIDEO_TIMELAPSE_RATE = "5";
    public static final String VIDEO_PIV = "7";
    public static final String VIDEO_SPOT_METER = "9";
    public static final String VIDEO_LOW_LIGHT = "8";
    public static final String VIDEO_PROTUNE_COLOR = "12";
    public static final String VIDEO_PROTUNE_ISO = "13";
    /**
     * ISO mode ("74") is a separate key from ISO ("13") and from ISO minimum ("102"), and each of
     * the three maps to its own name in toEnum.
     */
    public static final String VIDEO_PROTUNE_ISO_MODE = "74";
    public static final String VIDEO_PROTUNE_SHARPNESS = "14";
    public static final String VIDEO_PROTUNE_EV = "15";
    public static final String VIDEO_EXPOSURE_TIME = "73";
    public static final String VIDEO_EIS = "78";
    public static final String VIDEO_NO_AUDIO = "96";


    // Photo Settings
    public static final String PHOTO_RESOLUTION = "17";
    public static final String PHOTO_CONTINUOUS_RATE = "18";
    public static final String PHOTO_PROTUNE = "21";
    public static final String PHOTO_PROTUNE_WHITE_BALANCE = "22";
    public static final String PHOTO_EXPOSURE_TIME = "19";
    public static final String PHOTO_SPOT_METER = "20";
    public static final String PHOTO_PROTUNE_SHARPNESS = "25";
    public static final String PHOTO_PROTUNE_EV = "26";
    public static final String PHOTO_PROTUNE_COLOR = "23";
    public static final String PHOTO_PROTUNE_ISO = "24";
    public static final String PHOTO_SINGLE_RAW = "82";
    /**
     * PHOTO_PROTUNE_EXPOSURE_TIME ("97") and PHOTO_EXPOSURE_TIME ("19") are separate codes, so
     * toEnum("97") returns "PHOTO_PROTUNE_EXPOSURE_TIME" rather than the plain exposure name.
     */
    public static final String PHOTO_PROTUNE_EXPOSURE_TIME = "97";

    // Multi Shot Settings
    public static final String MULTI_SHOT_BURST_RATE = "29";
    public static final String MULTI_SHOT_TIMELAPSE_RATE = "30";
    public static final String MULTI_SHOT_NIGHTLAPSE_RATE = "32";
    /**
     * RAW-related codes are spread apart: "99" here, "94" for timelapse raw a few lines down, and
     * "98" for night photo raw among the setup codes. Each is looked up independently.
     */
    public static final String MULTI_SHOT_NIGHTLAPSE_RAW = "99";
    public static final String MULTI_SHOT_RESOLUTION = "28";
    public static final String MULTI_SHOT_EXPOSURE_TIME = "31";
    public static final String MULTI_SHOT_TIMELAPSE_RAW = "94";
    public static final String MULTI_SHOT_PROTUNE = "34";
    public static final String MULTI_SHOT_SPOT_METER = "33";
    public static final String MULTI_SHOT_PROTUNE_WHITE_BALANCE = "35";
    public static final String MULTI_SHOT_PROTUNE_COLOR = "36";
    public static final String MULTI_SHOT_PROTUNE_ISO = "37";
    public static final String MULTI_SHOT_PROTUNE_SHARPNESS = "38";
    public static final String MULTI_SHOT_PROTUNE_EV = "39";

    // Other settings
    public static final String AUDIO_OPTION = "80";
    /**
     * This block mixes audio, photo and multi shot names, and toEnum does not depend on block
     * placement. For example, "77" returns "PHOTO_SINGLE_WDR" and "76" returns
     * "MULTI_SHOT_PROTUNE_ISO_MIN".
     */
    public static final String PHOTO_SINGLE_WDR = "77";
    public static final String PHOTO_SINGLE_HDR = "100";
    public static final String PHOTO_PROTUNE_ISO_MIN = "75";
    public static final String MULTI_SHOT_PROTUNE_ISO_MIN = "76";
    public static final String AUDIO_PROTUNE_OPTION = "81";
    public static final String AUDIO_PROTUNE = "79";
    public static final String MULTI_SHOT_TIMELAPSE_WDR = "93";

    /**
     * Returns the name of the field whose code equals value, or UNKNOWN when none does; for
     * example, "52" returns "SETUP_ORIENTATION". The result is the field name as a String, not the
     * code and not a Java enum constant. Passing null throws NullPointerException, because a
     * switch on a String dereferences its argument.
     */
    public static String toEnum(String value) {
        // Case labels must be distinct compile-time constants, so two fields sharing one code
        // would stop this switch from compiling. Every code field declared above has a case here,
        // listed alphabetically by name rather than in declaration order. A new code field needs a
        // matching case, or toEnum returns UNKNOWN for its code.
        switch (value) {
            case AUDIO_OPTION:
                return "AUDIO_OPTION";
            case AUDIO_PROTUNE:
                return "AUDIO_PROTUNE";
            case AUDIO_PROTUNE_OPTION:
                return "AUDIO_PROTUNE_OPTION";
            case BROADCAST_BIT_RATE:
                return "BROADCAST_BIT_RATE";
            case BROADCAST_CURRENT_SUB_MODE:
                return "BROADCAST_CURRENT_SUB_MODE";
            case BROADCAST_DEFAULT_SUB_MODE:
                return "BROADCAST_DEFAULT_SUB_MODE";
            case BROADCAST_FOV:
                return "BROADCAST_FOV";
            case BROADCAST_FPS:
                return "BROADCAST_FPS";
            case BROADCAST_GOP_SIZE:
                return "BROADCAST_GOP_SIZE";
            case BROADCAST_IDR_INTERVAL:
                return "BROADCAST_IDR_INTERVAL";
            case BROADCAST_PRIVACY:
                return "BROADCAST_PRIVACY";
            case BROADCAST_RECORD_FOV:
                return "BROADCAST_RECORD_FOV";
            case BROADCAST_RECORD_FPS:
                return "BROADCAST_RECORD_FPS";
            case BROADCAST_RECORD_RESOLUTION:
                return "BROADCAST_RECORD_RESOLUTION";
            case BROADCAST_RESOLUTION:
                return "BROADCAST_RESOLUTION";
            case BROADCAST_WINDOW_SIZE:
                return "BROADCAST_WINDOW_SIZE";
            // Each case returns its own field name spelled out as a literal, so renaming a field
            // without editing the matching string leaves toEnum returning the old name.
            case MULTI_SHOT_BURST_RATE:
                return "MULTI_SHOT_BURST_RATE";
            case MULTI_SHOT_CURRENT_SUB_MODE:
                return "MULTI_SHOT_CURRENT_SUB_MODE";
            case MULTI_SHOT_DEFAULT_SUB_MODE:
                return "MULTI_SHOT_DEFAULT_SUB_MODE";
            case MULTI_SHOT_EXPOSURE_TIME:
                return "MULTI_SHOT_EXPOSURE_TIME";
            case MULTI_SHOT_NIGHTLAPSE_RATE:
                return "MULTI_SHOT_NIGHTLAPSE_RATE";
            case MULTI_SHOT_NIGHTLAPSE_RAW:
                return "MULTI_SHOT_NIGHTLAPSE_RAW";
            case MULTI_SHOT_PROTUNE:
                return "MULTI_SHOT_PROTUNE";
            case MULTI_SHOT_PROTUNE_COLOR:
                return "MULTI_SHOT_PROTUNE_COLOR";
            case MULTI_SHOT_PROTUNE_EV:
                return "MULTI_SHOT_PROTUNE_EV";
            case MULTI_SHOT_PROTUNE_ISO:
                return "MULTI_SHOT_PROTUNE_ISO";
            case MULTI_SHOT_PROTUNE_ISO_MIN:
                return "MULTI_SHOT_PROTUNE_ISO_MIN";
            case MULTI_SHOT_PROTUNE_SHARPNESS:
                return "MULTI_SHOT_PROTUNE_SHARPNESS";
            case MULTI_SHOT_PROTUNE_WHITE_BALANCE:
                return "MULTI_SHOT_PROTUNE_WHITE_BALANCE";
            case MULTI_SHOT_RESOLUTION:
                return "MULTI_SHOT_RESOLUTION";
            case MULTI_SHOT_SPOT_METER:
                return "MULTI_SHOT_SPOT_METER";
            // MULTI_SHOT_TIMELAPSE_HDR holds "101", so toEnum("101") lands here even though the
            // field is declared in the General block at the top.
            case MULTI_SHOT_TIMELAPSE_HDR:
                return "MULTI_SHOT_TIMELAPSE_HDR";
            case MULTI_SHOT_TIMELAPSE_RATE:
                return "MULTI_SHOT_TIMELAPSE_RATE";
            case MULTI_SHOT_TIMELAPSE_RAW:
                return "MULTI_SHOT_TIMELAPSE_RAW";
            case MULTI_SHOT_TIMELAPSE_WDR:
                return "MULTI_SHOT_TIMELAPSE_WDR";
            case PHOTO_CONTINUOUS_RATE:
                return "PHOTO_CONTINUOUS_RATE";
            case PHOTO_CURRENT_SUB_MODE:
                return "PHOTO_CURRENT_SUB_MODE";
            case PHOTO_DEFAULT_SUB_MODE:
                return "PHOTO_DEFAULT_SUB_MODE";
            case PHOTO_EXPOSURE_TIME:
                return "PHOTO_EXPOSURE_TIME";
            case PHOTO_NIGHT_RAW:
                return "PHOTO_NIGHT_RAW";
            case PHOTO_PROTUNE:
                return "PHOTO_PROTUNE";
            case PHOTO_PROTUNE_COLOR:
                return "PHOTO_PROTUNE_COLOR";
            case PHOTO_PROTUNE_EV:
                return "PHOTO_PROTUNE_EV";
            case PHOTO_PROTUNE_EXPOSURE_TIME:
                return "PHOTO_PROTUNE_EXPOSURE_TIME";
            case PHOTO_PROTUNE_ISO:
                return "PHOTO_PROTUNE_ISO";
            case PHOTO_PROTUNE_ISO_MIN:
                return "PHOTO_PROTUNE_ISO_MIN";
            case PHOTO_PROTUNE_SHARPNESS:
                return "PHOTO_PROTUNE_SHARPNESS";
            case PHOTO_PROTUNE_WHITE_BALANCE:
                return "PHOTO_PROTUNE_WHITE_BALANCE";
            case PHOTO_RESOLUTION:
                return "PHOTO_RESOLUTION";
            case PHOTO_SINGLE_HDR:
                return "PHOTO_SINGLE_HDR";
            case PHOTO_SINGLE_RAW:
                return "PHOTO_SINGLE_RAW";
            case PHOTO_SINGLE_WDR:
                return "PHOTO_SINGLE_WDR";
            case PHOTO_SPOT_METER:
                return "PHOTO_SPOT_METER";
            // SETUP_ACC_MIC_MODE ("95") and SETUP_WIRELESS_MODE ("63") have cases like the rest,
            // so their names come back even though their fields carry no trailing description.
            case SETUP_ACC_MIC_MODE:
                return "SETUP_ACC_MIC_MODE";
            case SETUP_AUTO_POWER_DOWN:
                return "SETUP_AUTO_POWER_DOWN";
            case SETUP_AUTO_SCREEN_LOCK:
                return "SETUP_AUTO_SCREEN_LOCK";
            case SETUP_BEEP_VOLUME:
                return "SETUP_BEEP_VOLUME";
            case SETUP_BEEP_VOLUME_V2:
                return "SETUP_BEEP_VOLUME_V2";
            case SETUP_CURRENT_FLAT_MODE:
                return "SETUP_CURRENT_FLAT_MODE";
            case SETUP_DEFAULT_APP_MODE:
                return "SETUP_DEFAULT_APP_MODE";
            case SETUP_DEFAULT_APP_MODE_FLAT:
                return "SETUP_DEFAULT_APP_MODE_FLAT";
            case SETUP_DIVE_SENSITIVITY:
                return "SETUP_DIVE_SENSITIVITY";
            case SETUP_GPS:
                return "SETUP_GPS";
            case SETUP_LANGUAGE:
                return "SETUP_LANGUAGE";
            case SETUP_LCD:
                return "SETUP_LCD";
            case SETUP_LCD_BRIGHTNESS:
                return "SETUP_LCD_BRIGHTNESS";
            case SETUP_LCD_BRIGHTNESS_V2:
                return "SETUP_LCD_BRIGHTNESS_V2";
            case SETUP_LCD_LOCK:
                return "SETUP_LCD_LOCK";
            case SETUP_LCD_SLEEP:
                return "SETUP_LCD_SLEEP";
            case SETUP_LED:
                return "SETUP_LED";
            case SETUP_LED_V2:
                return "SETUP_LED_V2";
            case SETUP_LOCAL_VOICE_CONTROL:
                return "SETUP_LOCAL_VOICE_CONTROL";
            case SETUP_ORIENTATION:
                return "SETUP_ORIENTATION";
            case SETUP_OSD:
                return "SETUP_OSD";
            case SETUP_QUICK_CAPTURE:
                return "SETUP_QUICK_CAPTURE";
            case SETUP_STREAM_BIT_RATE:
                return "SETUP_STREAM_BIT_RATE";
            case SETUP_STREAM_GOP_SIZE:
                return "SETUP_STREAM_GOP_SIZE";
            case SETUP_STREAM_IDR_INTERVAL:
                return "SETUP_STREAM_IDR_INTERVAL";
            case SETUP_STREAM_WINDOW_SIZE:
                return "SETUP_STREAM_WINDOW_SIZE";
            case SETUP_VIDEO_FORMAT:
                return "SETUP_VIDEO_FORMAT";
            case SETUP_VOICE_CONTROL_LANGUAGE:
                return "SETUP_VOICE_CONTROL_LANGUAGE";
            case SETUP_WAKE_ON_VOICE:
                return "SETUP_WAKE_ON_VOICE";
            case SETUP_WIRELESS_MODE:
                return "SETUP_WIRELESS_MODE";
            case VIDEO_CURRENT_SUB_MODE:
                return "VIDEO_CURRENT_SUB_MODE";
            // Matching uses whole-string equality, not prefixes: "1" reaches this case, while "10"
            // reaches VIDEO_PROTUNE and "104" reaches SETUP_WAKE_ON_VOICE.
            case VIDEO_DEFAULT_SUB_MODE:
                return "VIDEO_DEFAULT_SUB_MODE";
            case VIDEO_EIS:
                return "VIDEO_EIS";
            case VIDEO_EXPOSURE_TIME:
                return "VIDEO_EXPOSURE_TIME";
            case VIDEO_FOV:
                return "VIDEO_FOV";
            case VIDEO_FPS:
                return "VIDEO_FPS";
            case VIDEO_LOOPING:
                return "VIDEO_LOOPING";
            case VIDEO_LOW_LIGHT:
                return "VIDEO_LOW_LIGHT";
            case VIDEO_NO_AUDIO:
                return "VIDEO_NO_AUDIO";
            case VIDEO_PIV:
                return "VIDEO_PIV";
            case VIDEO_PROTUNE:
                return "VIDEO_PROTUNE";
            case VIDEO_PROTUNE_COLOR:
                return "VIDEO_PROTUNE_COLOR";
            case VIDEO_PROTUNE_EV:
                return "VIDEO_PROTUNE_EV";
            case VIDEO_PROTUNE_ISO:
                return "VIDEO_PROTUNE_ISO";
            // VIDEO_PROTUNE_ISO_MIN holds "102" and is declared in the General block; its case
            // appears among the video names only because the switch is ordered alphabetically.
            case VIDEO_PROTUNE_ISO_MIN:
                return "VIDEO_PROTUNE_ISO_MIN";
            case VIDEO_PROTUNE_ISO_MODE:
                return "VIDEO_PROTUNE_ISO_MODE";
            case VIDEO_PROTUNE_SHARPNESS:
                return "VIDEO_PROTUNE_SHARPNESS";
            case VIDEO_PROTUNE_WHITE_BALANCE:
                return "VIDEO_PROTUNE_WHITE_BALANCE";
            case VIDEO_RESOLUTION:
                return "VIDEO_RESOLUTION";
            case VIDEO_SPOT_METER:
                return "VIDEO_SPOT_METER";
            case VIDEO_TIMELAPSE_RATE:
                return "VIDEO_TIMELAPSE_RATE";

            // Any non-null string that equals none of the codes lands here, such as negative
            // numbers, numbers above the largest declared code "104", text, or UNKNOWN itself. So
            // the method does not throw for non-null input.
            default:
                return UNKNOWN;
        }
    }

    /**
     * Value has SOURCE retention and no members, so it is absent from class files and cannot be
     * found through reflection at runtime. It can only mark code for readers or source-level
     * tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {

    }

}
