/*
 * Builds a CameraDefinition for a camera reached over BLE. It first reads the camera-info record,
 * retrying until one with a non-empty firmware version arrives. It then tries a cached settings
 * protobuf keyed by that firmware version, and otherwise downloads the compressed settings
 * document over BLE. Each decompressed stream is consumed once, so after a successful download the
 * same bytes are decompressed again to fill the cache. Failures never throw to the caller: they
 * are logged and CameraDefinition.EMPTY is returned.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torterex.common.GPByteUtils;
import com.torterex.common.GPStreamUtil;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleGattResult;
import com.torterex.wsdk.domain.camera.network.ble.BleGattWriteAndGetResultRequest;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.ble.BlePacketParser;
import com.torterex.wsdk.domain.camera.network.ble.Wireless20Device;
import com.torterex.wsdk.domain.camera.network.dto.settings.Settings;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.setting.parser.GsonSettingModels;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

public class InitHelperBle {
    public static final String TAG = InitHelperBle.class.getSimpleName();

    /**
     * Bounds both retry loops in fetchCameraDefinition, which use it differently: camera info gets
     * three tries, while the settings download gets up to four because its loop compares with <=.
     */
    private static final int JSON_FETCH_RETRIES = 3;

    private static final byte[] GET_SETTINGS_JSON_VERSION_COMMAND_BYTES = new byte[]{58};
    private static final byte[] GET_SETTINGS_JSON_COMMAND_BYTES = new byte[]{59};
    private static final byte[] GET_CAMERA_INFO_COMMAND_BYTES = new byte[]{60};

    private final Context mContext;
    private final ILabelLookup mLabelLookup;
    private final CameraDefinitionHelper mDefinitionHelper;

    public InitHelperBle(Context context, ILabelLookup labelLookup) {
        // Stores the application context rather than the one passed in, so this helper does not
        // keep a shorter-lived context alive.
        mContext = context.getApplicationContext();
        mLabelLookup = labelLookup;
        mDefinitionHelper = new CameraDefinitionHelper();
    }

    /**
     * Unwraps the sender to its device and delegates to the package-level overload, which holds
     * all the logic.
     */
    public CameraDefinition fetchCameraDefinition(BleCommandSender bleCommandSender) {
        return fetchCameraDefinition(bleCommandSender.getDevice());
    }

    /**
     * Sends the settings command as one packet and blocks until the response arrives. The result
     * is never null: a failed exchange or a response with no data both yield an empty array, which
     * getSettingsJsonUncompressedStream then maps to a null stream.
     */
    byte[] getJsonSettingsCompressedBytes(final Wireless20Device connection) {
        // build request
        final BlePacket requestPacket = new BlePacket.Encoder(false).setMaxPacketLength(20)
                .setData(GET_SETTINGS_JSON_COMMAND_BYTES).encode();
        // The command is written to the command characteristic and the reply is read from the
        // command-response characteristic. The reply is matched by the legacy packet counter
        // rather than by feature and command IDs.
        final BleGattResult exchangeResult = connection.executeRequestAndWait(new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("GetSettingsJson")
                .setUUIDs(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.Command.getUuid(), BleConstants.GoProCpChars.CommandResponse.getUuid())
                .setPacket(requestPacket)
                .setResponseUsesFeatureAndCommandId(false, 0, 0)
                .setResponseUsesLegacyPacketCounter(true)
                .build());
        if (!exchangeResult.isSuccess()) {
            Log.w(TAG, "getSettingsJson: error getting JSON settings: " + exchangeResult.getErrorMessage());
            return GPByteUtils.EMPTY_BYTES;
        } else {
            final BlePacket jsonResponsePacket = (BlePacket) exchangeResult.getResultData();
            return (jsonResponsePacket.getData() == null) ? GPByteUtils.EMPTY_BYTES : jsonResponsePacket.getData();
        }
    }
    /**
     * Always returns a CameraInfo object, possibly only partly filled. Each failure logs and
     * returns whatever fields were set so far, and the caller treats an empty firmware_version as
     * a failed read.
     */
    GsonSettingModels.CameraInfo getCameraInfo(Wireless20Device connection) {
        GsonSettingModels.CameraInfo cameraInfo = new GsonSettingModels.CameraInfo();
        // build request
        BlePacket requestPacket = new BlePacket.Encoder(false).setMaxPacketLength(20)
                .setData(GET_CAMERA_INFO_COMMAND_BYTES).encode();
        BleGattResult exchangeResult = connection.executeRequestAndWait(new BleGattWriteAndGetResultRequest.Builder()
                .setRequestType("GetCameraInfo")
                .setUUIDs(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.Command.getUuid(), BleConstants.GoProCpChars.CommandResponse.getUuid())
                .setPacket(requestPacket)
                .setResponseUsesFeatureAndCommandId(false, 0, 0)
                .setResponseUsesLegacyPacketCounter(true)
                .build());
        if (!exchangeResult.isSuccess()) {
            Log.w(TAG, "getCameraInfo: error getting camera info");
            return cameraInfo;
        }
        byte[] value = ((BlePacket) exchangeResult.getResultData()).getData();
        // Requires more than two bytes, with the second byte equal to zero, before parsing starts.
        // For example, a reply of {x, 1, ...} is rejected here.
        if (GPByteUtils.isEmpty(value) || value.length <= 2 || value[1] != 0) {
            Log.w(TAG, "getCameraInfo: invalid camera info result");
            return cameraInfo;
        }
        // Each parse() call moves to the next field of the reply, so the fields must be read in
        // exactly this order.
        BlePacketParser parser = new BlePacketParser(value, 0, false);
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse model number");
            return cameraInfo;
        }
        cameraInfo.model_number = GPByteUtils.getIntFromUnsignedBytes(value, parser.getValueOffset(), parser.getValueLength(), -1, true);
        // This parse only steps past the model-name field; its value is not stored, but skipping
        // it keeps the later fields aligned.
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse model name");
            return cameraInfo;
        }
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse board type");
            return cameraInfo;
        }
        cameraInfo.board_type = GPByteUtils.getStringFromBytes(value, parser.getValueOffset(), parser.getValueLength(), "");
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse firmware version");
            return cameraInfo;
        }
        cameraInfo.firmware_version = GPByteUtils.getStringFromBytes(value, parser.getValueOffset(), parser.getValueLength(), "");
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse serial number");
            return cameraInfo;
        }
        cameraInfo.serial_number = GPByteUtils.getStringFromBytes(value, parser.getValueOffset(), parser.getValueLength(), "");
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse ssid");
            return cameraInfo;
        }
        cameraInfo.ap_ssid = GPByteUtils.getStringFromBytes(value, parser.getValueOffset(), parser.getValueLength(), "");
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse ap mac");
            return cameraInfo;
        }
        cameraInfo.ap_mac = GPByteUtils.getStringFromBytes(value, parser.getValueOffset(), parser.getValueLength(), "");
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse ap has default credentials");
            return cameraInfo;
        }
        // The flag is read as an unsigned integer that defaults to 0 and is stored as its decimal
        // string, such as "1".
        cameraInfo.ap_has_default_credentials = String.valueOf(GPByteUtils.getIntFromUnsignedBytes(value, parser.getValueOffset(), parser.getValueLength(), 0, true));
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse capabilities");
            return cameraInfo;
        }
        // Steps past the capabilities field so that the next parse lands on the lens count.
        if (!parser.parse()) {
            Log.w(TAG, "Unable to parse lens count");
            return cameraInfo;
        }
        cameraInfo.lens_count = GPByteUtils.getIntFromUnsignedBytes(value, parser.getValueOffset(), parser.getValueLength(), -1, true);
        return cameraInfo;
    }

    CameraDefinition fetchCameraDefinition(Wireless20Device connection) {
        CameraDefinition camera = CameraDefinition.EMPTY;
        GZIPInputStream stream = null;
        byte[] jsonCompressedBytes = null;
        GsonSettingModels.CameraInfo cameraInfo = null;
        // getCameraInfo never returns null, so the loop ends early only when a reply carries a
        // firmware version. With three empty replies, cameraInfo stays null and EMPTY is returned.
        for (int attempts = 0; attempts < JSON_FETCH_RETRIES && cameraInfo == null; attempts++) {
            cameraInfo = getCameraInfo(connection);
            if (TextUtils.isEmpty(cameraInfo.firmware_version)) {
                // don't accept the camera info if it has an empty firmware version
                cameraInfo = null;
            }
        }
        if (cameraInfo == null) {
            Log.w(TAG, "fetchCameraDefinition: unable to fetch camera info with BLE");
            return camera;
        }
        // The Bluetooth address is not part of the BLE reply, so it is filled in from the
        // connection before the definition is built.
        cameraInfo.bluetooth_address = connection.getBluetoothAddress();
        // The cache is keyed by firmware version, so a camera with the same firmware reuses the
        // stored settings without downloading them again.
        byte[] jsonDataCached = mDefinitionHelper.getCachedSettingsProto(mContext, cameraInfo.firmware_version);
        if (!GPByteUtils.isEmpty(jsonDataCached)) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(jsonDataCached);
            try {
                Settings protobuf = Settings.ADAPTER.decode(inputStream);
                camera = mDefinitionHelper.createCameraDefinition(mContext, protobuf, mLabelLookup, cameraInfo);
            } catch (Throwable e) {
                Log.w(TAG, "fetchCameraDefinition: unable to parse cached camera definition", e);
                camera = CameraDefinition.EMPTY;
            }
            GPStreamUtil.closeQuietly(inputStream);
        }
        if (camera != CameraDefinition.EMPTY) {
            return camera;
        }
        int attempts = 0;
        // attempts runs from 0 through 3, so the download is tried at most four times. It stops as
        // soon as a definition other than EMPTY is built.
        while (camera == CameraDefinition.EMPTY && attempts <= JSON_FETCH_RETRIES) {
            jsonCompressedBytes = getJsonSettingsCompressedBytes(connection);
            Log.d(TAG, "fetchCameraDefinition: Attempting to download settings.json: attempt #" + attempts + ", compressedBytes=" + (jsonCompressedBytes == null ? "null" : jsonCompressedBytes.length));
            stream = getSettingsJsonUncompressedStream(jsonCompressedBytes);
            if (stream != null) {
                try {
                    camera = mDefinitionHelper.createCameraDefinition(mContext, stream, mLabelLookup, cameraInfo);
                } catch (Throwable e2) {
                    Log.w(TAG, "fetchCameraDefinition: Error loading and creating camera definition", e2);
                    camera = CameraDefinition.EMPTY;
                }
            }
            // Closes the stream on every pass, including when creation threw, so a retry never
            // leaves the previous stream open.
            GPStreamUtil.closeQuietly(stream);
            attempts++;
        }
        if (!TextUtils.isEmpty(cameraInfo.firmware_version) && camera != CameraDefinition.EMPTY) {
            // The stream used to build the definition has already been read, so the last
            // downloaded bytes are decompressed again for caching.
            stream = getSettingsJsonUncompressedStream(jsonCompressedBytes);
            if (stream != null) {
                mDefinitionHelper.saveCachedSettingsProto(mContext, cameraInfo.firmware_version, stream);
            }
            GPStreamUtil.closeQuietly(stream);
        }
        return camera;
    }
    /**
     * Returns null for null or empty input, which makes the caller skip creation for that attempt
     * and retry.
     */
    private GZIPInputStream getSettingsJsonUncompressedStream(byte[] jsonCompressedBytes) {
        if (jsonCompressedBytes == null || jsonCompressedBytes.length == 0) {
            return null;
        }
        return mDefinitionHelper.getUncompressedStream(jsonCompressedBytes, 2);
    }
}
