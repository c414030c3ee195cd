package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Command ids of the WSDK protobuf commands; the number is the command id byte sent after the
 * feature id, and also the wire value. A request and its response have different ids.
 */
public enum WSDK_EnumCmdId implements WireEnum {
  WSDK_CMD_ID_INVALID(0),

  WSDK_CMD_ID_REQUEST_SET_SYSTEM_NOTIFY_EVENT(1),

  WSDK_CMD_ID_RESPONSE_SET_SYSTEM_NOTIFY_EVENT(2),

  WSDK_CMD_ID_REQUEST_SET_CLIENT_INFO(3),

  WSDK_CMD_ID_RESPONSE_SET_CLIENT_INFO(4),
  ;

  public static final ProtoAdapter<WSDK_EnumCmdId> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumCmdId.class);

  private final int value;

  private WSDK_EnumCmdId(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static WSDK_EnumCmdId fromValue(int value) {
    switch (value) {
      case 0: return WSDK_CMD_ID_INVALID;
      case 1: return WSDK_CMD_ID_REQUEST_SET_SYSTEM_NOTIFY_EVENT;
      case 2: return WSDK_CMD_ID_RESPONSE_SET_SYSTEM_NOTIFY_EVENT;
      case 3: return WSDK_CMD_ID_REQUEST_SET_CLIENT_INFO;
      case 4: return WSDK_CMD_ID_RESPONSE_SET_CLIENT_INFO;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
