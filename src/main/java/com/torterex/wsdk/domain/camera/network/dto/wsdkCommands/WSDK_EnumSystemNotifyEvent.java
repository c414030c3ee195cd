package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * Event told to the camera in WSDK_RequestSetSystemNotifyEvent. APP_POWER_UP is 4, the same
 * number the HTTP path sends as notify_event?p=4. The number is the wire value.
 */
public enum WSDK_EnumSystemNotifyEvent implements WireEnum {
  WSDK_ACTIVITY_UNKNOWN(0),

  WSDK_ACTIVITY_APP_POWER_UP(4),
  ;

  public static final ProtoAdapter<WSDK_EnumSystemNotifyEvent> ADAPTER = ProtoAdapter.newEnumAdapter(WSDK_EnumSystemNotifyEvent.class);

  private final int value;

  private WSDK_EnumSystemNotifyEvent(int value) {
    this.value = value;
  }

  /**
   * Maps a wire number back to its constant; any other number gives null.
   */
  public static WSDK_EnumSystemNotifyEvent fromValue(int value) {
    switch (value) {
      case 0: return WSDK_ACTIVITY_UNKNOWN;
      case 4: return WSDK_ACTIVITY_APP_POWER_UP;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
