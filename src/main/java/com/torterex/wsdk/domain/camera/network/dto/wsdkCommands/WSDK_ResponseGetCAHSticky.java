/*
 * Holds a reply with an optional int32 cah_sticky (tag 1) and a required EnumResultGeneric result
 * (tag 2), and converts it to and from protobuf bytes and Android parcels. A message comes either
 * from a constructor or from Builder.build, and build rejects a missing result. The nested adapter
 * decodes by filling a Builder tag by tag and then calling build. Tags it does not know are kept
 * as unknown-field bytes, which newBuilder, equals, hashCode and encode all carry along, so a
 * decoded message re-encodes them.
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

public final class WSDK_ResponseGetCAHSticky extends AndroidMessage<WSDK_ResponseGetCAHSticky, WSDK_ResponseGetCAHSticky.Builder> {
  /**
   * ADAPTER must stay declared above CREATOR, because static fields initialize in order and
   * CREATOR would otherwise capture a null adapter.
   */
  public static final ProtoAdapter<WSDK_ResponseGetCAHSticky> ADAPTER = new ProtoAdapter_WSDK_ResponseGetCAHSticky();

  private static final long serialVersionUID = 0L;

  public static final Parcelable.Creator<WSDK_ResponseGetCAHSticky> CREATOR = AndroidMessage.newCreator(ADAPTER);

  public static final Integer DEFAULT_CAH_STICKY = 0;

  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  /**
   * These tag numbers, repeated in the adapter, identify each field on the wire, so changing one
   * breaks exchange with any peer using the old number.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer cah_sticky;

  @WireField(
      tag = 2,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  public WSDK_ResponseGetCAHSticky(Integer cah_sticky, EnumResultGeneric result) {
    this(cah_sticky, result, ByteString.EMPTY);
  }

  public WSDK_ResponseGetCAHSticky(Integer cah_sticky, EnumResultGeneric result, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.cah_sticky = cah_sticky;
    this.result = result;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.cah_sticky = cah_sticky;
    builder.result = result;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_ResponseGetCAHSticky)) return false;
    WSDK_ResponseGetCAHSticky o = (WSDK_ResponseGetCAHSticky) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(cah_sticky, o.cah_sticky)
        && result.equals(o.result);
  }

  @Override
  public int hashCode() {
    // A stored hash of 0 means not yet computed. With unknown-field hash h, cah_sticky 5 and
    // result hash r, the value is (h*37+5)*37+r, and an absent cah_sticky adds 0 instead of 5.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (cah_sticky != null ? cah_sticky.hashCode() : 0);
      result = result * 37 + this.result.hashCode();
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (cah_sticky != null) builder.append(", cah_sticky=").append(cah_sticky);
    builder.append(", result=").append(result);
    // Every part starts with ", ", so replacing the first two characters gives, for example,
    // WSDK_ResponseGetCAHSticky{cah_sticky=3, result=...}.
    return builder.replace(0, 2, "WSDK_ResponseGetCAHSticky{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_ResponseGetCAHSticky, Builder> {
    public Integer cah_sticky;

    public EnumResultGeneric result;

    public Builder cah_sticky(Integer cah_sticky) {
      this.cah_sticky = cah_sticky;
      return this;
    }

    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    @Override
    public WSDK_ResponseGetCAHSticky build() {
      // result is the only required field, and equals and hashCode call its methods without a null
      // test.
      if (result == null) {
        throw Internal.missingRequiredFields(result, "result");
      }
      return new WSDK_ResponseGetCAHSticky(cah_sticky, result, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_ResponseGetCAHSticky extends ProtoAdapter<WSDK_ResponseGetCAHSticky> {
    ProtoAdapter_WSDK_ResponseGetCAHSticky() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_ResponseGetCAHSticky.class);
    }

    @Override
    public int encodedSize(WSDK_ResponseGetCAHSticky value) {
      // This must count exactly what encode writes, with the same null test on cah_sticky, or the
      // size and the bytes disagree.
      return (value.cah_sticky != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.cah_sticky) : 0)
          + EnumResultGeneric.ADAPTER.encodedSizeWithTag(2, value.result)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_ResponseGetCAHSticky value) throws IOException {
      if (value.cah_sticky != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.cah_sticky);
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 2, value.result);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_ResponseGetCAHSticky decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.cah_sticky(ProtoAdapter.INT32.decode(reader)); break;
          case 2: {
            try {
              // A number with no EnumResultGeneric constant is stored as an unknown varint under
              // tag 2 instead of failing. result then stays null, and build throws unless a later
              // tag 2 holds a known value.
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Unrecognized tags are read with their own wire encoding and kept, so encode writes
            // them back after the known fields.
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
    public WSDK_ResponseGetCAHSticky redact(WSDK_ResponseGetCAHSticky value) {
      // Only the unknown fields are dropped here; both known fields are kept, and build still
      // demands result.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
