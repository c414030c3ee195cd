/*
 * Carries a generic command response made of a required command id (tag 1) and a required result
 * (tag 2), as a Wire protobuf message. Instead of extending AndroidMessage, it implements
 * Parcelable itself by writing ADAPTER.encode output as one byte array and decoding that array in
 * CREATOR. decode keeps unknown tags and unmapped enum numbers as raw unknown bytes, and encode
 * appends those bytes after the two fields. Builder.build() rejects a message that lacks either
 * field, but the public constructors accept nulls, so equals, hashCode and toString each handle
 * null fields.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class WSDK_ResponseGeneric extends Message<WSDK_ResponseGeneric, WSDK_ResponseGeneric.Builder> implements Parcelable {
  public static final ProtoAdapter<WSDK_ResponseGeneric> ADAPTER = new ProtoAdapter_WSDK_ResponseGeneric();

  public static final Parcelable.Creator<WSDK_ResponseGeneric> CREATOR = new Parcelable.Creator<WSDK_ResponseGeneric>() {
    @Override public WSDK_ResponseGeneric createFromParcel(Parcel in) {
      try {
        // Reads back the single byte array that writeToParcel wrote. An IOException from bad bytes
        // is rethrown unchecked because createFromParcel cannot declare it.
        return ADAPTER.decode(in.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override public WSDK_ResponseGeneric[] newArray(int size) {
      return new WSDK_ResponseGeneric[size];
    }
  };

  private static final long serialVersionUID = 0L;

  /**
   * Neither default is applied by build() or decode; a missing field makes build() throw.
   */
  public static final WSDK_EnumCmdId DEFAULT_COMMAND_ID = WSDK_EnumCmdId.WSDK_CMD_ID_INVALID;

  public static final WSDK_EnumResult DEFAULT_RESULT = WSDK_EnumResult.WSDK_RESULT_UNKNOWN;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumCmdId#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final WSDK_EnumCmdId command_id;

  @WireField(
      tag = 2,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumResult#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final WSDK_EnumResult result;

  public WSDK_ResponseGeneric(WSDK_EnumCmdId command_id, WSDK_EnumResult result) {
    this(command_id, result, ByteString.EMPTY);
  }

  /**
   * No null checks happen here; only Builder.build() requires both fields.
   */
  public WSDK_ResponseGeneric(WSDK_EnumCmdId command_id, WSDK_EnumResult result,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.command_id = command_id;
    this.result = result;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.command_id = command_id;
    builder.result = result;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_ResponseGeneric)) return false;
    WSDK_ResponseGeneric o = (WSDK_ResponseGeneric) other;
    // Internal.equals treats two nulls as equal, so messages built directly with null fields
    // compare without throwing.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(command_id, o.command_id)
        && Internal.equals(result, o.result);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Each step multiplies by 37 and adds the next field's hash, with null counting as 0. The
    // inherited hashCode field caches the result, and 0 means not yet computed.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (command_id != null ? command_id.hashCode() : 0);
      // this.result is needed because the local variable result shadows the field.
      result = result * 37 + (this.result != null ? this.result.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The encoded bytes include the unknown fields, so they survive parcelling.
    dest.writeByteArray(ADAPTER.encode(this));
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // A null field is left out of the text.
    if (command_id != null) builder.append(", command_id=").append(command_id);
    if (result != null) builder.append(", result=").append(result);
    // If both fields are null the buffer is empty, and replace clamps the end index to the length,
    // giving WSDK_ResponseGeneric{}.
    return builder.replace(0, 2, "WSDK_ResponseGeneric{").append('}').toString();
  }

  @Override
  public int describeContents() {
    // Returns 0 because the parcel holds only a byte array and no file descriptors.
    return 0;
  }

  private static final class ProtoAdapter_WSDK_ResponseGeneric extends ProtoAdapter<WSDK_ResponseGeneric> {
    ProtoAdapter_WSDK_ResponseGeneric() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_ResponseGeneric.class);
    }

    @Override
    public int encodedSize(WSDK_ResponseGeneric value) {
      // Must match encode: both tagged enums plus the raw unknown bytes, in the same order.
      return WSDK_EnumCmdId.ADAPTER.encodedSizeWithTag(1, value.command_id)
          + WSDK_EnumResult.ADAPTER.encodedSizeWithTag(2, value.result)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_ResponseGeneric value) throws IOException {
      WSDK_EnumCmdId.ADAPTER.encodeWithTag(writer, 1, value.command_id);
      WSDK_EnumResult.ADAPTER.encodeWithTag(writer, 2, value.result);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_ResponseGeneric decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.command_id(WSDK_EnumCmdId.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An unmapped command id number is kept under tag 1 as a VARINT unknown field, so
              // re-encoding preserves it while command_id stays unset.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: {
            try {
              builder.result(WSDK_EnumResult.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // The same applies to tag 2, and the tag variable records the number under the right
              // field.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Other tags keep the wire encoding they declare and are stored raw.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws unless both tag 1 and tag 2 decoded to known constants.
      return builder.build();
    }

    @Override
    public WSDK_ResponseGeneric redact(WSDK_ResponseGeneric value) {
      Builder builder = value.newBuilder();
      // Only the unknown bytes are dropped; both enums are kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<WSDK_ResponseGeneric, Builder> {
    public WSDK_EnumCmdId command_id;

    public WSDK_EnumResult result;

    public Builder command_id(WSDK_EnumCmdId command_id) {
      this.command_id = command_id;
      return this;
    }

    public Builder result(WSDK_EnumResult result) {
      this.result = result;
      return this;
    }

    @Override
    public WSDK_ResponseGeneric build() {
      if (command_id == null
          || result == null) {
        // Every field is passed with its name, so the error can list each one that is still null
        // rather than only the first.
        throw Internal.missingRequiredFields(command_id, "command_id",
            result, "result");
      }
      return new WSDK_ResponseGeneric(command_id, result, super.buildUnknownFields());
    }
  }
}
