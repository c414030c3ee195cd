package com.torterex.wsdk.domain.camera;

/**
 * Reads a camera's battery statuses: status 2 is the coarse level (0 empty, 1 low, 2 half,
 * 3 full, 4 charging; -1 until reported) and status 70 the level in percent (-1 when the camera
 * does not report it).
 */
class CameraBatteryHelper {

    private static final int LEVEL_FULL = 3;
    private static final int LEVEL_CHARGING = 4;
    /**
     * Coarse levels at or below this count as low.
     */
    private static final int LEVEL_LOW = 1;

    private final GoProCamera mCamera;

    CameraBatteryHelper(GoProCamera camera) {
        mCamera = camera;
    }

    /**
     * @return the coarse level 0..3 (charging reads as full), or -1 before the camera reports one
     */
    int getCameraBatteryLevel() {
        int raw = mCamera.getCameraBatteryLevelRaw();
        return raw > LEVEL_FULL ? LEVEL_FULL : raw;
    }

    /**
     * @return the percentage the camera reports; for a camera without one, the coarse level as a
     * share of full (0, 33, 66, 100); -1 when neither is known
     */
    int getCameraBatteryLevelPercentage() {
        int percent = mCamera.getCameraBatteryLevelFineGrained();
        if (percent >= 0) {
            return percent;
        }
        int level = getCameraBatteryLevel();
        return level >= 0 ? level * 100 / LEVEL_FULL : -1;
    }

    boolean isCharging() {
        return mCamera.getCameraBatteryLevelRaw() == LEVEL_CHARGING;
    }

    /**
     * @return true for a reported coarse level of 0 or 1
     */
    boolean isCameraBatteryLow() {
        return isLow(getCameraBatteryLevel());
    }

    /**
     * @return true for a reported secondary (dual camera) level of 0 or 1
     */
    boolean isSecondaryCameraBatteryLow() {
        return isLow(mCamera.getSecondaryCameraBatteryLevel());
    }

    private static boolean isLow(int level) {
        return level >= 0 && level <= LEVEL_LOW;
    }
}
