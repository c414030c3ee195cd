/*
 * Tells the camera the app has powered up, over whichever transport runs the command:
 * CameraCommandBase dispatches to the execute overload that matches the sender. Over BLE it sends
 * an encoded WSDK system-notify-event request and checks the reply. Over HTTP it requests a fixed
 * URL. Neither path returns a payload.
 */
package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric;
import com.torterex.wsdk.domain.camera.network.dto.generic.ResponseGeneric;
import com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumCmdId;
import com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumSystemNotifyEvent;
import com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_RequestSetSystemNotifyEvent;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

public class AppPowerOnStartEventCommand extends CameraCommandBase<Void> {
    /**
     * The HTTP path sends this fixed path and query exactly as written; no part of it is built at
     * run time.
     */
    private static final String HTTP_SENDER_COMMAND_URL = "/command/system/notify_event?p=4";

    @Override
    public String getCommandKey() {
        return "GPCAMERA_APP_POWER_ON_START";
    }

    @Override
    public CameraCommandResult<Void> execute(final BleCommandSender sender) {
        // The request carries only the app-power-up event, and encode() below turns it into the
        // bytes handed to the BLE sender.
        final WSDK_RequestSetSystemNotifyEvent command = new WSDK_RequestSetSystemNotifyEvent.Builder()
                .notify_event(WSDK_EnumSystemNotifyEvent.WSDK_ACTIVITY_APP_POWER_UP)
                .build();
        // Both the request command id and the expected response command id go to the sender. The
        // reply is decoded with ResponseGeneric.ADAPTER, and the extra check below must also pass
        // for the call to count as a success.
        final CameraCommandResult<ResponseGeneric> result = CommandUtils.parseResult(sender.sendWsdkCommand("AppPowerOnStartEvent",
                                                                          WSDK_EnumCmdId.WSDK_CMD_ID_REQUEST_SET_SYSTEM_NOTIFY_EVENT.getValue(),
                                                                          command.encode(),
                                                                          WSDK_EnumCmdId.WSDK_CMD_ID_RESPONSE_SET_SYSTEM_NOTIFY_EVENT.getValue()),
                                                                ResponseGeneric.ADAPTER,
                                                                new CommandUtils.ExtraConditional<ResponseGeneric>() {
                                                                    @Override
                                                                    public boolean isSuccess(ResponseGeneric response) {
                                                                        // A reply that decodes but reports any result other
                                                                        // than RESULT_SUCCESS still counts as a failure.
                                                                        return (response.result == EnumResultGeneric.RESULT_SUCCESS);
                                                                    }
                                                                });
        // The parsed response is dropped; only the success flag and the error message carry over
        // into the Void result.
        return new CameraCommandResult<>(result.isSuccess(), (Void) null, result.getErrorMessage());
    }

    @Override
    public CameraCommandResult<Void> execute(final GpControlHttpCommandSender sender) {
        return new CameraCommandResult<>(sender.sendCommand(HTTP_SENDER_COMMAND_URL));
    }
}
