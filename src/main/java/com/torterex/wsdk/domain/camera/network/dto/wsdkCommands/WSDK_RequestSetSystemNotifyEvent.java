/*
 * Holds a single required notify-event value (tag 1) as a Wire protobuf message that Android can
 * also pass in a Parcel. Instances come from the Builder or from the adapter's decode. decode
 * reads tag 1 and keeps every other tag, and any enum number it cannot map, as raw unknown bytes.
 * encode writes tag 1 and then those bytes back, so a decode and encode round trip keeps them,
 * while redact drops them.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import android.os.Parcelable;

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

public final class WSDK_RequestSetSystemNotifyEvent extends AndroidMessage<WSDK_RequestSetSystemNotifyEvent, WSDK_RequestSetSystemNotifyEvent.Builder> {
  public static final ProtoAdapter<WSDK_RequestSetSystemNotifyEvent> ADAPTER = new ProtoAdapter_WSDK_RequestSetSystemNotifyEvent();

  /**
   * Built from ADAPTER, so parcelling reuses the same protobuf encoding that encode produces.
   */
  public static final Parcelable.Creator<WSDK_RequestSetSystemNotifyEvent> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * Neither build() nor decode applies this default; an unset notify_event makes build() throw
   * instead.
   */
  public static final WSDK_EnumSystemNotifyEvent DEFAULT_NOTIFY_EVENT = WSDK_EnumSystemNotifyEvent.WSDK_ACTIVITY_UNKNOWN;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumSystemNotifyEvent#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final WSDK_EnumSystemNotifyEvent notify_event;

  public WSDK_RequestSetSystemNotifyEvent(WSDK_EnumSystemNotifyEvent notify_event) {
    this(notify_event, ByteString.EMPTY);
  }

  /**
   * This constructor does not check notify_event for null; only Builder.build() does.
   * unknownFields holds encoded fields this class has no member for.
   */
  public WSDK_RequestSetSystemNotifyEvent(WSDK_EnumSystemNotifyEvent notify_event,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.notify_event = notify_event;
  }

  /**
   * Copies the field and the unknown bytes, so building the result unchanged gives an equal
   * message.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.notify_event = notify_event;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_RequestSetSystemNotifyEvent)) return false;
    WSDK_RequestSetSystemNotifyEvent o = (WSDK_RequestSetSystemNotifyEvent) other;
    // Calls equals on notify_event itself, so it expects the non-null value that build() enforces.
    // Unknown bytes are compared too, so the same event with different unknown fields is not
    // equal.
    return unknownFields().equals(o.unknownFields())
        && notify_event.equals(o.notify_event);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the hash, and 0 means not yet computed, so a hash that
    // really is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + notify_event.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", notify_event=").append(notify_event);
    // The text starts with ", ", and replace(0, 2, ...) swaps that for the class name and brace,
    // giving for example WSDK_RequestSetSystemNotifyEvent{notify_event=X}.
    return builder.replace(0, 2, "WSDK_RequestSetSystemNotifyEvent{").append('}').toString();
  }

  private static final class ProtoAdapter_WSDK_RequestSetSystemNotifyEvent extends ProtoAdapter<WSDK_RequestSetSystemNotifyEvent> {
    ProtoAdapter_WSDK_RequestSetSystemNotifyEvent() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetSystemNotifyEvent.class);
    }

    @Override
    public int encodedSize(WSDK_RequestSetSystemNotifyEvent value) {
      // Must match encode exactly: the size of the tagged enum plus the raw unknown bytes.
      return WSDK_EnumSystemNotifyEvent.ADAPTER.encodedSizeWithTag(1, value.notify_event)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_RequestSetSystemNotifyEvent value)
        throws IOException {
      WSDK_EnumSystemNotifyEvent.ADAPTER.encodeWithTag(writer, 1, value.notify_event);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_RequestSetSystemNotifyEvent decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the length-delimited body, and nextTag returns -1 once
      // the body is used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // A repeated tag 1 overwrites the earlier value, so the last one wins.
              builder.notify_event(WSDK_EnumSystemNotifyEvent.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // A number with no enum constant is kept as a VARINT unknown field under tag 1, so
              // re-encoding writes it back. notify_event stays unset in that case.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Any other tag is read with the wire encoding it declares and kept raw.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when no mappable tag 1 value was read.
      return builder.build();
    }

    @Override
    public WSDK_RequestSetSystemNotifyEvent redact(WSDK_RequestSetSystemNotifyEvent value) {
      // Keeps notify_event and clears only the unknown bytes.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<WSDK_RequestSetSystemNotifyEvent, Builder> {
    public WSDK_EnumSystemNotifyEvent notify_event;

    public Builder notify_event(WSDK_EnumSystemNotifyEvent notify_event) {
      this.notify_event = notify_event;
      return this;
    }

    @Override
    public WSDK_RequestSetSystemNotifyEvent build() {
      // This is the only check on the required field, and the thrown exception names notify_event.
      if (notify_event == null) {
        throw Internal.missingRequiredFields(notify_event, "notify_event");
      }
      return new WSDK_RequestSetSystemNotifyEvent(notify_event, super.buildUnknownFields());
    }
  }
}
