/*
 * Sends the camera a set-client-info request over BLE and turns its answer into a result with no
 * data. The constructor only stores four values. execute logs all four, builds the request with
 * the third-party flag alone, encodes it and has the sender send it under the request ID while it
 * waits for the matching response ID. The gpControl and legacy senders fall back to the base class
 * and answer a failed "not supported" result.
 */
package com.torterex.wsdk.domain.camera.operation.internal.analytics;

import com.torterex.common.GPByteUtils;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumCmdId;
import com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_RequestSetClientInfo;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.CommandUtils;

/**
 * Tells the camera's analytics which kind of client is connected: over BLE it sends whether the
 * app is a third-party (developer program) app.
 */
public class SetClientInfoCommand extends CameraCommandBase<Void> {

    private static final String TAG = SetClientInfoCommand.class.getSimpleName();

    /**
     * The client type, id and package name appear only in the debug log below; the encoded request
     * carries only mIsThirdParty.
     */
    private final byte mClientType;
    private final byte[] mClientId;
    private final boolean mIsThirdParty;
    private final String mPackageName;

    public SetClientInfoCommand(byte clientType, byte[] clientId, boolean isThirdParty, String packageName) {
        mClientType = clientType;
        mClientId = clientId;
        mIsThirdParty = isThirdParty;
        mPackageName = packageName;
    }

    @Override
    public CameraCommandResult<Void> execute(BleCommandSender commandSender) {
        Log.d(TAG, "set client info: type=" + mClientType + ", id=" + GPByteUtils.dumpBytes(mClientId)
                + ", thirdParty=" + mIsThirdParty + ", package=" + mPackageName);
        final WSDK_RequestSetClientInfo request = new WSDK_RequestSetClientInfo.Builder()
                .developer_prog_accessory(mIsThirdParty)
                .build();
        // The raw answer of sendWsdkCommand goes to CommandUtils, which builds the returned
        // result; the same "SetClientInfo" label names the command in both calls.
        return CommandUtils.parseBleResultForResponseGeneric(commandSender.sendWsdkCommand("SetClientInfo",
                WSDK_EnumCmdId.WSDK_CMD_ID_REQUEST_SET_CLIENT_INFO.getValue(),
                request.encode(),
                WSDK_EnumCmdId.WSDK_CMD_ID_RESPONSE_SET_CLIENT_INFO.getValue()), "SetClientInfo");
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_ANALYTICS_SET_CLIENT_INFO";
    }
}
