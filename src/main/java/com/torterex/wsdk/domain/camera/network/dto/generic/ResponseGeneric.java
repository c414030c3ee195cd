/*
 * A Wire protobuf message with one required enum, result, on tag 1. Decoding reads tags into a
 * Builder, and build() rejects a message that has no result. Encoding writes the result and then
 * any unknown fields kept from decoding. Equality, hashing and toString cover both the result and
 * the unknown fields.
 */
package com.torterex.wsdk.domain.camera.network.dto.generic;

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

/**
 * Generic reply whose only field is the required result (tag 1).
 */
public final class ResponseGeneric extends AndroidMessage<ResponseGeneric, ResponseGeneric.Builder> {
  /**
   * The codec for this message. CREATOR below is built from it, so it must stay declared first:
   * static fields initialise in order, and a later ADAPTER would hand null to newCreator.
   */
  public static final ProtoAdapter<ResponseGeneric> ADAPTER = new ProtoAdapter_ResponseGeneric();

  public static final Parcelable.Creator<ResponseGeneric> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * Not applied when result is absent, because build() throws instead; the constant is only for
   * callers.
   */
  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  /**
   * With empty unknown fields, encoding writes only the result.
   */
  public ResponseGeneric(EnumResultGeneric result) {
    this(result, ByteString.EMPTY);
  }

  public ResponseGeneric(EnumResultGeneric result, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.result = result;
  }

  /**
   * The builder holds the same result and unknown fields, so calling build() on it without changes
   * gives an equal message.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.result = result;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ResponseGeneric)) return false;
    ResponseGeneric o = (ResponseGeneric) other;
    return unknownFields().equals(o.unknownFields())
        && result.equals(o.result);
  }

  /**
   * The hash is cached in the inherited hashCode field, where 0 means not yet computed. The local
   * int named result hides the field, which is why the enum is read through this.result.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + this.result.hashCode();
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", result=").append(result);
    // The builder holds ", result=RESULT_SUCCESS", and replacing its first two characters gives
    // "ResponseGeneric{result=RESULT_SUCCESS}".
    return builder.replace(0, 2, "ResponseGeneric{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ResponseGeneric, Builder> {
    public EnumResultGeneric result;

    public Builder() {
    }

    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    @Override
    public ResponseGeneric build() {
      // result is required. Decoding bytes with no tag 1, or whose tag 1 held a number with no
      // constant, reaches this point with result null and fails.
      if (result == null) {
        throw Internal.missingRequiredFields(result, "result");
      }
      return new ResponseGeneric(result, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ResponseGeneric extends ProtoAdapter<ResponseGeneric> {
    ProtoAdapter_ResponseGeneric() {
      super(FieldEncoding.LENGTH_DELIMITED, ResponseGeneric.class);
    }

    @Override
    public int encodedSize(ResponseGeneric value) {
      // Must match what encode writes. For RESULT_SUCCESS that is one key byte and one varint
      // byte, 2 bytes, plus the unknown field bytes.
      return EnumResultGeneric.ADAPTER.encodedSizeWithTag(1, value.result)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ResponseGeneric value) throws IOException {
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 1, value.result);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ResponseGeneric decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes. A second tag 1 overwrites the
      // earlier result.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // A number with no constant, for example 5, is kept as an unknown varint on tag 1,
              // but result stays unset. build() then fails unless another tag 1 supplied a known
              // value.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // Any other tag is read in its own wire encoding and kept, so encode writes it back out.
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
    public ResponseGeneric redact(ResponseGeneric value) {
      // Keeps result and drops only the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
