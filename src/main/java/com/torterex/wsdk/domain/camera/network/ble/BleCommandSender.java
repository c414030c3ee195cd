/*
 * Sends commands to a camera over BLE and turns each reply into a BleCommandResult. process hands
 * the ICameraCommand this sender, and the command calls back into one of the typed send methods.
 * Each send method picks a service, a write characteristic and a read characteristic, encodes the
 * payload into a BlePacket, wraps it in a GATT request and blocks on
 * Wireless20Device.executeRequestAndWait. Protobuf-style sends add a feature and command id header
 * and match the reply by those ids. Legacy sends carry raw bytes and match the reply by packet
 * counter. Static helpers build SetSetting payloads and parse status id strings.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.util.Log;

import com.torterex.common.GPByteUtils;
import com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumFeatureId;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.sender.CommandConfig;
import com.torterex.wsdk.domain.camera.sender.ICameraCommandSender;

import java.util.Locale;
import java.util.UUID;

/**
 * Implementation of CameraCommandSender for a BLE connection
 */
public class BleCommandSender implements ICameraCommandSender {
    private static final String TAG = BleCommandSender.class.getSimpleName();
    /**
     * Bitwise OR of the two BleConfig flags: true if either is true. Both are false there, so this
     * is false.
     */
    private static final boolean DEBUG_LOG_COMMAND_SENDER = BleConfig.DEBUG_LOG | BleConfig.DEBUG_LOG_COMMAND_SENDER;

    /**
     * Set once in the constructor. Every send method goes through this device.
     */
    private final Wireless20Device mWireless20Device;

    public Wireless20Device getDevice() { return mWireless20Device; }

    @Override
    public void restartCommandSender() {
        // no op
    }

    @Override
    public void finish() {

    }

    public BleCommandSender(final Wireless20Device device) {
        // A null device is replaced by Wireless20Device.EMPTY, so this field is never null and
        // later calls can dereference it without a check.
        mWireless20Device = (device != null) ? device : Wireless20Device.EMPTY;
    }

    /**
     * Double dispatch: the command picks which typed send method to call on this sender, so the
     * sender needs no per-command switch.
     */
    @Override
    public CameraCommandResult process(final ICameraCommand command) {
        // let the ICameraCommand implementation handle the execution call
        return command.execute(this);
    }

    @Override
    public boolean isCommandSupported(String key) {
        // Support is decided by the static BLE command list in CommandConfig alone, not by the
        // connection or camera state.
        return CommandConfig.getBleSupportedCommands().contains(key);
    }

    @Override
    public boolean isCommandAvailable(String key) {
        // On BLE, an available command is just a supported one; no runtime condition is consulted.
        return isCommandSupported(key);
    }

    public BleCommandResult sendWirelessManagementCommand(final String cmdName,
                                                          final int cmdId,
                                                          final byte[] data,
                                                          final int expectedRspCmdId) {
        // Differs from sendNetworkManagementCommand only in feature id (3 here, 2 there). Both go
        // to the CM service's Command and CommandResponse characteristics.
        return sendCameraManagementCommand(cmdName,
                3,
                cmdId,
                data,
                expectedRspCmdId);
    }

    public BleCommandResult sendNetworkManagementCommand(final String cmdName,
                                                         final int cmdId,
                                                         final byte[] data,
                                                         final int expectedRspCmdId) {
        return sendCameraManagementCommand(cmdName,
                2,
                cmdId,
                data,
                expectedRspCmdId);
    }

    public BleCommandResult sendWsdkCommand(final String cmdName,
                                            final int cmdId,
                                            final byte[] data,
                                            final int expectedRspCmdId) {
        // The command goes to the CP service's Command characteristic with the
        // WSDK_FID_COMMAND_HIGH feature id. The reply is read from CommandResponse and must carry
        // expectedRspCmdId.
        return sendProtobufCommand(cmdName,
                BleConstants.BleServices.GoProCP.getUuid(),
                BleConstants.GoProCpChars.Command.getUuid(),
                BleConstants.GoProCpChars.CommandResponse.getUuid(),
                WSDK_EnumFeatureId.WSDK_FID_COMMAND_HIGH.getValue(),
                cmdId,
                data,
                expectedRspCmdId);
    }

