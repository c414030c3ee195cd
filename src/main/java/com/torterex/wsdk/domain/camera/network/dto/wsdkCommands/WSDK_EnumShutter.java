package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Shutter state in WSDK_RequestSetShutter; 0 stops, as p=0 does over HTTP. The number is the wire value.
 */
public enum WSDK_EnumShutter implements WireEnum {
  WSDK_SHUTTER_OFF(0),
  ;

  public static final ProtoAdapter<WSDK_EnumShutter> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumShutter.class);

  private final int value;

  private WSDK_EnumShutter(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static WSDK_EnumShutter fromValue(int value) {
    switch (value) {
      case 0: return WSDK_SHUTTER_OFF;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
