package com.torterex.wsdk.domain.camera.network.dto.wirelessManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Pairing outcome reported in RequestPairingFinish. Each constant's number is its wire value.
 */
public enum EnumPairingFinishState implements WireEnum {
  SUCCESS(0),

  FAILED(1),
  ;

  public static final ProtoAdapter<EnumPairingFinishState> ADAPTER = ProtoAdapter.newEnumAdapter(EnumPairingFinishState.class);

  private final int value;

  private EnumPairingFinishState(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static EnumPairingFinishState fromValue(int value) {
    switch (value) {
      case 0: return SUCCESS;
      case 1: return FAILED;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
