/*
 * Wire-generated protobuf message for the camera's reply that carries a beacon UUID string (tag 1)
 * and an int32 major value (tag 2), both required. Instances are immutable; the Builder collects
 * field values and validates them in build(). The nested adapter handles the protobuf wire format:
 * decode reads tags into a Builder and then calls build(), and encode writes both fields followed
 * by any unknown fields kept from an earlier decode. CREATOR lets the message cross Android
 * Parcels through that same adapter.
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

public final class WSDK_ResponseGetSystemBeacon extends AndroidMessage<WSDK_ResponseGetSystemBeacon, WSDK_ResponseGetSystemBeacon.Builder> {
  /**
   * Single shared adapter that both the constructors (through super) and CREATOR depend on, so it
   * must be initialized before them.
   */
  public static final ProtoAdapter<WSDK_ResponseGetSystemBeacon> ADAPTER = new ProtoAdapter_WSDK_ResponseGetSystemBeacon();

  /**
   * Parcelling goes through ADAPTER, so a message written to a Parcel carries the same protobuf
   * bytes that encode() produces.
   */
  public static final Parcelable.Creator<WSDK_ResponseGetSystemBeacon> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_ST_BEACON_UUID = "";

  public static final Integer DEFAULT_ST_BEACON_UUID_MAJOR = 0;

  /**
   * Required field: Builder.build() throws if it is null, so every decoded or built instance has
   * it set.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String st_beacon_uuid;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer st_beacon_uuid_major;

  /**
   * Convenience form for messages built locally, which carry no unrecognized tags.
   */
  public WSDK_ResponseGetSystemBeacon(String st_beacon_uuid, Integer st_beacon_uuid_major) {
    this(st_beacon_uuid, st_beacon_uuid_major, ByteString.EMPTY);
  }

  /**
   * No null checks are done here; only Builder.build() enforces the required fields.
   */
  public WSDK_ResponseGetSystemBeacon(String st_beacon_uuid, Integer st_beacon_uuid_major, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.st_beacon_uuid = st_beacon_uuid;
    this.st_beacon_uuid_major = st_beacon_uuid_major;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.st_beacon_uuid = st_beacon_uuid;
    builder.st_beacon_uuid_major = st_beacon_uuid_major;
    // Copies the preserved unknown tags too, so a rebuilt message re-encodes them unchanged.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof WSDK_ResponseGetSystemBeacon)) return false;
    WSDK_ResponseGetSystemBeacon o = (WSDK_ResponseGetSystemBeacon) other;
    // Unknown fields take part in equality, so two messages with the same UUID and major but
    // different unrecognized tags are not equal.
    return unknownFields().equals(o.unknownFields())
        && st_beacon_uuid.equals(o.st_beacon_uuid)
        && st_beacon_uuid_major.equals(o.st_beacon_uuid_major);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a
    // message whose real hash is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + st_beacon_uuid.hashCode();
      result = result * 37 + st_beacon_uuid_major.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", st_beacon_uuid=").append(st_beacon_uuid);
    builder.append(", st_beacon_uuid_major=").append(st_beacon_uuid_major);
    // The first entry's leading ", " is swapped for the class prefix, e.g.
    // "WSDK_ResponseGetSystemBeacon{st_beacon_uuid=abc, st_beacon_uuid_major=5}".
    return builder.replace(0, 2, "WSDK_ResponseGetSystemBeacon{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<WSDK_ResponseGetSystemBeacon, Builder> {
    public String st_beacon_uuid;

    public Integer st_beacon_uuid_major;

    public Builder() {
    }

    public Builder st_beacon_uuid(String st_beacon_uuid) {
      this.st_beacon_uuid = st_beacon_uuid;
      return this;
    }

    public Builder st_beacon_uuid_major(Integer st_beacon_uuid_major) {
      this.st_beacon_uuid_major = st_beacon_uuid_major;
      return this;
    }

    @Override
    public WSDK_ResponseGetSystemBeacon build() {
      // Both fields are required, so a missing value fails here rather than producing a message
      // that cannot be encoded.
      if (st_beacon_uuid == null
          || st_beacon_uuid_major == null) {
        throw Internal.missingRequiredFields(st_beacon_uuid, "st_beacon_uuid",
            st_beacon_uuid_major, "st_beacon_uuid_major");
      }
      return new WSDK_ResponseGetSystemBeacon(st_beacon_uuid, st_beacon_uuid_major, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_WSDK_ResponseGetSystemBeacon extends ProtoAdapter<WSDK_ResponseGetSystemBeacon> {
    ProtoAdapter_WSDK_ResponseGetSystemBeacon() {
      super(FieldEncoding.LENGTH_DELIMITED, WSDK_ResponseGetSystemBeacon.class);
    }

    @Override
    public int encodedSize(WSDK_ResponseGetSystemBeacon value) {
      // Must agree byte for byte with encode(), because writers size length-delimited messages
      // from this value.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.st_beacon_uuid)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.st_beacon_uuid_major)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, WSDK_ResponseGetSystemBeacon value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.st_beacon_uuid);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.st_beacon_uuid_major);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public WSDK_ResponseGetSystemBeacon decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag() returns -1 at the end of this message's bytes; fields may arrive in any order,
      // and a repeated tag overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.st_beacon_uuid(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.st_beacon_uuid_major(ProtoAdapter.INT32.decode(reader)); break;
          // Unrecognized tags are read with their raw wire encoding and stored, so newer camera
          // firmware fields survive a decode/encode round trip.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if tag 1 or tag 2 was absent from the input.
      return builder.build();
    }

    @Override
    public WSDK_ResponseGetSystemBeacon redact(WSDK_ResponseGetSystemBeacon value) {
      // Only the unknown fields are removed; neither declared field is marked redacted, so both
      // are kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
