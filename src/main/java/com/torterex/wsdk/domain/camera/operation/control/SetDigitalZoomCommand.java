/*
 * Sets digital zoom by appending a percentage, clamped to 0 to 100 in the constructor, to a
 * GpControl HTTP command path and wrapping the sender's result.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Command to set the digital zoom.
 *
 */
public class SetDigitalZoomCommand extends CameraCommandBase<Void> {

    private final int mZoomLevel;

    /**
     * The value is clamped once here so execute never sends an out-of-range percentage; for
     * example, 150 becomes 100 and -5 becomes 0.
     */
    public SetDigitalZoomCommand(int zoomLevel) {
        if (zoomLevel <= 0) {
            mZoomLevel = 0;
        } else if (zoomLevel >= 100) {
            mZoomLevel = 100;
        } else {
            mZoomLevel = zoomLevel;
        }
    }

    @Override
    public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
        // For example, a level of 42 gives "/command/digital_zoom?range_pcnt=42".
        String url = GPCONTROL_START + mZoomLevel;
        return new CameraCommandResult<>(commandSender.sendCommand(url));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_DIGITAL_ZOOM_SET";
    }

    private static final String GPCONTROL_START = "/command/digital_zoom?range_pcnt=";

}
