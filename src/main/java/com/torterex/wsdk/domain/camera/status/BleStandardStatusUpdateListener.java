/*
 * Receives camera status and setting updates over the GoPro control-point BLE service. register
 * first attaches the listener through the base class, then writes a status-registration request
 * and a setting-registration request to the QueryRequest characteristic and checks each reply.
 * unregister sends the two matching unregister requests. The base class reassembles QueryResponse
 * notifications into packets, and processBlePacket routes each one by packet type. Setting packets
 * become a setting-id-to-value map for GoProCamera.updateSettings, and status packets go field by
 * field to StatusUpdateHelper. Every dispatched packet ends with observer notifications.
 */
package com.torterex.wsdk.domain.camera.status;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.torterex.common.GPByteUtils;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.network.ble.BleConstants;
import com.torterex.wsdk.domain.camera.network.ble.BleGattResult;
import com.torterex.wsdk.domain.camera.network.ble.BleGattWriteAndGetResultRequest;
import com.torterex.wsdk.domain.camera.network.ble.BlePacket;
import com.torterex.wsdk.domain.camera.network.ble.BlePacketParser;
import com.torterex.wsdk.domain.camera.network.ble.BleStatusUpdater;

import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;

class BleStandardStatusUpdateListener extends BleStatusUpdateListenerBase {
  private static final String TAG = BleStandardStatusUpdateListener.class.getSimpleName();

  /**
   * These opcodes are all below 0x80, which matters because replies are checked by comparing a
   * signed byte with them; an opcode of 0x80 or above would sign-extend and never match.
   */
  private static final int OP_TYPE_NOTIFY_STATUS_UPDATE = 0x93;
  private static final int OP_TYPE_NOTIFY_SETTING_UPDATE = 0x92;
  private static final int OP_TYPE_QUERY_RESPONSE_SETTING_UPDATE = 0x12;
  private static final int OP_TYPE_QUERY_RESPONSE_STATUS_UPDATE = 0x13;
  private static final int OP_TYPE_REGISTER_STATUS_UPDATE = 0x53;
  private static final int OP_TYPE_REGISTER_SETTING_UPDATE = 0x52;
  private static final int OP_TYPE_UNREGISTER_STATUS_UPDATE = 0x73;
  private static final int OP_TYPE_UNREGISTER_SETTING_UPDATE = 0x72;
  private static final boolean DEBUG_LOG_BLE_STATUS_UPDATES = false;
  private static final boolean DEBUG_LOG_BLE = false;

  private final GoProCamera mCamera;
  private final StatusUpdateHelper mStatusUpdateHelper;

  /**
   * The decoder handed to the base class holds the reassembly state for multi-part notifications
   * across onCharacteristicChanged calls.
   */
  BleStandardStatusUpdateListener(GoProCamera camera, StatusUpdateHelper statusUpdateHelper, BleStatusUpdater bleStatusUpdater) {
    super(bleStatusUpdater, new BlePacket.Decoder(TAG, DEBUG_LOG_BLE, true));
    mCamera = camera;
    mStatusUpdateHelper = statusUpdateHelper;
  }

  @Override
  public boolean register() {
    // Register this listener on the updater before requesting status and setting notifications.
    super.register();

    EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);
    mStatusUpdateHelper.setAlwaysTrueForGpControl(changedFields);

    byte[] fieldIdData = new byte[]{OP_TYPE_REGISTER_STATUS_UPDATE};
    // Both requests are sent even if the first fails, and the result is true only when both
    // replies pass the check.
    boolean result = true;
    byte[] resultBytes = sendBleNotifyConfigRequest(mBleStatusUpdater, fieldIdData);
    // A reply fails if it is empty (sendBleNotifyConfigRequest returns an empty array on error),
    // if its first byte does not echo the opcode, or if its packet status is non-zero. For
    // example, a reply starting with 0x53 whose status is 0 passes.
    if (resultBytes.length == 0 || OP_TYPE_REGISTER_STATUS_UPDATE != resultBytes[0] || BlePacketParser.getPacketStatus(resultBytes) != 0) {
      Log.e(TAG, "registerForUpdates(): error registering status updates");
      result = false;
    }

