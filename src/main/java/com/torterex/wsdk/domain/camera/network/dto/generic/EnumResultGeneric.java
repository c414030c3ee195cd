package com.torterex.wsdk.domain.camera.network.dto.generic;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Outcome carried by the generic replies. Each constant's number is its wire value.
 */
public enum EnumResultGeneric implements WireEnum {
  RESULT_UNKNOWN(0),

  RESULT_SUCCESS(1),
  ;

  public static final ProtoAdapter<EnumResultGeneric> ADAPTER = ProtoAdapter.newEnumAdapter(EnumResultGeneric.class);

  private final int value;

  private EnumResultGeneric(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static EnumResultGeneric fromValue(int value) {
    switch (value) {
      case 0: return RESULT_UNKNOWN;
      case 1: return RESULT_SUCCESS;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
