package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Wi-Fi band in WSDK_RequestSetBandSelect. The number is the wire value.
 */
public enum WSDK_EnumBandSelect implements WireEnum {
  WSDK_BAND_SELECT_2_4GHZ(0),
  ;

  public static final ProtoAdapter<WSDK_EnumBandSelect> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumBandSelect.class);

  private final int value;

  private WSDK_EnumBandSelect(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static WSDK_EnumBandSelect fromValue(int value) {
    switch (value) {
      case 0: return WSDK_BAND_SELECT_2_4GHZ;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
