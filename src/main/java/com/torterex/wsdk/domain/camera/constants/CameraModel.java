package com.torterex.wsdk.domain.camera.constants;

/**
 * Model integer values for GoPro Cameras.
 */
public class CameraModel {

    /**
     * HERO 2 camera model id
     * @TAGS GoProCamera_CameraModel
     */
    public static final int HERO_2 = 1;

    /**
     * SHORES camera model id, this value can represent a HERO 3 or HERO 3 White
     * @TAGS GoProCamera_CameraModel
     */
    public static final int HERO_3_SHORES = 2;

    /**
     * BLACKS camera model id, this is the HERO 3 Silver
     * @TAGS GoProCamera_CameraModel
     */
    public static final int HERO_3_BLACKS = 3;

    /**
     * TODOS camera model id, this is the HERO 3 Black.
     * @TAGS GoProCamera_CameraModel
     */
    public static final int HERO_3_TODOS = 4;

    /**
     * ULUWATU camera model id, this is the HERO 3 Plus Silver.
     * @TAGS GoProCamera_CameraModel
     */
    public static final int HERO_3_PLUS_ULUWATU = 10;

    /**
     * BAWA is the correct camera model id for a HERO 3+ Black Edition camera.
     * @TAGS GoProCamera_CameraModel
     */
    public static final int HERO_3_PLUS_BAWA = 11;

    /**
     * BACKDOOR is the correct HERO4 Silver camera model id
     * @TAGS GoProCamera_CameraModel_Hawaii
     */
    public static final int HERO_4_BACKDOOR = 12;
    /**
     * PIPE is the correct HERO4 Black camera model id
     * @TAGS GoProCamera_CameraModel_Hawaii
     */
    public static final int HERO_4_PIPE = 13;
    /**
     * BOLINAS is the correct HERO camera model id
     */
    public static final int HERO_4_BOLINAS = 14;
    /**
     * HALEIWA is the correct HERO+ LCD camera model id
     */
    public static final int HERO_4_HALEIWA = 15;

    /**
     * The HERO4 Session
     */
    public static final int HERO_4_ROCKY_POINT = 16;

    /**
     * STREAKY is the correct HERO5 Black camera model id
     * @TAGS GoProCamera_CameraModel_Michigan
     */
    public static final int HERO_5_STREAKY = 19;

    /**
     * HERO5 Session
     */
    public static final int HERO_5_MARGARET_RIVER = 21;

    /**
     * Fusion
     */
    public static final int SUPERBANK = 22;

    /**
     * HERO6
     */
    public static final int HERO_6_CHOPES = 24;



    /**
     * Is this a Hero3 camera?
     *
     * @param cameraModelId camera model id
     * @return true if model is a hero3 or hero3+.
     */
    public static boolean isHero3(int cameraModelId) {
        // HERO_2 (id 1) is not a HERO3, so only ids 2, 3, 4, 10 and 11 return true.
        switch (cameraModelId) {
            case HERO_3_BLACKS:
            case HERO_3_SHORES:
            case HERO_3_TODOS:
            case HERO_3_PLUS_ULUWATU:
            case HERO_3_PLUS_BAWA:
                return true;
            default:
                return false;
        }
    }

    /**
     * Is this a hero5 Camera?
     * @TAGS GoProCamera_CameraModel
     * @param cameraModelId camera model id
     * @return true if model is a hero5.
     */
    public static boolean isHero5(int cameraModelId) {
        // Matches exactly ids 19 and 21; HERO6 (24) and Fusion (22) are not HERO5 here.
        return cameraModelId == HERO_5_STREAKY || cameraModelId == HERO_5_MARGARET_RIVER;
    }

    /**
     * Is this a hero5 OR later Camera?
     * @TAGS GoProCamera_CameraModel
     * @param cameraModelId camera model id
     * @return true if the model id is at least that of the hero5 Black
     */
    public static boolean isHero5orLater(int cameraModelId) {
        // This is a range check, not a list: any id of 19 or more passes, so Fusion (22), HERO6
        // (24), the unlisted id 20 and any higher unknown id all count as "hero5 or later".
        return cameraModelId >= HERO_5_STREAKY;
    }
}
