/*
 * Models a request that switches a single flag, the required boolean cah_enable stored as protobuf
 * field 1, and keeps any unknown fields met while decoding. Instances come from the constructors
 * or the Builder. The shared ADAPTER encodes and decodes them and backs CREATOR for Android
 * parcels. equals and hashCode combine the flag with the unknown-field bytes, and build() refuses
 * a missing flag, so a decoded message without field 1 fails rather than defaulting.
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

public final class WSDK_RequestSetCAHEnable
    extends AndroidMessage<WSDK_RequestSetCAHEnable, WSDK_RequestSetCAHEnable.Builder> {

  public static final Boolean DEFAULT_CAH_ENABLE = false;

  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<WSDK_RequestSetCAHEnable> ADAPTER = new ProtoAdapter_WSDK_RequestSetCAHEnable();

  public static final Parcelable.Creator<WSDK_RequestSetCAHEnable> CREATOR = AndroidMessage.newCreator(ADAPTER);

  /**
   * Required field: Builder.build() throws when it is null, so decoding never yields an instance
   * without it.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean cah_enable;

  public WSDK_RequestSetCAHEnable(Boolean cah_enable) {
    this(cah_enable, ByteString.EMPTY);
  }

  public WSDK_RequestSetCAHEnable(Boolean cah_enable, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.cah_enable = cah_enable;
  }

  @Override public Builder newBuilder() {
    Builder builder = new Builder();
    builder.cah_enable = cah_enable;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_RequestSetCAHEnable)) return false;
    WSDK_RequestSetCAHEnable o = (WSDK_RequestSetCAHEnable) other;
    return unknownFields().equals(o.unknownFields())
        && cah_enable.equals(o.cah_enable);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Boolean.hashCode adds 1231 for true and 1237 for false on top of the unknown-field hash.
      result = result * 37 + cah_enable.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", cah_enable=").append(cah_enable);
    // The leading ", " is replaced by the class name, so true prints as
    // WSDK_RequestSetCAHEnable{cah_enable=true}.
    return builder.replace(0, 2, "WSDK_RequestSetCAHEnable{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestSetCAHEnable, Builder> {
    public Boolean cah_enable;

    public Builder cah_enable(Boolean cah_enable) {
      this.cah_enable = cah_enable;
      return this;
    }

    @Override public WSDK_RequestSetCAHEnable build() {
      // Input without field 1 reaches here with a null flag and fails, even though a default of
      // false is declared above.
      if (cah_enable == null) {
        throw Internal.missingRequiredFields(cah_enable, "cah_enable");
      }
      return new WSDK_RequestSetCAHEnable(cah_enable, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestSetCAHEnable extends ProtoAdapter<WSDK_RequestSetCAHEnable> {
    ProtoAdapter_WSDK_RequestSetCAHEnable() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetCAHEnable.class);
    }

    @Override public int encodedSize(WSDK_RequestSetCAHEnable value) {
      // Both true and false are written, as a one-byte key and a one-byte varint, so with no
      // unknown fields the size is 2.
      return BOOL.encodedSizeWithTag(1, value.cah_enable)
          + value.unknownFields().size();
    }

    @Override public void encode(ProtoWriter writer, WSDK_RequestSetCAHEnable value)
        throws IOException {
      BOOL.encodeWithTag(writer, 1, value.cah_enable);
      writer.writeBytes(value.unknownFields());
    }

    @Override public WSDK_RequestSetCAHEnable decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value, so the last flag in the input wins.
          case 1: builder.cah_enable(BOOL.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override public WSDK_RequestSetCAHEnable redact(WSDK_RequestSetCAHEnable value) {
      Builder builder = value.newBuilder();
      // The flag is copied unchanged and only unknown fields are removed.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
