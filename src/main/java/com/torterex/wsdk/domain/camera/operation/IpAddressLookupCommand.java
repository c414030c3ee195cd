package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * Answers the IP address the Wi-Fi sender reaches the camera at. Nothing is sent to the camera.
 */
public class IpAddressLookupCommand extends CameraCommandBase<String> {

    @Override
    public CameraCommandResult<String> execute(GpControlHttpCommandSender commandSender) {
        return new CameraCommandResult<>(true, commandSender.getIpAddress());
    }

    @Override
    public CameraCommandResult<String> execute(LegacyCameraCommandSender commandSender) {
        return new CameraCommandResult<>(true, commandSender.getIpAddress());
    }

    @Override
    public String getCommandKey() {
        return "LOCAL_WIFI";
    }
}
