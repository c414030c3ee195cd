package com.torterex.wsdk.domain.camera;

/**
 * Reads photo/video sub-mode settings that legacy cameras report only as setting values.
 */
public class SettingHelper {

    private SettingHelper() {
    }

    /**
     * @return true when the continuous-shot rate (setting 18) is set above 0, i.e. photo mode
     * shoots continuously rather than single shots
     */
    public static boolean isContinuousShotEnabled(GoProCamera camera) {
        return camera.getIntSetting(camera.getSettingUrl("18")) > 0;
    }

    /**
     * @return true when the video-plus-photo interval (setting 7) is set above 0 (0 = off)
     */
    public static boolean isPhotoPlusVideoEnabled(GoProCamera camera) {
        return camera.getIntSetting(camera.getSettingUrl("7")) > 0;
    }
}
