package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Outcome in WSDK_ResponseGeneric. The number is the wire value.
 */
public enum WSDK_EnumResult implements WireEnum {
  WSDK_RESULT_UNKNOWN(0),
  ;

  public static final ProtoAdapter<WSDK_EnumResult> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumResult.class);

  private final int value;

  private WSDK_EnumResult(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static WSDK_EnumResult fromValue(int value) {
    switch (value) {
      case 0: return WSDK_RESULT_UNKNOWN;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
