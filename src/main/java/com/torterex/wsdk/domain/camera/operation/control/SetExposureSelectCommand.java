/*
 * Builds a live-view exposure-mode URL from a mode and an x and y percentage, then sends it over
 * the GpControl HTTP sender. Only x and y are clamped to 0 to 100; the mode is sent as given.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Command used to set the exposure select of the camera
 *
 */
public class SetExposureSelectCommand extends CameraCommandBase {
    /**
     * Source retention only, so the annotation has no effect at run time and does not restrict
     * which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode { }

    public static final int MODE_NONE = 0;
    public static final int MODE_AUTO = 1;
    public static final int MODE_ISO_LOCK = 2;

    private static final String GPCONTROL = "/command/liveview/exposure_mode";
    private final @Mode int mMode;
    private final int mXpercent;
    private final int mYpercent;

    /**
     * @param mode use MODE_NONE = 0, MODE_AUTO = 1, MODE_ISO_LOCK = 2
     * @param x percent 0-100
     * @param y percent 0-100
     */
    public SetExposureSelectCommand(int mode, int x, int y) {
        // The mode is stored unchanged, while x and y pass through validate.
        mMode = mode;
        mXpercent = validate(x);
        mYpercent = validate(y);
    }

    public CameraCommandResult execute(GpControlHttpCommandSender commandSender) {
        // For example, mode 1 with x 50 and y 120 gives
        // "/command/liveview/exposure_mode?mode=1&x=50&y=100".
        String url = GPCONTROL + "?mode=" + mMode + "&x=" + mXpercent + "&y=" + mYpercent;
        return new CameraCommandResult<>(commandSender.sendCommand(url));
    }

    /**
     * Clamps a percentage to 0 to 100; for example, -3 gives 0, and values already in range are
     * returned unchanged.
     */
    private int validate(int p) {
        if (p < 0) {
            return 0;
        } else if (p > 100) {
            return 100;
        }
        return p;
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_EXPOSURE_SELECT_SET";
    }
}