    public BleCommandResult sendWsdkSettingCommand(final String cmdName,
                                                   final int cmdId,
                                                   final byte[] data,
                                                   final int expectedRspCmdId) {
        // Same flow as sendWsdkCommand, but through the SetSetting and SetSettingResponse
        // characteristics with the WSDK_FID_SETTING_HIGH feature id.
        return sendProtobufCommand(cmdName,
                BleConstants.BleServices.GoProCP.getUuid(),
                BleConstants.GoProCpChars.SetSetting.getUuid(),
                BleConstants.GoProCpChars.SetSettingResponse.getUuid(),
                WSDK_EnumFeatureId.WSDK_FID_SETTING_HIGH.getValue(),
                cmdId,
                data,
                expectedRspCmdId);
    }

    public BleCommandResult sendWsdkQueryCommand(final String cmdName,
                                                 final int cmdId,
                                                 final byte[] data,
                                                 final int expectedRspCmdId) {
        // Queries use the QueryRequest and QueryResponse characteristics; the reply is matched on
        // this feature id and expectedRspCmdId.
        final int featureId = WSDK_EnumFeatureId.WSDK_FID_QUERY_HIGH.getValue();

        // trailing wsdk packet
        return sendProtobufCommand(cmdName,
                BleConstants.BleServices.GoProCP.getUuid(),
                BleConstants.GoProCpChars.QueryRequest.getUuid(),
                BleConstants.GoProCpChars.QueryResponse.getUuid(),
                featureId,
                cmdId,
                data,
                expectedRspCmdId);
    }

    /**
     * Does two jobs: it is the placeholder feature and command id in the header-less query below,
     * and the value toStatusId returns when a string does not parse.
     */
    static final private int INVALID_STATUS_ID = -1;

    /**
     * Header-less variant: Encoder(false) adds no feature or command id, and the reply is not
     * matched by ids. The raw query bytes in data make up the whole payload, split into packets of
     * at most 20 bytes.
     */
    public BleCommandResult sendWsdkQueryCommand(final String cmdName, final byte[] data) {
        // trailing wsdk packet
        BlePacket packetToWrite = new BlePacket.Encoder(false)
                .setMaxPacketLength(20)
                .setData(data)
                .encode();

        // setup initial transaction parameters
        BleGattWriteAndGetResultRequest request;
        request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType(cmdName)
                .setUUIDs(
                        BleConstants.BleServices.GoProCP.getUuid(),
                        BleConstants.GoProCpChars.QueryRequest.getUuid(),
                        BleConstants.GoProCpChars.QueryResponse.getUuid())
                .setPacket(packetToWrite)
                .setResponseUsesFeatureAndCommandId(false, INVALID_STATUS_ID, INVALID_STATUS_ID)
                .build();
        // send command and wait for confirmation
        BleGattResult response = mWireless20Device.executeRequestAndWait(request);

        // The device's own error code and message are passed through in the result.
        if (! response.isSuccess()) {
            BleCommandResult result = new BleCommandResult.Builder()
                    .setError(response.getErrorCode(),
                            "BLE command " + cmdName + " failed: " + response.getErrorMessage())
                    .build();
            Log.e(TAG, "sendWsdkLegacyQueryCommand: " + result.ErrorMessage);
            return result;
        }

        // A successful request can still yield no packet; that case gets error code -202.
        BlePacket packetReceived = (BlePacket)response.getResultData();
        if (packetReceived == null) {
            BleCommandResult result = new BleCommandResult.Builder()
                    .setError(-202,
                            "BLE command " + cmdName + " returned no results.")
                    .build();
            Log.e(TAG, "sendWsdkLegacyQueryCommand: " + result.ErrorMessage);
            return result;
        }

        // The reassembled reply packet is handed back unparsed; the caller decodes it.
        return new BleCommandResult.Builder()
                .setSuccess(packetReceived)
                .build();
    }

