/*
 * Holds a reply with two required fields, a string client_id (tag 1) and an EnumResultGeneric
 * result (tag 2), and converts it to and from protobuf bytes and Android parcels. Builder.build
 * refuses a message missing either field, and the nested adapter's decode fills a Builder from the
 * wire and then calls build. Unrecognized tags are kept as raw unknown-field bytes that
 * newBuilder, equals, hashCode and encode all carry along.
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

public final class WSDK_ResponseGetClientId extends AndroidMessage<WSDK_ResponseGetClientId, WSDK_ResponseGetClientId.Builder> {
  /**
   * ADAPTER must be initialized before CREATOR, which is built from it on the next static line.
   */
  public static final ProtoAdapter<WSDK_ResponseGetClientId> ADAPTER = new ProtoAdapter_WSDK_ResponseGetClientId();

  private static final long serialVersionUID = 0L;

  public static final Parcelable.Creator<WSDK_ResponseGetClientId> CREATOR = AndroidMessage.newCreator(ADAPTER);

  /**
   * decode does not apply this value, so an absent client_id leaves the builder field null and
   * build throws.
   */
  public static final String DEFAULT_CLIENT_ID = "";

  public static final EnumResultGeneric DEFAULT_RESULT = EnumResultGeneric.RESULT_UNKNOWN;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String client_id;

  @WireField(
      tag = 2,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.generic.EnumResultGeneric#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumResultGeneric result;

  public WSDK_ResponseGetClientId(String client_id, EnumResultGeneric result) {
    this(client_id, result, ByteString.EMPTY);
  }

  /**
   * No null check happens here; build is what ensures both fields are set.
   */
  public WSDK_ResponseGetClientId(String client_id, EnumResultGeneric result, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.client_id = client_id;
    this.result = result;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.client_id = client_id;
    builder.result = result;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_ResponseGetClientId)) return false;
    WSDK_ResponseGetClientId o = (WSDK_ResponseGetClientId) other;
    // Both fields are compared directly with equals, which depends on them being non-null as build
    // guarantees.
    return unknownFields().equals(o.unknownFields())
        && client_id.equals(o.client_id)
        && result.equals(o.result);
  }

  @Override
  public int hashCode() {
    // For unknown-field hash h, client_id hash c and result hash r, the cached value is
    // (h*37+c)*37+r; a result of exactly 0 is recomputed on every call.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + client_id.hashCode();
      result = result * 37 + this.result.hashCode();
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", client_id=").append(client_id);
    builder.append(", result=").append(result);
    // Both fields are always printed, and the first ", " becomes the prefix, for example
    // WSDK_ResponseGetClientId{client_id=abc, result=...}.
    return builder.replace(0, 2, "WSDK_ResponseGetClientId{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_ResponseGetClientId, Builder> {
    /**
     * The fields are public and unchecked until build runs.
     */
    public String client_id;

    public EnumResultGeneric result;

    public Builder client_id(String client_id) {
      this.client_id = client_id;
      return this;
    }

    public Builder result(EnumResultGeneric result) {
      this.result = result;
      return this;
    }

    @Override
    public WSDK_ResponseGetClientId build() {
      if (client_id == null
          || result == null) {
        // The exception names only the fields that are null, so a builder missing just result
        // reports result alone.
        throw Internal.missingRequiredFields(client_id, "client_id",
            result, "result");
      }
      return new WSDK_ResponseGetClientId(client_id, result, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_ResponseGetClientId extends ProtoAdapter<WSDK_ResponseGetClientId> {
    ProtoAdapter_WSDK_ResponseGetClientId() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_ResponseGetClientId.class);
    }

    @Override
    public int encodedSize(WSDK_ResponseGetClientId value) {
      // Neither term has a null test, since both fields are required; this must match the
      // unconditional writes in encode.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.client_id)
          + EnumResultGeneric.ADAPTER.encodedSizeWithTag(2, value.result)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_ResponseGetClientId value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.client_id);
      EnumResultGeneric.ADAPTER.encodeWithTag(writer, 2, value.result);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_ResponseGetClientId decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.client_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: {
            try {
              // An enum number outside EnumResultGeneric is kept as an unknown varint under tag 2,
              // so result stays null and build throws for that reply.
              builder.result(EnumResultGeneric.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Other tags are decoded raw with their wire encoding and stored so that encode writes
            // them back.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // The token from beginMessage closes this message's bounds before build checks both required
      // fields.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public WSDK_ResponseGetClientId redact(WSDK_ResponseGetClientId value) {
      // Redaction copies both known fields and strips the unknown bytes; build again requires
      // client_id and result.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