    fieldIdData = new byte[]{OP_TYPE_REGISTER_SETTING_UPDATE};
    resultBytes = sendBleNotifyConfigRequest(mBleStatusUpdater, fieldIdData);
    if (resultBytes.length == 0 || OP_TYPE_REGISTER_SETTING_UPDATE != resultBytes[0] || BlePacketParser.getPacketStatus(resultBytes) != 0) {
      Log.e(TAG, "registerForUpdates(): error registering setting updates");
      result = false;
    }
    return result;
  }

  @Override
  public boolean unregister() {
    byte[] fieldIdData = new byte[]{OP_TYPE_UNREGISTER_STATUS_UPDATE};
    boolean result = true;
    byte[] resultBytes = sendBleNotifyConfigRequest(mBleStatusUpdater, fieldIdData);
    if (resultBytes.length == 0 || OP_TYPE_UNREGISTER_STATUS_UPDATE != resultBytes[0] || BlePacketParser.getPacketStatus(resultBytes) != 0) {
      Log.e(TAG, "unregisterForUpdates(): error unregistering status updates");
      result = false;
    }

    fieldIdData = new byte[]{OP_TYPE_UNREGISTER_SETTING_UPDATE};
    resultBytes = sendBleNotifyConfigRequest(mBleStatusUpdater, fieldIdData);
    if (resultBytes.length == 0 || OP_TYPE_UNREGISTER_SETTING_UPDATE != resultBytes[0] || BlePacketParser.getPacketStatus(resultBytes) != 0) {
      Log.e(TAG, "unregisterForUpdates(): error unregistering setting updates");
      result = false;
    }
    return result;
  }

  /**
   * @return true if the characteristic is the GoProCP query response.
   */
  @Override
  protected boolean canProcessCharacteristic(UUID service, UUID characteristic) {
    return isCharacteristicEqual(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.QueryResponse.getUuid(), service, characteristic);
  }

  /**
   * Any first-packet type byte below 0xf0 is accepted and the second argument is ignored. The base
   * class passes -1 when the type byte is missing, and -1 also passes.
   */
  @Override
  protected boolean canProcessCommand(int rawCommand, int rawCommandSuccess) {
    return rawCommand < 0xf0;
  }

  @Override
  protected void processBlePacket(BlePacket blePacket) {
    EnumSet<CameraFields> changedFields = EnumSet.noneOf(CameraFields.class);

    // Registration replies that arrive as notifications are parsed the same way as live notify and
    // query responses.
    final int packetType = BlePacketParser.getPacketType(blePacket.getData());
    switch (packetType) {
      case OP_TYPE_REGISTER_SETTING_UPDATE:
      case OP_TYPE_NOTIFY_SETTING_UPDATE:
      case OP_TYPE_QUERY_RESPONSE_SETTING_UPDATE:
        processSettingUpdates(changedFields, blePacket);
        break;

      case OP_TYPE_REGISTER_STATUS_UPDATE:
      case OP_TYPE_NOTIFY_STATUS_UPDATE:
      case OP_TYPE_QUERY_RESPONSE_STATUS_UPDATE:
        byte[] data = blePacket.getData();
        BleStatusValueParser valueParser = new BleStatusValueParser(data);
        ArrayMap<String, Number> newSettingsMap = new ArrayMap<>();
        while (valueParser.parse()) {
          mStatusUpdateHelper.processCameraStatusUpdate(changedFields, newSettingsMap, valueParser.getStatusId(), valueParser);
        }
        break;

      default:
        break;
    }

    // Packets of an unknown type still reach this line, so status observers are notified even when
    // nothing was parsed.
    sendChangedFieldsNotification(mCamera, changedFields);
  }

  /**
   * notifyObservers fires only for a non-empty set, but notifyStatusObservers fires for every
   * processed packet.
   */
  private static void sendChangedFieldsNotification(GoProCamera camera, EnumSet<CameraFields> changedFields) {
    if (changedFields.size() > 0)
      camera.notifyObservers(changedFields);
    camera.notifyStatusObservers();
  }

  /**
   * Encodes the opcode into a packet capped at 20 bytes, writes it to QueryRequest and blocks
   * until a reply arrives on QueryResponse. A failed result gives an empty array, so callers only
   * need a length check.
   */
  private byte[] sendBleNotifyConfigRequest(BleStatusUpdater bleStatusUpdater, byte[] fieldIdData) {
    final int responseSize = 20;
    BlePacket packet = new BlePacket.Encoder(false).setMaxPacketLength(responseSize).setData(fieldIdData).encode();
    BleGattResult result = bleStatusUpdater.executeRequestAndWait(
            new BleGattWriteAndGetResultRequest.Builder()
                    .setRequestType("BleNotifyConfig")
                    .setUUIDs(BleConstants.BleServices.GoProCP.getUuid(), BleConstants.GoProCpChars.QueryRequest.getUuid(), BleConstants.GoProCpChars.QueryResponse.getUuid())
                    .setPacket(packet)
                    .setResponseUsesFeatureAndCommandId(false, 0, 0)
                    .setResponseUsesLegacyPacketCounter(true)
                    .build());
    byte[] resultBytes;
    if (!result.isSuccess()) {
      Log.w(TAG, "sendBleNotifyConfigRequest: error returned");
      resultBytes = GPByteUtils.EMPTY_BYTES;
    } else {
      BlePacket resultPacket = (BlePacket) result.getResultData();
      resultBytes = resultPacket.getData();
    }
    return resultBytes;
  }


  /**
   * Lets StandardStatusCommand read BLE packets: the status id is the current field id, and every
   * getter decodes that field's value bytes, falling back to the given default.
   */
  private static class BleStatusValueParser extends BlePacketParser implements StandardStatusCommand.IStatusValueParser {
    public BleStatusValueParser(byte[] packetData) {
      super(packetData, 0, true);
    }

    @Override
    public String getStatusId() {
      return getFieldId();
    }

    @Override
    public int getInt(int defaultValue) {
      return GPByteUtils.getIntFromUnsignedBytes(getData(), getValueOffset(), getValueLength(), defaultValue, true);
    }

    @Override
    public String getString(String defaultValue) {
      return GPByteUtils.getStringFromBytes(getData(), getValueOffset(), getValueLength(), defaultValue);
    }

    @Override
    public long getLong(long defaultValue) {
      return GPByteUtils.getLongFromUnsignedBytes(getData(), getValueOffset(), getValueLength(), defaultValue, true);
    }
  }


  /**
   * Builds a map from each setting field to its unsigned integer value and applies the whole map
   * in one updateSettings call.
   */
  private void processSettingUpdates(EnumSet<CameraFields> changedFields, BlePacket settingPacket) {
    Map<String, Number> newSettingsMap = new ArrayMap<>();

    byte[] data = settingPacket.getData();
    BlePacketParser paramTlvParser = new BlePacketParser(data, 0, true);
    while (paramTlvParser.parse()) {
      final int value = GPByteUtils.getIntFromUnsignedBytes(data, paramTlvParser.getValueOffset(), paramTlvParser.getValueLength(), -1, true);
      // The read uses -1 as its default, so a field whose bytes cannot be decoded comes back as -1
      // and is logged and skipped rather than stored.
      if (value < 0) {
        Log.e(TAG, "processCameraSettingUpdates: invalid settings: settingId=" + paramTlvParser.getFieldId() + ", value=" + value);
        continue;
      }
      newSettingsMap.put(paramTlvParser.getFieldId(), value);
    }

    // When updateSettings reports a change, the General and GeneralExtended fields are added on
    // top of whatever it put into changedFields itself.
    if (mCamera.updateSettings(newSettingsMap, changedFields)) {
      changedFields.add(CameraFields.General);
      changedFields.add(CameraFields.GeneralExtended);
    }
  }
}