    /**
     * Send the encoded bytes to the camera as a Control Command and return the result
     * @param cmdName       [in]  descriptive name of the command for logging
     * @param packet        [in]  bytes to send
     * @return              [out] response to the command
     */
    public BleCommandResult sendControlCommand(final String cmdName, final byte[] packet) {
        // Raw control bytes go to the CP Command characteristic through sendCommand, so the reply
        // is matched by the legacy packet counter rather than by feature and command ids.
        return sendCommand(
                cmdName,
                BleConstants.BleServices.GoProCP.getUuid(),
                BleConstants.GoProCpChars.Command.getUuid(),
                BleConstants.GoProCpChars.CommandResponse.getUuid(),
                packet);
    }

    /**
     * Package-private funnel for the CM service. The wireless and network wrappers only fix the
     * featureId.
     */
    BleCommandResult sendCameraManagementCommand(final String cmdName,
                                                         final int featureId,
                                                         final int cmdId,
                                                         final byte[] data,
                                                         final int expectedRspCmdId) {
        return sendProtobufCommand(cmdName,
                BleConstants.BleServices.GoProCM.getUuid(),
                BleConstants.GoProCmChars.Command.getUuid(),
                BleConstants.GoProCmChars.CommandResponse.getUuid(),
                featureId,
                cmdId,
                data,
                expectedRspCmdId);
    }

    /**
     * Steps run in a set order: connection check, then encoding (header plus data, at most 20
     * bytes per packet), then one blocking write-and-read. An error at any step ends the call with
     * a failed BleCommandResult, never an exception thrown here.
     */
    private BleCommandResult sendProtobufCommand(final String cmdName,
                                                        final UUID service,
                                                        final UUID writeLocation,
                                                        final UUID readLocation,
                                                        final int featureId,
                                                        final int cmdId,
                                                        final byte[] data,
                                                        final int expectedRspCmdId) {
        // A non-null result means not connected (-200). Returning it early means no request
        // reaches the device.
        final BleCommandResult checkConnectedResult = checkConnected(cmdName);
        if (null != checkConnectedResult) {
            return checkConnectedResult;
        }

        // trailing wsdk packet
        BlePacket packetToWrite = new BlePacket.Encoder(true)
                .setMaxPacketLength(20)
                .setFeatureId(featureId)
                .setCommandId(cmdId)
                .setData(data)
                .encode();

        // setup initial transaction parameters
        BleGattWriteAndGetResultRequest request;
        // Only a reply carrying this featureId and expectedRspCmdId completes the request.
        // expectedRspCmdId may differ from the cmdId that was sent.
        request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType(cmdName)
                .setUUIDs(service, writeLocation, readLocation)
                .setPacket(packetToWrite)
                .setResponseUsesFeatureAndCommandId(true, featureId, expectedRspCmdId)
                .build();

        // send command and wait for confirmation
        BleGattResult response = mWireless20Device.executeRequestAndWait(request);

        // Failure keeps the device's error code, unlike sendCommand, which always reports -202.
        if (! response.isSuccess()) {
            BleCommandResult result = new BleCommandResult.Builder()
                    .setError(response.getErrorCode(),
                                "BLE command " + cmdName + " failed: " + response.getErrorMessage())
                    .build();
            Log.e(TAG, "sendProtobufCommand: " + result.ErrorMessage);
            return result;
        }
        // The result data is cast to BlePacket; a null value is reported as -202 below.
        BlePacket packetReceived = (BlePacket)response.getResultData();
        if (packetReceived == null) {
            BleCommandResult result = new BleCommandResult.Builder()
                    .setError(-202,
                            "BLE command " + cmdName + " returned no results.")
                    .build();
            Log.e(TAG, "sendProtobufCommand: " + result.ErrorMessage);
            return result;
        }

        return new BleCommandResult.Builder()
                .setSuccess(packetReceived)
                .build();
    }

