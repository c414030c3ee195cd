/*
 * Immutable protobuf message carrying one required WSDK_EnumOffloadState, offload_state, at tag 1,
 * plus unrecognised fields kept as raw bytes. Builder gathers the value, and build() refuses to
 * produce a message without it. The nested adapter behind ADAPTER encodes and decodes the bytes,
 * and CREATOR reuses it for Parcelable transport. Decoding routes tag 1 through the enum adapter
 * and keeps unmappable numbers and all other tags as unknown fields. It then calls build(), so a
 * missing or unmappable tag 1 makes decoding fail.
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

public final class WSDK_RequestSetCAHOffloadState extends AndroidMessage<WSDK_RequestSetCAHOffloadState, WSDK_RequestSetCAHOffloadState.Builder> {
  public static final ProtoAdapter<WSDK_RequestSetCAHOffloadState> ADAPTER = new ProtoAdapter_WSDK_RequestSetCAHOffloadState();

  public static final Parcelable.Creator<WSDK_RequestSetCAHOffloadState> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * Decoding never substitutes this default; an absent tag 1 fails in build() instead.
   */
  public static final WSDK_EnumOffloadState DEFAULT_OFFLOAD_STATE = WSDK_EnumOffloadState.WSDK_OFFLOAD_STATE_UNKNOWN;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumOffloadState#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final WSDK_EnumOffloadState offload_state;

  public WSDK_RequestSetCAHOffloadState(WSDK_EnumOffloadState offload_state) {
    this(offload_state, ByteString.EMPTY);
  }

  public WSDK_RequestSetCAHOffloadState(WSDK_EnumOffloadState offload_state,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.offload_state = offload_state;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.offload_state = offload_state;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_RequestSetCAHOffloadState)) return false;
    WSDK_RequestSetCAHOffloadState o = (WSDK_RequestSetCAHOffloadState) other;
    // offload_state is dereferenced without a null check, relying on Builder.build() having
    // rejected null; unknown bytes also count toward equality.
    return unknownFields().equals(o.unknownFields())
        && offload_state.equals(o.offload_state);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + offload_state.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", offload_state=").append(offload_state);
    return builder.replace(0, 2, "WSDK_RequestSetCAHOffloadState{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestSetCAHOffloadState, Builder> {
    public WSDK_EnumOffloadState offload_state;

    public Builder() {
    }

    public Builder offload_state(WSDK_EnumOffloadState offload_state) {
      this.offload_state = offload_state;
      return this;
    }

    @Override
    public WSDK_RequestSetCAHOffloadState build() {
      if (offload_state == null) {
        // Throws the exception that Internal.missingRequiredFields returns, naming offload_state.
        // Decoding reaches this whenever the input set no mappable tag 1.
        throw Internal.missingRequiredFields(offload_state, "offload_state");
      }
      return new WSDK_RequestSetCAHOffloadState(offload_state, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestSetCAHOffloadState extends ProtoAdapter<WSDK_RequestSetCAHOffloadState> {
    ProtoAdapter_WSDK_RequestSetCAHOffloadState() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetCAHOffloadState.class);
    }

    @Override
    public int encodedSize(WSDK_RequestSetCAHOffloadState value) {
      // There is no null check because the field is required. The tag-1 key and varint value are
      // always counted, then the unknown bytes are added.
      return WSDK_EnumOffloadState.ADAPTER.encodedSizeWithTag(1, value.offload_state)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_RequestSetCAHOffloadState value) throws IOException {
      WSDK_EnumOffloadState.ADAPTER.encodeWithTag(writer, 1, value.offload_state);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_RequestSetCAHOffloadState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag() returns -1 at the end of the message bounded by beginMessage(). A repeated tag 1
      // overwrites the builder, so the last mappable value wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.offload_state(WSDK_EnumOffloadState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An enum number with no matching constant is kept as a varint unknown field under
              // tag 1 instead of aborting, and offload_state keeps any earlier value. For example,
              // a known value followed by 99 keeps the known value and stores 99 as unknown. If no
              // earlier tag 1 set the field, build() below throws.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public WSDK_RequestSetCAHOffloadState redact(WSDK_RequestSetCAHOffloadState value) {
      // This keeps offload_state and drops only unknown fields, so build() cannot fail here for a
      // message that was itself built.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
