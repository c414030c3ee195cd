/*
 * Immutable protobuf message holding one optional int32, cah_logging, at tag 1, plus any
 * unrecognised fields kept as raw bytes. Values are built through Builder. The nested adapter
 * exposed as ADAPTER turns them into bytes and back, and CREATOR reuses that adapter to pass them
 * between Android components. Decoding feeds each tag into a fresh Builder and ends in build(), so
 * both ways of creating a message reach the same constructor.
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

public final class WSDK_RequestSetCAHLogging extends AndroidMessage<WSDK_RequestSetCAHLogging, WSDK_RequestSetCAHLogging.Builder> {
  /**
   * ADAPTER must stay declared above CREATOR: static fields initialise in order, and newCreator
   * reads ADAPTER, so swapping them would hand it null.
   */
  public static final ProtoAdapter<WSDK_RequestSetCAHLogging> ADAPTER = new ProtoAdapter_WSDK_RequestSetCAHLogging();

  public static final Parcelable.Creator<WSDK_RequestSetCAHLogging> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  /**
   * Decoding a message without tag 1 leaves cah_logging null rather than setting this value.
   */
  public static final Integer DEFAULT_CAH_LOGGING = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer cah_logging;

  public WSDK_RequestSetCAHLogging(Integer cah_logging) {
    this(cah_logging, ByteString.EMPTY);
  }

  public WSDK_RequestSetCAHLogging(Integer cah_logging, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.cah_logging = cah_logging;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.cah_logging = cah_logging;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_RequestSetCAHLogging)) return false;
    WSDK_RequestSetCAHLogging o = (WSDK_RequestSetCAHLogging) other;
    // Unknown fields take part in equality, so two messages with the same cah_logging but
    // different unrecognised bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(cah_logging, o.cah_logging);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a
    // message whose hash really is 0 recomputes on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (cah_logging != null ? cah_logging.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (cah_logging != null) builder.append(", cah_logging=").append(cah_logging);
    // Each field is appended after a leading ", ", and replace(0, 2, ...) swaps that pair for the
    // class name, so a value of 3 gives WSDK_RequestSetCAHLogging{cah_logging=3}. With a null
    // field the buffer is empty, the end index clamps to 0, and the result is
    // WSDK_RequestSetCAHLogging{}.
    return builder.replace(0, 2, "WSDK_RequestSetCAHLogging{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestSetCAHLogging, Builder> {
    public Integer cah_logging;

    public Builder() {
    }

    public Builder cah_logging(Integer cah_logging) {
      this.cah_logging = cah_logging;
      return this;
    }

    @Override
    public WSDK_RequestSetCAHLogging build() {
      // No check is made, so a null cah_logging builds and encodes with tag 1 left out.
      return new WSDK_RequestSetCAHLogging(cah_logging, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestSetCAHLogging extends ProtoAdapter<WSDK_RequestSetCAHLogging> {
    ProtoAdapter_WSDK_RequestSetCAHLogging() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestSetCAHLogging.class);
    }

    @Override
    public int encodedSize(WSDK_RequestSetCAHLogging value) {
      // A null field adds nothing. Otherwise it costs a one-byte key plus the varint value, so 1
      // costs 2 bytes, while a negative int32 is sign-extended to 10 bytes and costs 11.
      return (value.cah_logging != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.cah_logging) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_RequestSetCAHLogging value) throws IOException {
      if (value.cah_logging != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.cah_logging);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_RequestSetCAHLogging decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the builder, so the last value read wins.
          case 1: builder.cah_logging(ProtoAdapter.INT32.decode(reader)); break;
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
    public WSDK_RequestSetCAHLogging redact(WSDK_RequestSetCAHLogging value) {
      Builder builder = value.newBuilder();
      // Only the unknown bytes are dropped; cah_logging is carried over unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