    /**
     * Legacy path: no feature or command header, and the request type is prefixed with "Command.".
     * The reply is paired with the request by the legacy packet counter, so both expected ids are
     * zero and ignored.
     */
    BleCommandResult sendCommand(final String cmdName,
                                        final UUID service,
                                        final UUID writeLocation,
                                        final UUID readLocation,
                                        final byte[] data) {
        final BleCommandResult checkConnectedResult = checkConnected(cmdName);
        if (null != checkConnectedResult) {
            return checkConnectedResult;
        }

        // trailing wsdk packet
        BlePacket packetToWrite = new BlePacket.Encoder(false)
                .setMaxPacketLength(20)
                .setData(data)
                .encode();

        // setup initial transaction parameters
        BleGattWriteAndGetResultRequest request;
        // Zero placeholders; with the first argument false they are not used for matching.
        final int expectedRspCmdId = 0;
        final int expectedRspFeatureId = 0;
        request = new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("Command." + cmdName)
                .setUUIDs(service, writeLocation, readLocation)
                .setPacket(packetToWrite)
                .setResponseUsesFeatureAndCommandId(false, expectedRspFeatureId, expectedRspCmdId)
                .setResponseUsesLegacyPacketCounter(true)
                .build();

        // send command and wait for confirmation
        BleGattResult response = mWireless20Device.executeRequestAndWait(request);

        // Any device failure is reported as -202 with the device message appended; the device's
        // error code is dropped.
        if (! response.isSuccess()) {
            BleCommandResult result = new BleCommandResult.Builder()
                    .setError(
                            -202,
                            "BLE response empty for command: " + cmdName + ": " + response.getErrorMessage())
                    .build();
            Log.e(TAG, "sendCommand: " + result.ErrorMessage);
            return result;
        }

        final BlePacket packetReceived = (BlePacket)response.getResultData();
        // Both a null packet and the BlePacket.NULL sentinel count as no reply and give -203,
        // which is returned without logging.
        if (packetReceived == BlePacket.NULL || packetReceived == null) {
            BleCommandResult result = new BleCommandResult.Builder()
                    .setError(-203, "invalid response from command " + cmdName)
                    .build();
            return result;
        }

        return new BleCommandResult.Builder()
                .setSuccess(packetReceived)
                .build();
    }


    /**
     * Returns null when connected, so callers must treat any non-null return as the failure to
     * hand back.
     */
    private BleCommandResult checkConnected(final String cmdName) {
        if (mWireless20Device == null || ! mWireless20Device.isConnected()) {
            BleCommandResult result = new BleCommandResult.Builder()
                    .setError(-200, "BLE not connected to send command: " + cmdName)
                    .build();
            Log.e(TAG, "checkConnected: "+ result.ErrorMessage);
            return result;
        }
        return null;
    }

    private static final String SETTING_ID_PREFIX = "/setting/";

    /**
     * Sends a SetSetting command to the camera.
     * @param data              [in]  value to send to set setting
     * @return  true if successful write, false if not.
     */
    public boolean sendSetSetting(final byte[] data) {
        // Reuses the connection check but reduces it to false, so the caller cannot tell
        // disconnection from a failed write.
        final BleCommandResult connectedResult = checkConnected("SetSetting");
        if (null != connectedResult) {
            return false;
        }

        BleGattWriteCharacteristicRequest request;
        // Write-only request with BleConfig's timeout (5000 ms); no response characteristic is
        // read, so success means only that the write completed.
        request = new BleGattWriteCharacteristicRequest.Builder()
                .setRequestType("SetSetting")
                .setTimeout(BleConfig.getRequestTimeoutMs())
                .setUUIDs(
                        BleConstants.BleServices.GoProCP.getUuid(),
                        BleConstants.GoProCpChars.SetSetting.getUuid())
                .setData(data)
                .build();

        BleGattResult result = mWireless20Device.executeRequestAndWait(request);

        boolean success = result.isSuccess();

        return success;
    }

