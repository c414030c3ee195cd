package com.torterex.wsdk.domain.camera.constants;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Camera model strings.
 */
public class CameraModelStrings {

    /**
     * @exclude
     */
    @StringDef
            ({HERO_2, HERO_3_SHORES, HERO_3_BLACKS, HERO_3_TODOS, HERO_2_PLUS_WIFI, HERO_3_SHORES_REISSUE,
                    HERO_3_PLUS_ULUWATU, HERO_3_PLUS_BAWA, HERO_4_BACKDOOR, HERO_4_PIPE, HERO_4_BOLINAS,
                    HERO_4_HALEIWA, HERO_4_HIMALAYAS, HERO_4_ROCKY_POINT, HERO_5_STREAKY, HERO_5_MARGARET_RIVER,
                    SUPERBANK, HERO_6_CHOPES})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {
    }

    /**
     * HERO 2
     */
    public static final String HERO_2 = "HD2.01";


    /**
     * HERO 2+
     */
    public static final String HERO_2_PLUS_WIFI = "HD2.08";

    /**
     * HERO 3 White
     */
    public static final String HERO_3_SHORES = "HD3.01";

    /**
     * HERO 3 White (reissue)
     */
    public static final String HERO_3_SHORES_REISSUE = "HD3.09";

    /**
     * HERO 3 Silver
     */
    public static final String HERO_3_BLACKS = "HD3.02";

    /**
     * HERO 3 Black
     */
    public static final String HERO_3_TODOS = "HD3.03";

    /**
     * HERO 3+ Silver (aka "Uluwatu")
     */
    public static final String HERO_3_PLUS_ULUWATU = "HD3.10";

    /**
     * HERO 3+ Black (aka "Bawa")
     */
    public static final String HERO_3_PLUS_BAWA = "HD3.11";

    /**
     * HERO4 Silver (aka "Backdoor")
     */
    public static final String HERO_4_BACKDOOR = "HD4.01";

    /**
     * HERO4 Black (aka "Pipe")
     */
    public static final String HERO_4_PIPE = "HD4.02";

    /**
     * HERO (aka "Bolinas")
     */
    public static final String HERO_4_BOLINAS = "HD3.20";

    /**
     * HERO+ LCD (aka "HALEIWA")
     */
    public static final String HERO_4_HALEIWA = "HD3.21";

    /**
     * HERO+ (aka "HIMALAYAS")
     */
    public static final String HERO_4_HIMALAYAS = "HD3.22";

    /**
     * HERO4 Session (aka "Rocky Point")
     */
    public static final String HERO_4_ROCKY_POINT = "HX1.01";



    /**
     * HERO5 Black
     */
    public static final String HERO_5_STREAKY = "HD5.02";

    /**
     * HERO5 Session
     */
    public static final String HERO_5_MARGARET_RIVER = "HD5.03";

    /**
     * HERO6 Session
     */
    public static final String HERO_6_CHOPES = "HD6.01";

    /**
     * Fusion
     */
    public static final String SUPERBANK = "FS1.04";

