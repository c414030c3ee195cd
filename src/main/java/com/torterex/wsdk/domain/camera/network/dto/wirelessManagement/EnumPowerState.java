/*
 * Maps the power-state numbers carried in Wire protobuf messages to Java constants and back. Each
 * constant stores its wire number, which getValue returns when encoding, and fromValue turns a
 * decoded number back into a constant. ADAPTER is the Wire enum adapter that message adapters use
 * to read and write fields of this type.
 */
package com.torterex.wsdk.domain.camera.network.dto.wirelessManagement;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EnumPowerState implements WireEnum {
  /**
   * The wire numbers run from 0 to 28 without gaps in declaration order. Encoding uses the
   * explicit argument, not ordinal(), so a new constant needs its own number and a matching case
   * in fromValue.
   */
  UNKNOWN(0),

  BLE_STA_AP(1),

  BLE_STA(2),

  BLE(3),

  OFF(4),

  QUICKBOOT_OFF(5),

  STA(6),

  REGISTER_A(7),

  REGISTER_B(8),

  REGISTER_C(9),

  IF_BATTERY_PERCENT_GT_C(10),

  IF_BATTERY_PERCENT_LT_C(11),

  IF_RC_OFF_BUTTON_PRESSED(12),

  IF_APP_OFF_BUTTON_PRESSED(13),

  IF_BLE_OFF_BUTTON_PRESSED(14),

  IF_CAMERA_OFF_BUTTON_PRESSED(15),

  IF_EXTERNAL_POWER_NOT_SUPPLIED(16),

  IF_EXTERNAL_POWER_SUPPLIED(17),

  PWR_RESTORE_BLE_STA_AP(18),

  IF_AP_ASSOC(19),

  IF_ACTIVE(20),

  IF_QUICK_OFF(21),

  IF_NOT_COLD_SILENT_BOOT(22),

  IF_NOT_COLD_BOOT(23),

  IF_NOT_WARM_SILENT_BOOT(24),

  IF_NOT_WARM_BOOT(25),

  CONTINUE_PREVIOUS_SEQUENCE(26),

  PWR_AP_IF_ASSOCIATED(27),

  SET_MTIMER(28),
  ;

  public static final ProtoAdapter<EnumPowerState> ADAPTER = ProtoAdapter.newEnumAdapter(EnumPowerState.class);

  private final int value;

  private EnumPowerState(int value) {
    this.value = value;
  }

  /**
   * Any number outside 0 to 28 returns null instead of throwing. For example, fromValue(29) is
   * null, so callers must check the result before using it.
   */
  public static EnumPowerState fromValue(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return BLE_STA_AP;
      case 2: return BLE_STA;
      case 3: return BLE;
      case 4: return OFF;
      case 5: return QUICKBOOT_OFF;
      case 6: return STA;
      case 7: return REGISTER_A;
      case 8: return REGISTER_B;
      case 9: return REGISTER_C;
      case 10: return IF_BATTERY_PERCENT_GT_C;
      case 11: return IF_BATTERY_PERCENT_LT_C;
      case 12: return IF_RC_OFF_BUTTON_PRESSED;
      case 13: return IF_APP_OFF_BUTTON_PRESSED;
      case 14: return IF_BLE_OFF_BUTTON_PRESSED;
      case 15: return IF_CAMERA_OFF_BUTTON_PRESSED;
      case 16: return IF_EXTERNAL_POWER_NOT_SUPPLIED;
      case 17: return IF_EXTERNAL_POWER_SUPPLIED;
      case 18: return PWR_RESTORE_BLE_STA_AP;
      case 19: return IF_AP_ASSOC;
      case 20: return IF_ACTIVE;
      case 21: return IF_QUICK_OFF;
      case 22: return IF_NOT_COLD_SILENT_BOOT;
      case 23: return IF_NOT_COLD_BOOT;
      case 24: return IF_NOT_WARM_SILENT_BOOT;
      case 25: return IF_NOT_WARM_BOOT;
      case 26: return CONTINUE_PREVIOUS_SEQUENCE;
      case 27: return PWR_AP_IF_ASSOCIATED;
      case 28: return SET_MTIMER;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