    /**
     * Get the byte data for a setSetting command for a setting action with a value
     * @param actionName    [in]  setting action of the form "/setting/{id}"
     * @param value         [in]  value to write to setting
     * @return the bytes to send
     */
    public static byte[] getSettingCommandValue(final String actionName, final int value) {
        // Stays Integer.MIN_VALUE when the prefix is missing or the id fails to parse, and is
        // passed on to the int overload's range check.
        int settingId = Integer.MIN_VALUE;

        // Lowercasing with Locale.US makes the prefix match case-insensitive and keeps device
        // locale rules out of it (for example, Turkish dotted and dotless i).
        String lowerCaseActionName = actionName.toLowerCase(Locale.US);
        if (lowerCaseActionName.startsWith(SETTING_ID_PREFIX)) {
            try {
                // "/setting/12" gives 12; "/setting/12a" throws, and the sentinel is kept.
                settingId = Integer.parseInt(lowerCaseActionName.substring(SETTING_ID_PREFIX.length()));
            } catch (NumberFormatException e) {
                Log.e(TAG, "getSettingCommandValue: invalid settingId: " + lowerCaseActionName, e);
            }
        }

        return getSettingCommandValue(settingId, value);
    }

    /**
     * Returns null if settingId is outside one unsigned byte or if the value cannot be packed.
     * Otherwise it returns [len][settingId][size][value bytes], where len counts every byte after
     * itself.
     */
    public static byte[] getSettingCommandValue(final int settingId, final int value) {
        // The setting command consists of two start bytes:
        //  0. Length of the rest of the command
        //  1. The byte value of the setting (0-255)
        // then a series of key:value pairs specified as
        //  0. 1 Byte Key
        //  1. n Byte Value where n is returned in byte 0
        //
        // single field command: [len][setting_id][size][value]

        // validate inputs
        if (! GPByteUtils.canFitInOneUnsignedByte(settingId)) {
            Log.e(TAG, "getSettingsCommandValue: invalid settingId: " + settingId);
            return null;
        }

        // if we can fit in one byte, return the single field command as an optimization
        if (GPByteUtils.canFitInOneUnsignedByte(value)) {
            // Fast path, for example settingId 2 and value 5 give {3, 2, 1, 5}: three bytes follow
            // the length byte, and the value takes one byte.
            return new byte[] { 0x03, (byte)settingId, 0x01, (byte)value };
        }

        // determine the bytes needed to store the int. Will return null if
        // the packing fails.
        byte[] valueBytes = GPByteUtils.intToBytes(value, null);
        if (valueBytes == null) {
            // error occurred in determining bytes for value
            return null;
        }

        // generate command and copy into return value
        byte[] command = new byte[3 + valueBytes.length];
        // The length byte excludes itself: with a 2-byte value, the command is 5 bytes and byte 0
        // is 4.
        command[0] = (byte)(command.length - 1);
        command[1] = (byte) settingId;
        // The size byte tells the camera how many value bytes follow the key.
        command[2] = (byte) (valueBytes.length);
        System.arraycopy(valueBytes, 0, command, 3, valueBytes.length);
        return command;
    }

    /**
     * Returns true if the passed-in status id string matches the given status id.
     * @param statusIdString    [in]  status id as a string
     * @param actual            [in]  status id to compare
     * @return  true if actual equals the parsed status id
     */
    public static boolean isStatusId(final String statusIdString, final int actual) {
        // The string is parsed on every call; a string that fails to parse becomes
        // INVALID_STATUS_ID (-1) before the comparison.
        return (actual == BleCommandSender.toStatusId(statusIdString));
    }

    static int toStatusId(final String statusIdString) {
        int statusId;

        try {
            // Plain decimal parse: " 12" or "0x0C" throws and falls back to -1.
            statusId = Integer.parseInt(statusIdString);
        } catch (NumberFormatException e) {
            Log.w(TAG, "toSettingId(): invalid settingKey: " + statusIdString, e);
            statusId = INVALID_STATUS_ID;
        }

        return statusId;
    }

    /**
     * @param statusId status id to query
     * @return the GET STATUS request
     */
    public byte[] createGetStatusQuery(byte statusId) {
        // Two-byte request: the fixed opcode 0x13 followed by the status id.
        return new byte[] { 0x13, statusId };
    }

}
