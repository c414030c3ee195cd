/*
 * Immutable protobuf message with a single required field, cah_server, a WSDK_EnumCAHServer at tag
 * 1, alongside unrecognised fields kept as raw bytes. Messages come either from Builder.build() or
 * from the adapter in ADAPTER, whose decode() fills a Builder tag by tag and ends in the same
 * build() check. CREATOR uses that adapter, so parcelling uses the protobuf encoding. Because the
 * field is required, equality, hashing, size and encoding all read cah_server without null checks.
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

public final class WSDK_RequestSetCAHServer extends AndroidMessage<WSDK_RequestSetCAHServer, WSDK_RequestSetCAHServer.Builder> {
  /**
   * Declared before CREATOR because newCreator(ADAPTER) reads it during static initialisation.
   */
  public static final ProtoAdapter<WSDK_RequestSetCAHServer> ADAPTER = new ProtoAdapter_WSDK_RequestSetCAHServer();

  public static final Parcelable.Creator<WSDK_RequestSetCAHServer> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * The decode path does not fall back to this value; a message lacking tag 1 fails to build.
   */
  public static final WSDK_EnumCAHServer DEFAULT_CAH_SERVER = WSDK_EnumCAHServer.WSDK_CAH_SERVER_PRODUCTION;

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wsdkCommands.WSDK_EnumCAHServer#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final WSDK_EnumCAHServer cah_server;

  public WSDK_RequestSetCAHServer(WSDK_EnumCAHServer cah_server) {
    this(cah_server, ByteString.EMPTY);
  }

  public WSDK_RequestSetCAHServer(WSDK_EnumCAHServer cah_server, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.cah_server = cah_server;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.cah_server = cah_server;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_RequestSetCAHServer)) return false;
    WSDK_RequestSetCAHServer o = (WSDK_RequestSetCAHServer) other;
    return unknownFields().equals(o.unknownFields())
        && cah_server.equals(o.cah_server);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // The result is cached in the inherited hashCode field, with 0 meaning uncomputed, so the
      // unknownFields hash * 37 + enum hash formula runs again whenever it yields 0.
      result = result * 37 + cah_server.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", cah_server=").append(cah_server);
    // The leading ", " is always present because the required field is always appended, and
    // replace(0, 2, ...) overwrites it with the class name and brace.
    return builder.replace(0, 2, "WSDK_RequestSetCAHServer{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestSetCAHServer, Builder> {
    public WSDK_EnumCAHServer cah_server;

    public Builder() {
    }

    public Builder cah_server(WSDK_EnumCAHServer cah_server) {
      this.cah_server = cah_server;
      return this;
    }

    @Override
    public WSDK_RequestSetCAHServer build() {
      if (cah_server == null) {
        // Both direct building and decoding reach this check. An input without tag 1, or whose
        // only tag 1 holds a number WSDK_EnumCAHServer cannot map, throws here.
        throw Internal.missingRequiredFields(cah_server, "cah_server");
      }
      return new WSDK_RequestSetCAHServer(cah_server, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestSetCAHServer extends ProtoAdapter<WSDK_RequestSetCAHServer> {
    ProtoAdapter_WSDK_RequestSetCAHServer() {
      // LENGTH_DELIMITED is the wire type this message takes when nested inside another, with its
      // bytes prefixed by their length.
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetCAHServer.class);
    }

    @Override
    public int encodedSize(WSDK_RequestSetCAHServer value) {
      return WSDK_EnumCAHServer.ADAPTER.encodedSizeWithTag(1, value.cah_server)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_RequestSetCAHServer value) throws IOException {
      WSDK_EnumCAHServer.ADAPTER.encodeWithTag(writer, 1, value.cah_server);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_RequestSetCAHServer decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.cah_server(WSDK_EnumCAHServer.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // The unmapped number is stored as a varint unknown field under tag 1. It is written
              // back after cah_server if the message still builds.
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
      // endMessage(token) must pair with beginMessage() so the reader's limit returns to the
      // enclosing message.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public WSDK_RequestSetCAHServer redact(WSDK_RequestSetCAHServer value) {
      Builder builder = value.newBuilder();
      // Redaction clears only the unknown bytes; cah_server survives, so build() succeeds.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
