package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Offload state in WSDK_RequestSetCAHOffloadState. The number is the wire value.
 */
public enum WSDK_EnumOffloadState implements WireEnum {
  WSDK_OFFLOAD_STATE_UNKNOWN(0),
  ;

  public static final ProtoAdapter<WSDK_EnumOffloadState> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumOffloadState.class);

  private final int value;

  private WSDK_EnumOffloadState(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static WSDK_EnumOffloadState fromValue(int value) {
    switch (value) {
      case 0: return WSDK_OFFLOAD_STATE_UNKNOWN;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
