package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Why the camera last woke, in WSDK_ResponseGetMobileOffloadState. The number is the wire value.
 */
public enum WSDK_EnumCameraWakeupReason implements WireEnum {
  WSDK_BOOT_REASON_POWER_ON_FROM_SCRATCH(0),
  ;

  public static final ProtoAdapter<WSDK_EnumCameraWakeupReason> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumCameraWakeupReason.class);

  private final int value;

  private WSDK_EnumCameraWakeupReason(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static WSDK_EnumCameraWakeupReason fromValue(int value) {
    switch (value) {
      case 0: return WSDK_BOOT_REASON_POWER_ON_FROM_SCRATCH;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