    /**
     * Return a user readable version of this model string.
     * @param model Model string returned by a camera.
     * @return A more human readable version of the model string.
     * If the model is not known, "Unknown" is output.
     *
     * @TAGS GoProCamera_Metadata_Get
     */
    public static final String toDisplayString(String model) {
        // Matching is exact and case-sensitive on the camera's model string, and a null model
        // throws NullPointerException from the String switch. These strings are not the integer
        // ids in CameraModel, and the prefix does not follow the constant name: HERO_4_BOLINAS is
        // "HD3.20".
        switch (model) {
            case HERO_2:
                return DISPLAY_HERO_2;

            // The original and the reissue HERO3 White strings both show as "Hero3 White".
            case HERO_3_SHORES:
            case HERO_3_SHORES_REISSUE:
                return DISPLAY_HERO_3_SHORES;
            case HERO_3_BLACKS:
                return DISPLAY_HERO_3_BLACKS;
            case HERO_3_TODOS:
                return DISPLAY_HERO_3_TODOS;

            case HERO_2_PLUS_WIFI:
                return DISPLAY_HERO_2_PLUS_WIFI;

            case HERO_3_PLUS_ULUWATU:
                return DISPLAY_HERO_3_PLUS_ULUWATU;
            case HERO_3_PLUS_BAWA:
                return DISPLAY_HERO_3_PLUS_BAWA;

            case HERO_4_BACKDOOR:
                return DISPLAY_HERO_4_BACKDOOR;
            case HERO_4_BOLINAS:
                return DISPLAY_HERO_4_BOLINAS;
            case HERO_4_HALEIWA:
                return DISPLAY_HERO_4_HALEIWA;
            case HERO_4_HIMALAYAS:
                return DISPLAY_HERO_4_HIMALAYAS;

            case HERO_4_PIPE:
                return DISPLAY_HERO_4_PIPE;
            case HERO_4_ROCKY_POINT:
                return DISPLAY_HERO_4_ROCKY_POINT;

            case HERO_5_STREAKY:
                return DISPLAY_HERO_5_STREAKY;
            case HERO_5_MARGARET_RIVER:
                return DISPLAY_HERO_5_MARGARET_RIVER;

            case SUPERBANK:
                return DISPLAY_SUPERBANK;

            case HERO_6_CHOPES:
                return DISPLAY_HERO_6_CHOPES;
            // Any string not listed here, including an empty one, gives "Unknown" rather than
            // null, so callers can display the result directly.
            default:
                return "Unknown";
        }

    }

    /**
     * Is this a Hero5 model?
     * @TAGS GoProCamera_CameraModel
     * @param model Model string returned by a camera.
     * @return true if the model string is a hero5 model.
     */
    public static boolean isHero5Model(String model) {
        // Called on the argument, so a null model throws NullPointerException instead of returning
        // false. Only "HD5.02" and "HD5.03" match; later models such as "HD6.01" return false.
        return model.equals(HERO_5_MARGARET_RIVER) || model.equals(HERO_5_STREAKY);
    }


    /**
     * These are compile-time constants, so the switch above can use them even though they are
     * declared after it.
     */
    private static final String DISPLAY_HERO_2 = "Hero2";
    private static final String DISPLAY_HERO_3_SHORES = "Hero3 White";
    private static final String DISPLAY_HERO_3_SHORES_REISSUE = DISPLAY_HERO_3_SHORES;
    private static final String DISPLAY_HERO_3_BLACKS = "Hero3 Silver";
    private static final String DISPLAY_HERO_3_TODOS = "Hero3 Black";
    private static final String DISPLAY_HERO_2_PLUS_WIFI = "Hero2 Plus";
    private static final String DISPLAY_HERO_3_PLUS_ULUWATU = "Hero3+ Silver";
    private static final String DISPLAY_HERO_3_PLUS_BAWA = "Hero3+ Black";
    private static final String DISPLAY_HERO_4_HALEIWA = "Hero+ LCD";
    private static final String DISPLAY_HERO_4_HIMALAYAS = "Hero+";
    private static final String DISPLAY_HERO_4_BOLINAS = "Hero";
    private static final String DISPLAY_HERO_4_BACKDOOR = "Hero4 Silver";
    private static final String DISPLAY_HERO_4_PIPE = "Hero4 Black";
    private static final String DISPLAY_HERO_4_ROCKY_POINT = "Hero4 Session";
    private static final String DISPLAY_HERO_5_STREAKY = "Hero5 Black";
    private static final String DISPLAY_HERO_5_MARGARET_RIVER = "Hero5 Session";
    private static final String DISPLAY_HERO_6_CHOPES = "Hero6 Session";
    private static final String DISPLAY_SUPERBANK = "Fusion";


}
