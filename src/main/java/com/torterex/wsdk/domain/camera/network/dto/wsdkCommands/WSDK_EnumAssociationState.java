package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Association state in WSDK_ResponseGetAssociationState. The number is the wire value.
 */
public enum WSDK_EnumAssociationState implements WireEnum {
  WSDK_ASSOCIATION_STATE_NOT_ASSOCIATED(0),
  ;

  public static final ProtoAdapter<WSDK_EnumAssociationState> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumAssociationState.class);

  private final int value;

  private WSDK_EnumAssociationState(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static WSDK_EnumAssociationState fromValue(int value) {
    switch (value) {
      case 0: return WSDK_ASSOCIATION_STATE_NOT_ASSOCIATED;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
