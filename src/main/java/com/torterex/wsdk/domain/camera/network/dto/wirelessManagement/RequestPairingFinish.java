/*
 * Immutable protobuf message carrying a pairing-finish result and a phone name, both required.
 * Instances come from the constructors or from Builder, whose build() rejects a missing field. The
 * nested adapter writes the two fields as tags 1 and 2 and reads them back through a Builder, so
 * decoding fails the same way when either field is absent. Fields with tags it does not know are
 * kept as unknown fields and written back out, and CREATOR sends the message through Android
 * Parcels using the same adapter.
 */
package com.torterex.wsdk.domain.camera.network.dto.wirelessManagement;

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

public final class RequestPairingFinish
    extends AndroidMessage<RequestPairingFinish, RequestPairingFinish.Builder> {
  public static final ProtoAdapter<RequestPairingFinish> ADAPTER = new ProtoAdapter_RequestPairingFinish();

  public static final Parcelable.Creator<RequestPairingFinish> CREATOR = AndroidMessage.newCreator(ADAPTER);

  private static final long serialVersionUID = 0L;

  public static final EnumPairingFinishState DEFAULT_RESULT = EnumPairingFinishState.SUCCESS;

  public static final String DEFAULT_PHONENAME = "";

  @WireField(
      tag = 1,
      adapter = "com.torterex.wsdk.domain.camera.network.dto.wirelessManagement.EnumPairingFinishState#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final EnumPairingFinishState result;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String phoneName;

  public RequestPairingFinish(EnumPairingFinishState result, String phoneName) {
    // Starts with no unknown fields.
    this(result, phoneName, ByteString.EMPTY);
  }

  public RequestPairingFinish(EnumPairingFinishState result, String phoneName, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.result = result;
    this.phoneName = phoneName;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.result = result;
    builder.phoneName = phoneName;
    // Copying the unknown fields lets a rebuilt message re-encode tags this class does not
    // declare.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RequestPairingFinish)) return false;
    RequestPairingFinish o = (RequestPairingFinish) other;
    // Two messages match only if their unknown bytes are equal as well as both declared fields.
    return unknownFields().equals(o.unknownFields())
        && this.result.equals(o.result)
        && this.phoneName.equals(o.phoneName);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means not yet computed. A hash
    // that really is 0 is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + this.result.hashCode();
      result = result * 37 + this.phoneName.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each field is written as ", name=value". The leading ", " is then swapped for the class
    // prefix, giving for example RequestPairingFinish{result=SUCCESS, phoneName=phone1}.
    builder.append(", result=").append(result);
    builder.append(", phoneName=").append(phoneName);
    return builder.replace(0, 2, "RequestPairingFinish{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RequestPairingFinish, Builder> {
    public EnumPairingFinishState result;

    public String phoneName;

    public Builder() {
    }

    public Builder result(EnumPairingFinishState result) {
      this.result = result;
      return this;
    }

    public Builder phoneName(String phoneName) {
      this.phoneName = phoneName;
      return this;
    }

    @Override
    public RequestPairingFinish build() {
      // If either field is unset, Internal.missingRequiredFields throws and names the missing
      // fields. Decoding hits this check too, because decode finishes with build().
      if (result == null
          || phoneName == null) {
        throw Internal.missingRequiredFields(result, "result", phoneName, "phoneName");
      }
      return new RequestPairingFinish(result, phoneName, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RequestPairingFinish extends ProtoAdapter<RequestPairingFinish> {
    ProtoAdapter_RequestPairingFinish() {
      // The message uses LENGTH_DELIMITED encoding because it is nested as a byte block inside
      // whatever carries it.
      super(FieldEncoding.LENGTH_DELIMITED, RequestPairingFinish.class);
    }

    @Override
    public int encodedSize(RequestPairingFinish value) {
      // The size must agree with encode byte for byte: both tagged fields plus the raw length of
      // the preserved unknown bytes.
      return EnumPairingFinishState.ADAPTER.encodedSizeWithTag(1, value.result)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.phoneName)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RequestPairingFinish value) throws IOException {
      // Writes tag 1, then tag 2, then the saved unknown bytes unchanged.
      EnumPairingFinishState.ADAPTER.encodeWithTag(writer, 1, value.result);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.phoneName);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RequestPairingFinish decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage bounds this message. nextTag returns -1 at its end, and
      // endMessage checks that the reader stopped there.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.result(EnumPairingFinishState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // An unlisted enum number is kept as a varint unknown field so it survives
              // re-encoding. Result stays unset, so build() throws unless another tag 1 supplies a
              // known value, because the last value decoded wins.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.phoneName(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Other tags are read raw according to their wire encoding and kept, so no data is
            // lost.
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
    public RequestPairingFinish redact(RequestPairingFinish value) {
      // Only unknown fields are stripped. Both declared fields pass through, since neither is
      // marked as redacted.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
