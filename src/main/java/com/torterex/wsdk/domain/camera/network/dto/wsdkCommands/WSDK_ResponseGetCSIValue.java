/*
 * Holds a reply with a required EnumResultGeneric result (tag 1), an optional int32 csi_int (tag
 * 2) and an optional string csi_string (tag 3), and converts it to and from protobuf bytes and
 * Android parcels. Builder.build enforces the required result, and the nested adapter's decode
 * fills a Builder from the wire and then calls build. Unknown tags are preserved as raw bytes
 * through newBuilder, equals, hashCode and encode, so a decoded message re-encodes them after its
 * own fields.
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

public final class WSDK_ResponseGetCSIValue extends AndroidMessage<WSDK_ResponseGetCSIValue, WSDK_ResponseGetCSIValue.Builder> {
  /**
   * CREATOR below reads ADAPTER during static initialization, so ADAPTER has to be declared first.
   */
  public static final ProtoAdapter<WSDK_ResponseGetCSIValue> ADAPTER = new ProtoAdapter_WSDK_ResponseGetCSIValue();

  private static final long serialVersionUID = 0L;

  public static final Parcelable.Creator<WSDK_ResponseGetCSIValue> CREATOR = AndroidMessage.newCreator(ADAPTER);

  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  /**
   * decode leaves an absent field null rather than filling in this value.
   */
  public static final Integer DEFAULT_CSI_INT = 0;

  public static final String DEFAULT_CSI_STRING = "";

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer csi_int;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String csi_string;

  public WSDK_ResponseGetCSIValue(EnumResultGeneric result, Integer csi_int, String csi_string) {
    this(result, csi_int, csi_string, ByteString.EMPTY);
  }

  /**
   * This constructor checks nothing, so result is non-null only when the message comes from build
   * or from the caller.
   */
  public WSDK_ResponseGetCSIValue(EnumResultGeneric result, Integer csi_int, String csi_string, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.result = result;
    this.csi_int = csi_int;
    this.csi_string = csi_string;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.result = result;
    builder.csi_int = csi_int;
    builder.csi_string = csi_string;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_ResponseGetCSIValue)) return false;
    WSDK_ResponseGetCSIValue o = (WSDK_ResponseGetCSIValue) other;
    // The two optional fields go through the null-safe Internal.equals, but result is compared
    // directly, which relies on it being set.
    return unknownFields().equals(o.unknownFields())
        && result.equals(o.result)
        && Internal.equals(csi_int, o.csi_int)
        && Internal.equals(csi_string, o.csi_string);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the superclass with 0 meaning not computed. For unknown-field hash h,
    // result hash r, csi_int 7 and csi_string null, it is ((h*37+r)*37+7)*37+0.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + this.result.hashCode();
      result = result * 37 + (csi_int != null ? csi_int.hashCode() : 0);
      result = result * 37 + (csi_string != null ? csi_string.hashCode() : 0);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // result is always appended, so the buffer is never empty when the leading ", " is replaced,
    // for example giving WSDK_ResponseGetCSIValue{result=..., csi_int=7}.
    builder.append(", result=").append(result);
    if (csi_int != null) builder.append(", csi_int=").append(csi_int);
    if (csi_string != null) builder.append(", csi_string=").append(csi_string);
    return builder.replace(0, 2, "WSDK_ResponseGetCSIValue{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_ResponseGetCSIValue, Builder> {
    public EnumResultGeneric result;

    public Integer csi_int;

    public String csi_string;

    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    public Builder csi_int(Integer csi_int) {
      this.csi_int = csi_int;
      return this;
    }

    public Builder csi_string(String csi_string) {
      this.csi_string = csi_string;
      return this;
    }

    @Override
    public WSDK_ResponseGetCSIValue build() {
      // The optional fields may stay null; only a missing result makes build throw.
      if (result == null) {
        throw Internal.missingRequiredFields(result, "result");
      }
      return new WSDK_ResponseGetCSIValue(result, csi_int, csi_string, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_ResponseGetCSIValue extends ProtoAdapter<WSDK_ResponseGetCSIValue> {
    ProtoAdapter_WSDK_ResponseGetCSIValue() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_ResponseGetCSIValue.class);
    }

    @Override
    public int encodedSize(WSDK_ResponseGetCSIValue value) {
      // Each optional term is 0 when its field is null, matching the guards in encode so that size
      // and bytes agree.
      return EnumResultGeneric.ADAPTER.encodedSizeWithTag(1, value.result)
          + (value.csi_int != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.csi_int) : 0)
          + (value.csi_string != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.csi_string) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_ResponseGetCSIValue value) throws IOException {
      // Fields are written in tag order 1, 2, 3, with the preserved unknown bytes last.
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 1, value.result);
      if (value.csi_int != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.csi_int);
      if (value.csi_string != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.csi_string);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_ResponseGetCSIValue decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. A tag seen twice simply overwrites the
      // earlier value in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // An unrecognized enum number becomes an unknown varint under tag 1, which leaves
              // result null so that build rejects the message.
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.csi_int(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.csi_string(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Any other tag is read raw with its own encoding and kept for re-encoding.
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
    public WSDK_ResponseGetCSIValue redact(WSDK_ResponseGetCSIValue value) {
      // The known fields survive redaction unchanged; only the unknown bytes are cleared before
      // build revalidates result.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
