/*
 * Models a request that carries one required string, auth_code, as protobuf field 1, together with
 * any unknown fields met while decoding. Callers either construct it directly or fill a Builder,
 * whose build() rejects a missing code. The shared ADAPTER handles encoding and decoding and also
 * backs CREATOR for Android parcels. equals and hashCode cover both the code and the unknown-field
 * bytes, so a decoded copy that carried extra fields differs from one built locally with the same
 * code.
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

public final class WSDK_RequestSetAuthCode
    extends AndroidMessage<WSDK_RequestSetAuthCode, WSDK_RequestSetAuthCode.Builder> {

  public static final String DEFAULT_AUTH_CODE = "";

  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<WSDK_RequestSetAuthCode> ADAPTER = new ProtoAdapter_WSDK_RequestSetAuthCode();

  public static final Parcelable.Creator<WSDK_RequestSetAuthCode> CREATOR = AndroidMessage.newCreator(ADAPTER);

  /**
   * Required field: Builder.build(), and therefore decode, refuses to produce an instance without
   * it.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String auth_code;

  public WSDK_RequestSetAuthCode(String auth_code) {
    this(auth_code, ByteString.EMPTY);
  }

  public WSDK_RequestSetAuthCode(String auth_code, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.auth_code = auth_code;
  }

  @Override public Builder newBuilder() {
    Builder builder = new Builder();
    builder.auth_code = auth_code;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_RequestSetAuthCode)) return false;
    WSDK_RequestSetAuthCode o = (WSDK_RequestSetAuthCode) other;
    return unknownFields().equals(o.unknownFields())
        && auth_code.equals(o.auth_code);
  }

  /**
   * The result is cached in the inherited hashCode field, where 0 means "not computed yet", so a
   * value that really hashes to 0 is recomputed on every call.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + auth_code.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", auth_code=").append(auth_code);
    // The leading ", " from the first append is replaced by the class name, so auth_code "abc"
    // prints as WSDK_RequestSetAuthCode{auth_code=abc}.
    return builder.replace(0, 2, "WSDK_RequestSetAuthCode{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestSetAuthCode, Builder> {
    public String auth_code;

    public Builder auth_code(String auth_code) {
      this.auth_code = auth_code;
      return this;
    }

    @Override public WSDK_RequestSetAuthCode build() {
      // Throws the exception built by Internal.missingRequiredFields when no code was set, which
      // is also how decode fails on input that lacks field 1.
      if (auth_code == null) {
        throw Internal.missingRequiredFields(auth_code, "auth_code");
      }
      return new WSDK_RequestSetAuthCode(auth_code, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestSetAuthCode extends ProtoAdapter<WSDK_RequestSetAuthCode> {
    ProtoAdapter_WSDK_RequestSetAuthCode() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetAuthCode.class);
    }

    @Override public int encodedSize(WSDK_RequestSetAuthCode value) {
      // Field 1 with its tag plus the raw unknown bytes, which is exactly what encode writes, so
      // the two must change together.
      return STRING.encodedSizeWithTag(1, value.auth_code)
          + value.unknownFields().size();
    }

    @Override public void encode(ProtoWriter writer, WSDK_RequestSetAuthCode value)
        throws IOException {
      STRING.encodeWithTag(writer, 1, value.auth_code);
      writer.writeBytes(value.unknownFields());
    }

    @Override public WSDK_RequestSetAuthCode decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value through the setter, so the last one in
          // the input wins.
          case 1: builder.auth_code(STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override public WSDK_RequestSetAuthCode redact(WSDK_RequestSetAuthCode value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are dropped and auth_code is copied over, so this build() cannot
      // fail on a missing code.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
