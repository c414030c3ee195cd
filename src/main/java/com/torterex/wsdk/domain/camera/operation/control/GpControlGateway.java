package com.torterex.wsdk.domain.camera.operation.control;

import android.util.Pair;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.ICameraModeMapper;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

/**
 * Gateway for controlling the camera: power, shutter, mode, HiLight tag and live preview.
 * <p>
 * A command goes to the URL the camera declared for its key in its settings JSON
 * ({@link GoProCamera#getCommandUrl(String)}), or to the usual gpControl path when it declared
 * none; the command's parameters replace any query of that URL.
 */
public class GpControlGateway {

    private final GoProCamera mCamera;
    private final ICameraModeMapper mModeMapper;

    public GpControlGateway(GoProCamera camera, ICameraModeMapper modeMapper) {
        mCamera = camera;
        mModeMapper = modeMapper;
    }

    /**
     * Powers the camera on (wake-on-LAN or BLE reconnect) or off.
     */
    public CameraCommandResult<Void> sendPower(boolean on) {
        return mCamera.process(new CameraPowerCommand(on));
    }

    /**
     * Starts (true) or stops (false) the capture in the current mode.
     */
    public CameraCommandResult<Void> setShutter(boolean on) {
        return send(mCamera, "GPCAMERA_SHUTTER", "/gp/gpControl/command/shutter", "?p=" + (on ? 1 : 0));
    }

    /**
     * Switches the camera to the mode. The camera's mode map gives its mode and sub-mode numbers;
     * a mode without a sub-mode number is set with the mode command alone.
     */
    public CameraCommandResult<Void> changeCameraMode(CameraModes mode) {
        final Pair<Integer, Integer> modeValue = mModeMapper.getModeValue(mode);
        if (modeValue.first < 0) {
            return new CameraCommandResult<>("The camera has no mode " + mode);
        }
        if (modeValue.second < 0) {
            return send(mCamera, "GPCAMERA_MODE", "/gp/gpControl/command/mode", "?p=" + modeValue.first);
        }
        return send(mCamera, "GPCAMERA_SUBMODE", "/gp/gpControl/command/sub_mode",
                "?mode=" + modeValue.first + "&sub_mode=" + modeValue.second);
    }

    /**
     * Tags a HiLight moment in the clip being recorded.
     */
    public CameraCommandResult<Void> hiLightMoment() {
        return send(mCamera, "GPCAMERA_TAG_MOMENT", "/gp/gpControl/command/storage/tag_moment", "");
    }

    /**
     * Starts (restarts) or stops the live preview stream of the camera.
     */
    @SuppressWarnings("unchecked")
    public CameraCommandResult<Void> setPreviewEnabled(GoProCamera camera, boolean enabled) {
        return camera.process(new PreviewWithVariableLengthCommand(enabled));
    }

    /**
     * Sends a gpControl command under its key: to the URL the camera declares for it, else to the
     * default one, with this command's parameters.
     */
    public static CameraCommandResult<Void> send(GoProCamera camera, String commandKey, String defaultUrl,
            String parameters) {
        String url = camera.getCommandUrl(commandKey);
        // getCommandUrl answers the key itself for a command the camera does not list, and null
        // for one it lists without a URL
        if (url == null || commandKey.equals(url)) {
            url = defaultUrl;
        }
        // the parameters are this command's own, so a query in the declared URL is left out
        final int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return camera.process(new GpControlUrlCommand(commandKey, url + parameters));
    }

    /**
     * Sends one full gpControl path under a command key.
     */
    private static class GpControlUrlCommand extends CameraCommandBase<Void> {

        private final String mCommandKey;
        private final String mPath;

        GpControlUrlCommand(String commandKey, String path) {
            mCommandKey = commandKey;
            mPath = path;
        }

        @Override
        public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
            return new CameraCommandResult<>(commandSender.sendToBoss(mPath));
        }

        @Override
        public String getCommandKey() {
            return mCommandKey;
        }
    }
}
