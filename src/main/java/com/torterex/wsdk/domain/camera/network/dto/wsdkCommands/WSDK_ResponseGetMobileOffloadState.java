/*
 * A Wire protobuf message for a get-mobile-offload-state reply. It carries a result code, six
 * required booleans, three optional int32 counters and two optional enums. Instances come from
 * Builder.build(), which rejects a missing required field, or from the nested adapter's decode(),
 * which reads tags into a Builder and then calls build(). The same ADAPTER serves encoding, size
 * calculation and Android Parcelable support through CREATOR. Wire fields this class does not know
 * are kept as unknown fields and written back on encode, so a decode–encode round trip loses
 * nothing.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import android.os.Parcelable;

import com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric;
import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class WSDK_ResponseGetMobileOffloadState extends AndroidMessage<WSDK_ResponseGetMobileOffloadState, WSDK_ResponseGetMobileOffloadState.Builder> {
  /**
   * The single adapter for this type: encode, decode, encodedSize and redact all go through it. It
   * must stay declared before CREATOR, because static fields initialise in textual order and
   * CREATOR reads ADAPTER while it is being built.
   */
  public static final ProtoAdapter<WSDK_ResponseGetMobileOffloadState> ADAPTER = new ProtoAdapter_WSDK_ResponseGetMobileOffloadState();

  private static final long serialVersionUID = 0L;

  /**
   * Parcels the message by encoding it with ADAPTER and unparcels it by decoding, so Parcelable
   * support follows the wire format exactly. If it were declared above ADAPTER, it would receive
   * null.
   */
  public static final Parcelable.Creator<WSDK_ResponseGetMobileOffloadState> CREATOR = AndroidMessage.newCreator(ADAPTER);

  /**
   * The DEFAULT_ constants are only published values. Neither constructor nor Builder substitutes
   * them, so a field that was never set stays null rather than taking its default.
   */
  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  public static final Boolean DEFAULT_MOBILE_OFFLOAD_STATE = false;

  public static final Boolean DEFAULT_NEW_MEDIA_AVAILABLE = false;

  public static final Boolean DEFAULT_BATTERY_OK = false;

  public static final Boolean DEFAULT_SD_CARD_OK = false;

  public static final Boolean DEFAULT_CAMERA_BUSY = false;

  public static final Boolean DEFAULT_ST_PAUSED = false;

  /**
   * The counter defaults are 0, while an absent counter is held as null. Readers must tell null
   * (not sent) from 0 (sent as zero) themselves.
   */
  public static final Integer DEFAULT_CNT_THIS_BOOT_BT = 0;

  public static final Integer DEFAULT_CNT_THIS_BOOT_RC = 0;

  public static final Integer DEFAULT_CNT_THIS_BOOT_AP = 0;

  public static final WSDK_EnumCameraWakeupReason DEFAULT_CAMERA_WAKEUP_REASON = WSDK_EnumCameraWakeupReason.WSDK_BOOT_REASON_POWER_ON_FROM_SCRATCH;

  public static final WSDK_EnumSystemNotifyEvent DEFAULT_ST_ACTIVITY = WSDK_EnumSystemNotifyEvent.WSDK_ACTIVITY_UNKNOWN;

  /**
   * Tag 1, required: build() throws when this is null. On decode, an enum number that
   * EnumResultGeneric does not know leaves it null, so that message fails to build.
   */
  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  /**
   * Tags 2 to 7 are required booleans: each must be non-null before build() succeeds, and encode
   * writes each one unconditionally.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean mobile_offload_state;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean new_media_available;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean battery_ok;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean sd_card_ok;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean camera_busy;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean st_paused;

  /**
   * Tags 8 to 10 are optional counters. Null means the field was not on the wire, and encodedSize,
   * encode and toString all skip it.
   */
  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer cnt_this_boot_bt;

  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer cnt_this_boot_rc;

  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer cnt_this_boot_ap;

  /**
   * Optional enum on tag 11. A number unknown to WSDK_EnumCameraWakeupReason is kept in the
   * unknown fields and this stays null.
   */
  @WireField(
      tag = 11,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumCameraWakeupReason#ADAPTER"
  )
  public final WSDK_EnumCameraWakeupReason camera_wakeup_reason;

  @WireField(
      tag = 12,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumSystemNotifyEvent#ADAPTER"
  )
  public final WSDK_EnumSystemNotifyEvent st_activity;

  /**
   * Convenience form that passes ByteString.EMPTY, so the message starts with no unknown fields.
   */
  public WSDK_ResponseGetMobileOffloadState(EnumResultGeneric result, Boolean mobile_offload_state,
      Boolean new_media_available, Boolean battery_ok, Boolean sd_card_ok, Boolean camera_busy,
      Boolean st_paused, Integer cnt_this_boot_bt, Integer cnt_this_boot_rc,
      Integer cnt_this_boot_ap, WSDK_EnumCameraWakeupReason camera_wakeup_reason,
      WSDK_EnumSystemNotifyEvent st_activity) {
    this(result, mobile_offload_state, new_media_available, battery_ok, sd_card_ok, camera_busy, st_paused, cnt_this_boot_bt, cnt_this_boot_rc, cnt_this_boot_ap, camera_wakeup_reason, st_activity, ByteString.EMPTY);
  }

  /**
   * Stores the arguments without checking them. Callers must pass non-null values for the seven
   * required fields, because equals and hashCode call methods on them directly. Builder.build()
   * enforces this before it calls here.
   */
  public WSDK_ResponseGetMobileOffloadState(EnumResultGeneric result, Boolean mobile_offload_state,
      Boolean new_media_available, Boolean battery_ok, Boolean sd_card_ok, Boolean camera_busy,
      Boolean st_paused, Integer cnt_this_boot_bt, Integer cnt_this_boot_rc,
      Integer cnt_this_boot_ap, WSDK_EnumCameraWakeupReason camera_wakeup_reason,
      WSDK_EnumSystemNotifyEvent st_activity, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.result = result;
    this.mobile_offload_state = mobile_offload_state;
    this.new_media_available = new_media_available;
    this.battery_ok = battery_ok;
    this.sd_card_ok = sd_card_ok;
    this.camera_busy = camera_busy;
    this.st_paused = st_paused;
    this.cnt_this_boot_bt = cnt_this_boot_bt;
    this.cnt_this_boot_rc = cnt_this_boot_rc;
    this.cnt_this_boot_ap = cnt_this_boot_ap;
    this.camera_wakeup_reason = camera_wakeup_reason;
    this.st_activity = st_activity;
  }

  /**
   * Copies every field plus the unknown fields into a fresh Builder, so a modify-and-build cycle
   * keeps unrecognised wire data as well as declared values.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.result = result;
    builder.mobile_offload_state = mobile_offload_state;
    builder.new_media_available = new_media_available;
    builder.battery_ok = battery_ok;
    builder.sd_card_ok = sd_card_ok;
    builder.camera_busy = camera_busy;
    builder.st_paused = st_paused;
    builder.cnt_this_boot_bt = cnt_this_boot_bt;
    builder.cnt_this_boot_rc = cnt_this_boot_rc;
    builder.cnt_this_boot_ap = cnt_this_boot_ap;
    builder.camera_wakeup_reason = camera_wakeup_reason;
    builder.st_activity = st_activity;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_ResponseGetMobileOffloadState)) return false;
    WSDK_ResponseGetMobileOffloadState o = (WSDK_ResponseGetMobileOffloadState) other;
    // Unknown fields are compared too, so two messages with identical declared fields but
    // different extra wire data are not equal. Required fields use plain equals, while optional
    // ones use Internal.equals, which treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && result.equals(o.result)
        && mobile_offload_state.equals(o.mobile_offload_state)
        && new_media_available.equals(o.new_media_available)
        && battery_ok.equals(o.battery_ok)
        && sd_card_ok.equals(o.sd_card_ok)
        && camera_busy.equals(o.camera_busy)
        && st_paused.equals(o.st_paused)
        && Internal.equals(cnt_this_boot_bt, o.cnt_this_boot_bt)
        && Internal.equals(cnt_this_boot_rc, o.cnt_this_boot_rc)
        && Internal.equals(cnt_this_boot_ap, o.cnt_this_boot_ap)
        && Internal.equals(camera_wakeup_reason, o.camera_wakeup_reason)
        && Internal.equals(st_activity, o.st_activity);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A hash
    // that really works out to 0 is therefore recomputed on every call, which gives the same
    // answer and only costs time.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each field is folded in as result*37 + fieldHash, with a null optional field counting as
      // 0. For example, a running value of 2 and a field hash of 5 give 2*37+5 = 79.
      result = result * 37 + this.result.hashCode();
      result = result * 37 + mobile_offload_state.hashCode();
      result = result * 37 + new_media_available.hashCode();
      result = result * 37 + battery_ok.hashCode();
      result = result * 37 + sd_card_ok.hashCode();
      result = result * 37 + camera_busy.hashCode();
      result = result * 37 + st_paused.hashCode();
      result = result * 37 + (cnt_this_boot_bt != null ? cnt_this_boot_bt.hashCode() : 0);
      result = result * 37 + (cnt_this_boot_rc != null ? cnt_this_boot_rc.hashCode() : 0);
      result = result * 37 + (cnt_this_boot_ap != null ? cnt_this_boot_ap.hashCode() : 0);
      result = result * 37 + (camera_wakeup_reason != null ? camera_wakeup_reason.hashCode() : 0);
      result = result * 37 + (st_activity != null ? st_activity.hashCode() : 0);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Every part is appended with a leading ", " and the first two characters are replaced at the
    // end. The result is always appended, so the buffer always holds at least those two
    // characters.
    StringBuilder builder = new StringBuilder();
    builder.append(", result=").append(result);
    builder.append(", mobile_offload_state=").append(mobile_offload_state);
    builder.append(", new_media_available=").append(new_media_available);
    builder.append(", battery_ok=").append(battery_ok);
    builder.append(", sd_card_ok=").append(sd_card_ok);
    builder.append(", camera_busy=").append(camera_busy);
    builder.append(", st_paused=").append(st_paused);
    if (cnt_this_boot_bt != null) builder.append(", cnt_this_boot_bt=").append(cnt_this_boot_bt);
    if (cnt_this_boot_rc != null) builder.append(", cnt_this_boot_rc=").append(cnt_this_boot_rc);
    if (cnt_this_boot_ap != null) builder.append(", cnt_this_boot_ap=").append(cnt_this_boot_ap);
    if (camera_wakeup_reason != null) builder.append(", camera_wakeup_reason=").append(camera_wakeup_reason);
    if (st_activity != null) builder.append(", st_activity=").append(st_activity);
    // Turns ", result=X, ..." into "WSDK_ResponseGetMobileOffloadState{result=X, ...}" by swapping
    // the first ", " for the class name and brace, then closing with '}'.
    return builder.replace(0, 2, "WSDK_ResponseGetMobileOffloadState{").append('}').toString();
  }

  private static final class ProtoAdapter_WSDK_ResponseGetMobileOffloadState extends ProtoAdapter<WSDK_ResponseGetMobileOffloadState> {
    ProtoAdapter_WSDK_ResponseGetMobileOffloadState() {
      // Declared LENGTH_DELIMITED because, when nested inside another message, this message is
      // written as a length prefix followed by its bytes.
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_ResponseGetMobileOffloadState.class);
    }

    @Override
    public int encodedSize(WSDK_ResponseGetMobileOffloadState value) {
      // Must agree exactly with encode(): fields are summed in the same order under the same null
      // rules, plus the raw size of the stored unknown fields. Any mismatch would corrupt the
      // length prefix when this message is nested.
      return EnumResultGeneric.ADAPTER.encodedSizeWithTag(1, value.result)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.mobile_offload_state)
          + ProtoAdapter.BOOL.encodedSizeWithTag(3, value.new_media_available)
          + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.battery_ok)
          + ProtoAdapter.BOOL.encodedSizeWithTag(5, value.sd_card_ok)
          + ProtoAdapter.BOOL.encodedSizeWithTag(6, value.camera_busy)
          + ProtoAdapter.BOOL.encodedSizeWithTag(7, value.st_paused)
          + (value.cnt_this_boot_bt != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, value.cnt_this_boot_bt) : 0)
          + (value.cnt_this_boot_rc != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.cnt_this_boot_rc) : 0)
          + (value.cnt_this_boot_ap != null ? ProtoAdapter.INT32.encodedSizeWithTag(10, value.cnt_this_boot_ap) : 0)
          + (value.camera_wakeup_reason != null ? WSDK_EnumCameraWakeupReason.ADAPTER.encodedSizeWithTag(11, value.camera_wakeup_reason) : 0)
          + (value.st_activity != null ? WSDK_EnumSystemNotifyEvent.ADAPTER.encodedSizeWithTag(12, value.st_activity) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_ResponseGetMobileOffloadState value) throws IOException {
      // Required fields are written unconditionally and optional ones only when non-null. Unknown
      // fields are appended last as raw bytes, so their original position among known tags is not
      // kept.
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 1, value.result);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.mobile_offload_state);
      ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.new_media_available);
      ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.battery_ok);
      ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.sd_card_ok);
      ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.camera_busy);
      ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.st_paused);
      if (value.cnt_this_boot_bt != null) ProtoAdapter.INT32.encodeWithTag(writer, 8, value.cnt_this_boot_bt);
      if (value.cnt_this_boot_rc != null) ProtoAdapter.INT32.encodeWithTag(writer, 9, value.cnt_this_boot_rc);
      if (value.cnt_this_boot_ap != null) ProtoAdapter.INT32.encodeWithTag(writer, 10, value.cnt_this_boot_ap);
      if (value.camera_wakeup_reason != null) WSDK_EnumCameraWakeupReason.ADAPTER.encodeWithTag(writer, 11, value.camera_wakeup_reason);
      if (value.st_activity != null) WSDK_EnumSystemNotifyEvent.ADAPTER.encodeWithTag(writer, 12, value.st_activity);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_ResponseGetMobileOffloadState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed to endMessage after the loop; that pair bounds
      // reading to this message's bytes when it is nested.
      long token = reader.beginMessage();
      // nextTag() returns -1 at the end of the message. Tags may arrive in any order, and a
      // repeated tag simply overwrites the earlier value in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // An enum number with no constant throws EnumConstantNotFoundException. The raw
              // number is saved as an unknown varint under tag 1, so it is re-encoded, but result
              // stays null and build() then fails.
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.mobile_offload_state(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.new_media_available(ProtoAdapter.BOOL.decode(reader)); break;
          case 4: builder.battery_ok(ProtoAdapter.BOOL.decode(reader)); break;
          case 5: builder.sd_card_ok(ProtoAdapter.BOOL.decode(reader)); break;
          case 6: builder.camera_busy(ProtoAdapter.BOOL.decode(reader)); break;
          case 7: builder.st_paused(ProtoAdapter.BOOL.decode(reader)); break;
          case 8: builder.cnt_this_boot_bt(ProtoAdapter.INT32.decode(reader)); break;
          case 9: builder.cnt_this_boot_rc(ProtoAdapter.INT32.decode(reader)); break;
          case 10: builder.cnt_this_boot_ap(ProtoAdapter.INT32.decode(reader)); break;
          case 11: {
            try {
              // An unknown wake-up reason goes to the unknown fields as a varint. Because this
              // field is optional, the message still builds, with camera_wakeup_reason set to
              // null.
              builder.camera_wakeup_reason(WSDK_EnumCameraWakeupReason.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 12: {
            try {
              builder.st_activity(WSDK_EnumSystemNotifyEvent.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Unrecognised tags are read with the raw adapter for their wire encoding and stored
            // with that encoding, so encode() can write them back byte-compatible.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // The required-field check in build() runs here, so a wire message missing any of tags 1 to
      // 7 makes decode throw rather than return a partial object.
      return builder.build();
    }

    @Override
    public WSDK_ResponseGetMobileOffloadState redact(WSDK_ResponseGetMobileOffloadState value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Mutable holder whose public fields may be set directly or through the chaining setters.
   * Nothing is checked until build(), and every field starts out null.
   */
  public static final class Builder extends Message.Builder<WSDK_ResponseGetMobileOffloadState, Builder> {
    public EnumResultGeneric result;

    public Boolean mobile_offload_state;

    public Boolean new_media_available;

    public Boolean battery_ok;

    public Boolean sd_card_ok;

    public Boolean camera_busy;

    public Boolean st_paused;

    public Integer cnt_this_boot_bt;

    public Integer cnt_this_boot_rc;

    public Integer cnt_this_boot_ap;

    public WSDK_EnumCameraWakeupReason camera_wakeup_reason;

    public WSDK_EnumSystemNotifyEvent st_activity;

    public Builder() {
    }

    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    public Builder mobile_offload_state(Boolean mobile_offload_state) {
      this.mobile_offload_state = mobile_offload_state;
      return this;
    }

    public Builder new_media_available(Boolean new_media_available) {
      this.new_media_available = new_media_available;
      return this;
    }

    public Builder battery_ok(Boolean battery_ok) {
      this.battery_ok = battery_ok;
      return this;
    }

    public Builder sd_card_ok(Boolean sd_card_ok) {
      this.sd_card_ok = sd_card_ok;
      return this;
    }

    public Builder camera_busy(Boolean camera_busy) {
      this.camera_busy = camera_busy;
      return this;
    }

    public Builder st_paused(Boolean st_paused) {
      this.st_paused = st_paused;
      return this;
    }

    public Builder cnt_this_boot_bt(Integer cnt_this_boot_bt) {
      this.cnt_this_boot_bt = cnt_this_boot_bt;
      return this;
    }

    public Builder cnt_this_boot_rc(Integer cnt_this_boot_rc) {
      this.cnt_this_boot_rc = cnt_this_boot_rc;
      return this;
    }

    public Builder cnt_this_boot_ap(Integer cnt_this_boot_ap) {
      this.cnt_this_boot_ap = cnt_this_boot_ap;
      return this;
    }

    public Builder camera_wakeup_reason(WSDK_EnumCameraWakeupReason camera_wakeup_reason) {
      this.camera_wakeup_reason = camera_wakeup_reason;
      return this;
    }

    public Builder st_activity(WSDK_EnumSystemNotifyEvent st_activity) {
      this.st_activity = st_activity;
      return this;
    }

    @Override
    public WSDK_ResponseGetMobileOffloadState build() {
      // Only the seven required fields are checked; the optional counters and enums may stay null.
      if (result == null
          || mobile_offload_state == null
          || new_media_available == null
          || battery_ok == null
          || sd_card_ok == null
          || camera_busy == null
          || st_paused == null) {
        // Internal.missingRequiredFields builds the exception from name/value pairs, naming each
        // pair whose value is null. For example, if only battery_ok and st_paused are unset, both
        // names appear in the message.
        throw Internal.missingRequiredFields(result, "result",
            mobile_offload_state, "mobile_offload_state",
            new_media_available, "new_media_available",
            battery_ok, "battery_ok",
            sd_card_ok, "sd_card_ok",
            camera_busy, "camera_busy",
            st_paused, "st_paused");
      }
      // Unknown fields gathered by addUnknownField or copied by newBuilder are passed on here,
      // which is how decode and newBuilder keep them.
      return new WSDK_ResponseGetMobileOffloadState(result, mobile_offload_state, new_media_available, battery_ok, sd_card_ok, camera_busy, st_paused, cnt_this_boot_bt, cnt_this_boot_rc, cnt_this_boot_ap, camera_wakeup_reason, st_activity, super.buildUnknownFields());
    }
  }
}
