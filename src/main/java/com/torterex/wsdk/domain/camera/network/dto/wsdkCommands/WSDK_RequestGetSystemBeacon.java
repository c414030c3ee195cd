/*
 * Represents a request message with no declared fields, so its whole content is whatever unknown
 * protobuf fields travel with it. Instances come from the constructors or the Builder. The shared
 * ADAPTER turns them into bytes and back, and CREATOR reuses that adapter to move them through
 * Android parcels. Equality, hashing and the builder copy all look only at the unknown-field
 * bytes, so two instances built without extra fields compare equal.
 */
package com.torterex.wsdk.domain.camera.network.dto.wsdkCommands;

import android.os.Parcelable;

import com.squareup.wire.AndroidMessage;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class WSDK_RequestGetSystemBeacon
    extends AndroidMessage<WSDK_RequestGetSystemBeacon, WSDK_RequestGetSystemBeacon.Builder> {

  private static final long serialVersionUID = 0L;

  /**
   * CREATOR is built from this adapter, and static fields are set in declaration order, so this
   * field has to stay above CREATOR.
   */
  public static final ProtoAdapter<WSDK_RequestGetSystemBeacon> ADAPTER = new ProtoAdapter_WSDK_RequestGetSystemBeacon();

  public static final Parcelable.Creator<WSDK_RequestGetSystemBeacon> CREATOR = AndroidMessage.newCreator(ADAPTER);

  public WSDK_RequestGetSystemBeacon() {
    this(ByteString.EMPTY);
  }

  public WSDK_RequestGetSystemBeacon(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override public Builder newBuilder() {
    Builder builder = new Builder();
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override public boolean equals(Object other) {
    if (!(other instanceof WSDK_RequestGetSystemBeacon)) return false;
    return unknownFields().equals(((WSDK_RequestGetSystemBeacon) other).unknownFields());
  }

  @Override public int hashCode() {
    return unknownFields().hashCode();
  }

  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    // On an empty StringBuilder the end index 2 is clipped to the length 0, so this just inserts
    // the name, and the result becomes WSDK_RequestGetSystemBeacon{} once the brace is added.
    builder.replace(0, 2, "WSDK_RequestGetSystemBeacon{");
    builder.append('}');
    return builder.toString();
  }

  public static final class Builder extends Message.Builder<WSDK_RequestGetSystemBeacon, Builder> {
    @Override public WSDK_RequestGetSystemBeacon build() {
      return new WSDK_RequestGetSystemBeacon(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_RequestGetSystemBeacon extends ProtoAdapter<WSDK_RequestGetSystemBeacon> {
    ProtoAdapter_WSDK_RequestGetSystemBeacon() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_RequestGetSystemBeacon.class);
    }

    @Override public int encodedSize(WSDK_RequestGetSystemBeacon value) {
      return value.unknownFields().size();
    }

    @Override public void encode(ProtoWriter writer, WSDK_RequestGetSystemBeacon value)
        throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override public WSDK_RequestGetSystemBeacon decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Every tag falls to the default branch, so each field read here is kept as an unknown field
      // and later written back unchanged by encode.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        switch (tag) {
          default: {
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override public WSDK_RequestGetSystemBeacon redact(WSDK_RequestGetSystemBeacon value) {
      Builder builder = value.newBuilder();
      // Clearing the unknown fields leaves nothing, so the result equals new
      // WSDK_RequestGetSystemBeacon().
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
