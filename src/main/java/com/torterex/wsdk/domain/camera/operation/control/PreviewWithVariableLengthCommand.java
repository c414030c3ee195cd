/*
 * Starts or stops the gpStream preview through the GpControl HTTP sender's sendToBoss call,
 * choosing the start or stop URL from the flag given at construction. The boolean from sendToBoss
 * is logged and wrapped as the command result. The legacy sender path always returns
 * CameraCommandResult.FAIL.
 */
package com.torterex.wsdk.domain.camera.operation.control;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Command used to enable/disable Hawaii preview with GpStream
 */

class PreviewWithVariableLengthCommand extends CameraCommandBase {

    private static final String TAG = PreviewWithVariableLengthCommand.class.getSimpleName();

    private final boolean mEnabled;

    public PreviewWithVariableLengthCommand(boolean enabled) {
        mEnabled = enabled;
    }

    public CameraCommandResult execute(GpControlHttpCommandSender commandSender) {
        String url;
        if (mEnabled) {
            url = GPCONTROL_START;
        } else {
            url = GPCONTROL_STOP;
        }

        // The sender's boolean is the only success signal; the start or stop URL and the result
        // are both logged.
        boolean result = commandSender.sendToBoss(url);
        Log.d(TAG, "set preview hawaii: " + url + ", result: " + result);
        return new CameraCommandResult<>(result);
    }

    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender commandSender) {
        // not supported over the legacy sender
        return CameraCommandResult.FAIL;
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_PREVIEW_V2";
    }

    /**
     * The start URL asks gpStream for proto_v2 and a restart, while the stop URL only sends stop.
     */
    private static final String GPCONTROL_START = "/gp/gpControl/execute?p1=gpStream&a1=proto_v2&c1=restart";
    private static final String GPCONTROL_STOP = "/gp/gpControl/execute?p1=gpStream&c1=stop";

}
