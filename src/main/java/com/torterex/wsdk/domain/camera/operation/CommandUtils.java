/*
 * Static helpers that turn raw BLE command results into CameraCommandResult values for the camera
 * command classes. parseResult decodes a protobuf payload with a Wire ProtoAdapter and can apply a
 * caller check to the decoded message. sendCameraControlCommand sends a control payload and
 * compares the reply byte for byte with an expected response. parseBleResultForResponseGeneric
 * decodes a ResponseGeneric and treats only RESULT_SUCCESS as success. In every helper, a
 * transport failure (IsSuccess false) short-circuits to a failed result that carries the BLE error
 * message, and no state is kept between calls.
 */
package com.torterex.wsdk.domain.camera.operation;

import android.util.Log;

import com.torterex.common.GPByteUtils;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandResult;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric;
import com.torterex.wsdk.domain.camera.network.dto.generic.ResponseGeneric;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;

public class CommandUtils {

    private static final String TAG = CommandUtils.class.getSimpleName();

    /**
     * Lets a caller judge whether a decoded message means success, on top of the BLE transfer
     * having succeeded.
     */
    public interface ExtraConditional<T> {
        boolean isSuccess(T t);
    }

    /**
     * Decodes the packet bytes only when the BLE transfer succeeded; a decode IOException becomes
     * a failed result with a parse error message instead of propagating.
     */
    public static <U> CameraCommandResult<U> parseResult(final BleCommandResult result, final ProtoAdapter<U> adapter, final ExtraConditional<U> conditional) {
        if (result.IsSuccess) {
            try {
                final U t = adapter.decode(result.Data.getData());
                if (conditional != null) {
                    // The decoded value is returned even when the conditional rejects it, so
                    // callers can inspect why it failed.
                    return new CameraCommandResult<>(conditional.isSuccess(t), t);
                } else {
                    return new CameraCommandResult<>(true, t);
                }

            } catch (IOException e) {
                // The raw bytes are dumped so that an unparseable reply can be inspected from the
                // log.
                Log.e(TAG, "parseResult: Unable to parse command result: " + e.getLocalizedMessage() + ", result=" + GPByteUtils.dumpBytes(result.Data.getData()));
                return new CameraCommandResult<>("error parsing camera response: " + e.getLocalizedMessage());
            }
        } else {
            Log.e(TAG, "parseResult: BLE command failed: ErrorCode=" + result.ErrorCode + ", ErrorMessage=" + result.ErrorMessage);
            return new CameraCommandResult<>(result.ErrorMessage);
        }

    }

    /**
     * Returns success only when the reply equals expectedResponse exactly; a payload that
     * GPByteUtils.isEmpty rejects is refused before anything is sent.
     */
    public static CameraCommandResult<Void> sendCameraControlCommand(final BleCommandSender commandSender, final String commandKey, final byte[] payload, final byte[] expectedResponse, final String description) {
        if (GPByteUtils.isEmpty(payload)) {
            final String error = "Invalid command: " + description;
            Log.w(TAG, "sendCameraControlCommand:" + error);
            return new CameraCommandResult<>(error);
        }
        BleCommandResult commandResult = commandSender.sendControlCommand(commandKey, payload);
        if (commandResult.IsSuccess) {
            final byte[] data = commandResult.Data.getData();
            // For example, the BLE power-off command sends {0x05} and expects {5, 0}; a reply of
            // {5, 1} fails here and is reported as "error code 1".
            if (GPByteUtils.bytesEqual(expectedResponse, data)) {
                Log.d(TAG, "Command successful: " + description);
                return new CameraCommandResult<>(true);
            } else {
                final String error;
                // The second reply byte is reported as the camera's error code, so a reply shorter
                // than two bytes is reported as no response instead.
                if (data != null && data.length >= 2) {
                    error = "Error executing command " + description + ": error code " + data[1];
                } else {
                    error = "Error executing command" + description + ": no response received.";
                }

                Log.w(TAG, "sendControlCommand: " + error);
                Log.w(TAG, GPByteUtils.dumpBytes(data));
                return new CameraCommandResult<>(error);
            }
        } else {
            Log.w(TAG, "sendCameraControlCommand:" + commandResult.ErrorMessage);
            return new CameraCommandResult<>(commandResult.ErrorMessage);
        }
    }

    /**
     * Returns an empty string for a successful result, so callers get no null and can use the
     * value directly.
     */
    public static String toCameraCommandResultErrorMessage(final BleCommandResult result) {
        return result.IsSuccess ? "" : "BLEError: " + result.ErrorCode + ": " + result.ErrorMessage;
    }

    /**
     * Success needs the BLE transfer to succeed, the payload to decode as ResponseGeneric, and its
     * result to be RESULT_SUCCESS; each of the other outcomes returns a failure with its own
     * message.
     */
    public static CameraCommandResult<Void> parseBleResultForResponseGeneric(final BleCommandResult result, final String commandName) {
        Log.d(TAG, "parseBleResultForResponseGeneric:" + result.IsSuccess + ", " + result.ErrorCode);
        if (result.IsSuccess) {
            final BlePacket packet = result.Data;

            final byte[] response;
            if (packet != null) {
                response = packet.getData();
            } else {
                response = null;
            }

            ResponseGeneric responseGeneric;
            try {
                responseGeneric = ResponseGeneric.ADAPTER.decode(response);
            } catch (IOException ex) {
                Log.e(TAG, "error processing protobuf response", ex);
                // A null here sends control to the "Unable to parse response" branch below rather
                // than throwing.
                responseGeneric = null;
            }

            if (responseGeneric != null) {
                Log.d(TAG, "parseBleResultForResponseGeneric: response generic result=" + responseGeneric.toString() + ", " + responseGeneric.result);
                if (responseGeneric.result == EnumResultGeneric.RESULT_SUCCESS) {
                    return new CameraCommandResult<>(true);
                } else {
                    // Includes both the numeric value and the enum name of the camera's result so
                    // that the failure can be identified.
                    final String fail = "Command failed: error code " + responseGeneric.result.getValue() + ": " + responseGeneric.result.toString();
                    return new CameraCommandResult<>(fail);
                }
            } else {
                Log.e(TAG, "Failed to receive protobuf response");
                return new CameraCommandResult<>("Unable to parse response for " + commandName);
            }

        } else {
            Log.w(TAG, "parseBleResultForResponseGeneric: error " + result.ErrorMessage);
            return new CameraCommandResult<>(result.ErrorMessage);
        }
    }
}
