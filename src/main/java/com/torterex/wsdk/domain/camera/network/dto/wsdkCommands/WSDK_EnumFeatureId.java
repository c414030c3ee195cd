package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Feature ids of the WSDK protobuf channels on the GoProCP service; the number is the feature id
 * byte of a packet. These are this SDK's own values, all 0xF0 or above, so the status listener
 * on QueryResponse (which refuses first bytes of 0xF0 and above) skips WSDK query replies.
 */
public enum WSDK_EnumFeatureId implements WireEnum {
  WSDK_FID_COMMAND_HIGH(241),

  WSDK_FID_SETTING_HIGH(242),

  WSDK_FID_QUERY_HIGH(243),
  ;

  public static final ProtoAdapter<WSDK_EnumFeatureId> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumFeatureId.class);

  private final int value;

  private WSDK_EnumFeatureId(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static WSDK_EnumFeatureId fromValue(int value) {
    switch (value) {
      case 241: return WSDK_FID_COMMAND_HIGH;
      case 242: return WSDK_FID_SETTING_HIGH;
      case 243: return WSDK_FID_QUERY_HIGH;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
