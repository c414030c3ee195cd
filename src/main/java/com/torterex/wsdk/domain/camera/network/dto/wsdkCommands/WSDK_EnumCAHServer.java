package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Server choice in WSDK_RequestSetCAHServer. The number is the wire value.
 */
public enum WSDK_EnumCAHServer implements WireEnum {
  WSDK_CAH_SERVER_PRODUCTION(0),
  ;

  public static final ProtoAdapter<WSDK_EnumCAHServer> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumCAHServer.class);

  private final int value;

  private WSDK_EnumCAHServer(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static WSDK_EnumCAHServer fromValue(int value) {
    switch (value) {
      case 0: return WSDK_CAH_SERVER_PRODUCTION;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
