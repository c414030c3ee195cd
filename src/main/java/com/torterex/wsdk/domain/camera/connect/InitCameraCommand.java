/*
 * Runs camera initialization as a command on either transport. Each execute overload builds a new
 * helper for its sender type from the stored context and label lookup, and toResult wraps whatever
 * definition comes back.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;

import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;

/**
 * First command on a new connection: reads the camera's info and settings and builds its
 * CameraDefinition, over Wi-Fi (gpControl) or over BLE. Fails when no definition could be built.
 */
public class InitCameraCommand extends CameraCommandBase<CameraDefinition> {

    private final Context mContext;
    private final ILabelLookup mLabelLookup;

    public InitCameraCommand(Context context, ILabelLookup labelLookup) {
        mContext = context;
        mLabelLookup = labelLookup;
    }

    @Override
    public CameraCommandResult<CameraDefinition> execute(GpControlHttpCommandSender sender) {
        // A new helper per call, so no fetch state carries over from an earlier run.
        return toResult(new InitHelperGpControl(mContext, mLabelLookup).fetchCameraDefinition(sender));
    }

    @Override
    public CameraCommandResult<CameraDefinition> execute(BleCommandSender sender) {
        return toResult(new InitHelperBle(mContext, mLabelLookup).fetchCameraDefinition(sender));
    }

    @Override
    public String getCommandKey() {
        return "LOCAL_INIT_CAMERA";
    }

    private static CameraCommandResult<CameraDefinition> toResult(CameraDefinition definition) {
        // Success means only that a definition came back; a helper that gives up yields (false,
        // null), and the caller sees the same null through the result.
        return new CameraCommandResult<>(definition != null, definition);
    }
}
